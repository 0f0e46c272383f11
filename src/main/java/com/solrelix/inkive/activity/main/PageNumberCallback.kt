package com.solrelix.inkive.activity.main

/**
 * This function is called by the browser when the page number is retrieved.
 */
internal class PageNumberCallback(val action: (Int) -> Unit) {

    /**
     * The count arrives as a string in the third argument; null, "0" or blank skips the action.
     */
    operator fun invoke(arg1: Any?, arg2: Any?, data: Any?) {
        val pageCount = (data as String?)?.trim()
        if (pageCount != null && pageCount != "0") {
            if (pageCount.trim() != "") {
                action(pageCount.toInt())
            }
        }
    }

}
