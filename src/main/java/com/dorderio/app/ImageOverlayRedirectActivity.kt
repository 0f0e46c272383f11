package com.dorderio.app

import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.base.appStorageDir
import com.dorderio.core.base.formatString
import com.dorderio.core.util.fetchFile
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import java.io.File
import okhttp3.Call

/**
 * Takes an image that another app shares or opens with the program, as the picture of a new
 * design: the copy goes to the format picker ([RedirectTarget.FORMAT]) that starts the design.
 */
class ImageOverlayRedirectActivity : FileHandlerActivity() {
    override val layoutId = R.layout.activity_container_no_toolbar

    override val rationaleStringRes get() = R.string.s_needs_access_to_your_external_storage_for_you_to_import_an_image

    override fun handleFile() {
        var name: String? = null
        fetchFile(intent, File(appStorageDir(), "shared_images"), showProgress = true,
            message = { ImageOverlayRedirectTextFunction().invoke(this, it); name = it },
            onDownload = { ImageOverlayRedirectCallFunction().invoke(this, it) }) { file ->
            if (file == null) {
                toast(this, R.string.the_selected_file_seems_to_be_missing)
                finishHandling()
            } else ImageOverlayRedirectFileFunction().invoke(this, file, name ?: file.name)
        }
    }

    companion object {
        /** Shows the [name] of the image being fetched. */
        @JvmStatic
        fun handleText(activity: ImageOverlayRedirectActivity, name: String?): Any? {
            activity.progressDialog?.setMessage(formatString(R.string.fetching_file_s, name.orEmpty()))
            return null
        }

        /** Lets a cancel of the progress dialog stop the download [call]. */
        @JvmStatic
        fun handleCall(activity: ImageOverlayRedirectActivity, call: Call): Any? {
            activity.progressDialog?.setCancelable(true)
            activity.progressDialog?.setOnCancelListener {
                call.cancel()
                activity.finish()
            }
            return null
        }

        /** Starts a design with the fetched image [file], shared under [name]. */
        @JvmStatic
        fun handleFile(activity: ImageOverlayRedirectActivity, file: File, name: String): Any? {
            if (!activity.isAlive) return null
            RedirectTarget.FORMAT.redirect(activity, RedirectTarget.RedirectParams(file.path, name.substringAfterLast('.', file.extension)))
            activity.finishHandling()
            return null
        }
    }
}
