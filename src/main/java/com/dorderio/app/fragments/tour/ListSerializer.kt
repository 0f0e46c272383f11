package com.dorderio.app.fragments.tour

/** A setup page whose fields are sent to the back-end when the user goes on from it. */
interface ListSerializer {
    /** Sends the page's fields, then runs [andDo] once they were taken. */
    fun commit(andDo: () -> Unit)
}
