package com.dorderio.app.session

import com.dorderio.app.fragments.create.NewBook

/**
 * What the app keeps for the user's session: the project that is being made from his photos
 * ([newBook]) while they upload (see DorderioUploadService).
 */
class SessionHolder {
    @JvmField
    var newBook: NewBook? = null

    /** The session of the running app. */
    object AppHolder {
        private val session = SessionHolder()

        @JvmStatic
        fun get(): SessionHolder = session
    }
}
