/*
 * Opens the restricted picker with an element's image options and reports whether it did; the
 * request code tells the picker which kind of content is being picked.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.RestrictedContentType
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.core.util.setRequestCode

internal class ShowRestrictedPickerAction(
    private val element: EditorElement,
    private val activity: DesignEditorActivity
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        // Null or empty options skip the picker, and the == true at the end turns that null into
        // false.
        return element.imageOptions()?.takeIf { it.isNotEmpty() }?.let { options ->
            activity.showFragment(Screen.RESTRICTED_PICKER.create().apply {
                com.dorderio.core.util.putArgs(this, "argOptions" to options.toTypedArray())

                // The request code is the content type's ordinal, e.g. a logo element gives
                // RestrictedContentType.logo.ordinal; types other than background, logo and icon
                // map to image.
                setRequestCode(
                    when (element.type) {
                        ElementType.background -> RestrictedContentType.background
                        ElementType.logo -> RestrictedContentType.logo
                        ElementType.icon -> RestrictedContentType.icon
                        else -> RestrictedContentType.image
                    }.ordinal
                )
            })

            true
        } == true
    }
}
