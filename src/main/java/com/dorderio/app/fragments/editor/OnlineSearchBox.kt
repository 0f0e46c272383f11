/*
 * Keeps a search field, its clear and options buttons and its container in step with the current
 * screen, and mirrors search text across boxes through "cmdNewSearchString" events. setUpListeners
 * wires focus, submit, text-change and clear handlers; submitting or clearing sends the text
 * tagged with this box's hashCode, and onEventMainThread copies incoming strings only when the tag
 * differs. refresh resets keyboard, focus, hint and control visibility for a given screen.
 * Implementers supply the views, the screen and getSearchHint.
 */
package com.dorderio.app.fragments.editor

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.annotation.StringRes
import base.ScreenType
import base.closeKeyboard
import base.hideKeyboard
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.fragments.create.SearchOptions
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.hidesBrandKitSearch
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.onSubmit
import com.dorderio.core.util.onTextChanged
import com.dorderio.core.util.textValue

interface OnlineSearchBox {
    val activity: Activity?
    val searchField: EditText?
    val clearButton: View?
    val searchOptionsButton: View?
    val searchContainer: View?
    val screen: ScreenType

    /**
     * The two exact screen checks come before the "DEVICE" prefix test; any other screen falls
     * back to the platform's generic search string.
     */
    fun getSearchHintRes(screen: ScreenType) = when {
        screen == Screen.ONLINE_PHOTO_PICKER -> R.string.search_online_images
        screen == Screen.ONLINE_ELEMENT_PICKER -> R.string.search_icons_and_vectors
        screen.name.startsWith("DEVICE") -> R.string.search_folders_and_titles
        else -> android.R.string.search_go
    }

    fun getSearchHint(@StringRes hintRes: Int, screen: ScreenType): Int

    fun setUpListeners() {
        // Losing focus closes the keyboard.
        searchField?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) v.closeKeyboard()
        }

        searchField?.onSubmit {
            // The box's own hashCode travels as the event's number, so onEventMainThread ignores this
            // echo while other boxes copy the text.
            Event("cmdNewSearchString", string = searchField?.textValue().orEmpty(), number = hashCode()).send(0L)
        }

        // The clear button shows only while the field holds text.
        searchField?.onTextChanged { s, _, _, _ ->
            clearButton?.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
        }

        searchOptionsButton?.setOnClickListener { }

        clearButton?.setOnClickListener {
            searchField?.text = null
            it.visibility = View.GONE

            // An empty string is sent so that other boxes clear too.
            Event("cmdNewSearchString", string = "", number = hashCode()).send(0L)

            // The photo picker keeps the keyboard and focus after clearing
            if (screen != Screen.ONLINE_PHOTO_PICKER) {
                // Without an activity, the keyboard is closed through the field alone.
                activity?.let { hideKeyboard(it, searchField) } ?: (searchField?.closeKeyboard())

                searchField?.clearFocus()
            }
        }
    }

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdNewSearchString" -> {
                // Skip search strings sent by this box itself
                if (event.number != hashCode()) {
                    searchField?.setText(event.string)
                }
            }
        }
    }

    fun refresh(@StringRes hintRes: Int, screen: ScreenType, fragment: ScreenFragment?) {
        activity?.let { hideKeyboard(it, searchField) } ?: (searchField?.closeKeyboard())

        searchField?.clearFocus()
        searchField?.setHint(getSearchHint(hintRes, screen))

        // INVISIBLE keeps the button's layout space. Without a fragment, a new instance from
        // screen.create() is tested.
        searchOptionsButton?.visibility =
            if ((fragment ?: screen.create()) is SearchOptions) View.VISIBLE else View.INVISIBLE

        // The field is not cleared here, so visibility follows any text already present.
        clearButton?.visibility =
            if (searchField?.textValue()?.isNotEmpty() == true) View.VISIBLE else View.GONE

        // Because && binds tighter than ||, hidesBrandKitSearch() gates only BRAND_KIT screens.
        searchContainer?.visibility = if (screen == Screen.ONLINE_PHOTO_PICKER || screen == Screen.ONLINE_ELEMENT_PICKER
            || screen.name.startsWith("DEVICE")
            || screen.name.startsWith("BRAND_KIT") && !hidesBrandKitSearch()
        ) View.VISIBLE else View.GONE
    }

}
