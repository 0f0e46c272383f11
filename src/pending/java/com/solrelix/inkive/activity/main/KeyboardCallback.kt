package com.solrelix.inkive.activity.main

/**
 * Hides the keyboard bar of the activity.
 */
internal class KeyboardCallback(private val activity: EdgelessEditorActivity) {

    /**
     * The browser's argument is ignored; every call hides the keyboard bar.
     */
    operator fun invoke(arg1: Any?) {
        activity.hideKeyboardBar()
    }

}
