package com.dorderio.app.fragments.create

import com.dorderio.app.model.Campaign

/** Finds the category holding the user's custom formats, if there is one. */
internal class CustomFormatsCategory(private val order: FormatOrder) {
    /**
     * Only the first category with this key is returned; null otherwise.
     */
    operator fun invoke(): Campaign? = order.formatsRepository.getCategories().find { it.key == "CUSTOM_FORMATS" }
}
