/*
 * Rebuilds the activity's selection from a JSON array of selected elements and chooses which bar
 * to show. The flag value is true when the event arrives through SetUpEditorEventListeners9
 * (double tap) and false through SetUpEditorEventListeners8. The new list is stored first. The
 * selection actions are then rebuilt from it and the RecyclerView adapter is refreshed before the
 * web view layout is reset.
 */
package com.solrelix.inkive.activity.main

import android.support.v7.widget.RecyclerView

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.model.AgElementType

import kotlin.jvm.functions.Function2

import org.json.JSONArray

internal class SetUpEditorEventListeners7(private val activity: EdgelessEditorActivity) : Function2<Boolean, JSONArray?, Unit> {
	override fun invoke(value: Boolean, error: JSONArray?) {
		handleSelection(value, error)
	}

	fun handleSelection(value: Boolean, error: JSONArray?) {
		// A null array leaves the current selection and all bars untouched.
		error ?: return
		val list = mutableListOf<AgElement>()
		(0 .. error.length() - 1).forEach { i ->
			val joElement = error.optJSONObject(i)
			if (joElement != null) {
				list += AgElement(joElement)
			}
		}

		activity.selectedElements = list
		activity.selectionActions.clear()
		activity.selectionActions += activity.buildSelectionActions(activity.selectedElements)
		activity.findViewById<RecyclerView>(ViewIds.rvSelectionActions).adapter.notifyDataSetChanged()
		activity.resetWebViewLayout()
		// With no elements the selection is cleared. With several elements, or one that was not
		// double-tapped, the keyboard bar is hidden and the element actions bar is shown.
		if (activity.selectedElements.size == 0) {
			activity.clearSelection()
		} else if (activity.selectedElements.size == 1) {
			val affectedElement = list.first()
			// On a double tap, a text element opens the keyboard, and so does a sticker whose
			// "type" is "text". Any other element type hides the keyboard bar, while stickers of
			// other types change nothing.
			if (value) {
				if (affectedElement.type == AgElementType.text) {
					activity.openKeyboardForElement(affectedElement)
				} else if (affectedElement.type == AgElementType.sticker) {
					val stickerData = affectedElement.stickerData
					if (stickerData != null) {
						val type = stickerData.getString("type")
						if (type == "text") {
							// The sticker's "index" picks the child to edit. If no child is found,
							// the sticker itself stays selected and receives the keyboard.
							val childElement = affectedElement.children?.get(stickerData.getInt("index"))
							if (childElement != null) {
								activity.selectedElements = mutableListOf(childElement)
							}
							activity.openKeyboardForElement(activity.selectedElements.first())
						}
					}
				} else {
					activity.hideKeyboardBar()
				}
			} else {
				activity.hideKeyboardBar()
				activity.setElementActionsBarVisible(true)
			}
		} else {
			activity.hideKeyboardBar()
			activity.setElementActionsBarVisible(true)
		}
	}
}
