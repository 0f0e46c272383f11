package com.dorderio.app.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorderio.app.utilities.canConvertFiles
import com.dorderio.app.utilities.canEditPdf
import com.dorderio.app.utilities.canEditVideo
import com.dorderio.app.utilities.canRemoveBackground
import com.solrelix.dorderio.R

/**
 * The collections of templates and tools that the home screen offers as cards; a card opens its
 * collection by ordinal.
 */
enum class TemplateCollection(@StringRes val title: Int, @DrawableRes val iconRes: Int) {
    /** The template groups that fill themselves in from the user's data. */
    AUTOMATED(R.string.automated, R.drawable.ic_collection_automated) {
        override fun isAvailable() = synchronized(Cache.campaigns) { Cache.campaigns.any { it.isAutomated } }
    },

    /** The PDF, image and video tools that the account opens. */
    TOOLS(R.string.tools, R.drawable.ic_collection_tools) {
        override fun isAvailable() = canEditPdf() || canRemoveBackground() || canEditVideo() || canConvertFiles()
    };

    abstract fun isAvailable(): Boolean

    companion object {
        /** The collections available to the user now. */
        fun all(): List<TemplateCollection> = entries.filter { it.isAvailable() }
    }
}
