/*
 * Copies the file that the launching intent carries into the app's "shared_videos" folder while a
 * progress dialog shows its name. If no file arrives, it warns the user and runs the finish
 * action. Otherwise it passes the copy's path and extension to the editor, and the finish task
 * runs once the redirect is done.
 */
package com.dorderio.app

import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.base.appStorageDir
import com.dorderio.core.base.formatString
import com.dorderio.core.util.fetchFile
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import java.io.File

/**
 * Takes a video that another app shares or opens with the program, as a new video project: the
 * copy goes to the video editor's start ([RedirectTarget.ADD_VIDEO]).
 */
class VideoProjectRedirectActivity : FileHandlerActivity() {
    override val layoutId = R.layout.activity_container_no_toolbar

    override val rationaleStringRes get() = R.string.s_needs_access_to_your_external_storage_for_you_to_import_a_video

    @Suppress("UNCHECKED_CAST")
    override fun handleFile() {
        // The trailing lambda runs when the fetch ends, and a null file means nothing could be
        // copied.
        fetchFile(intent, File(appStorageDir(), "shared_videos"), showProgress = true,
            message = { progressDialog?.setMessage(formatString(R.string.fetching_file_s, it)) }) { file ->
            if (file == null) {
                toast(this, R.string.the_selected_file_seems_to_be_missing)
                progressDialog?.dismiss()
                VideoProjectRedirectFinishAction(this).invoke()
            } else if (isAlive) {
                // The editor only opens while the activity is still alive, and the dialog is
                // closed first.
                progressDialog?.dismiss()
                RedirectTarget.ADD_VIDEO.open(this, RedirectTarget.RedirectParams(file.path, file.extension),
                    onRedirected = VideoProjectRedirectFinishTask(this) as () -> Any?)
            }
        }
    }
}
