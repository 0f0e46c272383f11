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

        /** For the Java callers that reach the holder through a field. */
        @JvmField
        val instance = this

        @JvmStatic
        fun get(): SessionHolder = session
    }

    /** The upload of the moment that is being made, from its preview to its tags. */
    @JvmField
    var momentUploader: com.dorderio.app.network.MomentUploader? = null

    /** The signed-in user's id. */
    val currentUserId: String get() = com.dorderio.app.utilities.AccountState.userId()
}
