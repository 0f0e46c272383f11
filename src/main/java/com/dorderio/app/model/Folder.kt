package com.dorderio.app.model

import com.dorderio.app.utilities.userPrefs

/** A folder of the user's projects; new designs go into the one that he has open. */
class Folder(var id: Long = 0L, var name: String = "") {
    companion object {
        /** The key under which the id of the folder that the user has open is kept in his prefs. */
        const val KEY_CURRENT_ID = "prefsKeyCurrentFolderId"

        /** The id of the folder that the user has open among his projects; 0 for the top level. */
        fun currentId(): Long = userPrefs.getLong(KEY_CURRENT_ID, 0L)
    }
}
