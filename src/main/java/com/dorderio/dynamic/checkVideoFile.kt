/*
 * Shows a toast on the main dispatcher when the video file no longer exists, and does nothing
 * otherwise.
 */
package com.dorderio.dynamic

import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.core.util.Toaster
import com.dorderio.core.util.mainDispatcher
import java.io.File
import kotlinx.coroutines.withContext

suspend fun checkVideoFile(file: File, view: View) {
    if (!file.exists()) {
        withContext(mainDispatcher()) {
            Toaster.toast(view, R.string.file_was_moved_removed_or_renamed)
        }
    }
}
