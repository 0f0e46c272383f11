package com.dorderio.app

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.handleMultipleFiles
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.copyFromIntent
import com.dorderio.core.util.toastResource
import com.dorderio.core.util.uri
import com.solrelix.dorderio.R
import java.io.File
import kotlinx.coroutines.launch

/**
 * Takes the files that another app opens or shares with the program: a PDF (edited, viewed or put
 * through a PDF tool), several PDFs and images (merged into one), or a document that the back-end
 * turns into a PDF. [handleFile] copies them in and offers what can be done with them.
 */
class FileConversionActivity : ToolbarActivity() {
    var progressDialog: ProgressDialog? = null

    /** The file being worked on, which names its local PDF project. */
    var projectId: String? = null
        private set

    fun setFilePath(path: String) {
        projectId = path
    }

    fun isAlive(): Boolean = !isFinishing && !isDestroyed

    override fun getLayoutResource() = R.layout.activity_container_no_toolbar

    override fun createView(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) FileConversionProceedTask(this).invoke()
    }

    /** Brings in what the intent hands over. */
    fun proceed() {
        val action = intent.action
        lifecycleScope.launch {
            handleFile(intent.uri, action == Intent.ACTION_SEND_MULTIPLE, intent, referrer?.toString(), userPrefs, action,
                action == Intent.ACTION_VIEW, DrawerItem.PDFS)
        }
    }

    /** Offers the files again, after a sign-in was turned down. */
    fun reopenPicker() = proceed()

    fun showProgressDialog(@StringRes title: Int, @StringRes message: Int) {
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(this).apply {
            setTitle(title)
            setMessage(getString(message))
            show()
        }
    }

    /**
     * Copies each of [uris] into the app, into [files] with where it came from; true when one
     * could not be read, which ends the handling.
     */
    suspend fun copySharedUris(uris: List<Uri>, referrer: String?, files: MutableMap<File, String?>): Boolean {
        for (uri in uris) {
            val (file, originalPath) = copyFromIntent(Intent().setData(uri), com.dorderio.app.utilities.pdfCacheFile(),
                trusted = com.dorderio.app.utilities.referrerAllowed(referrer), showProgress = false, onDownload = {}, onExtension = {},
                fallbackFile = com.dorderio.app.utilities.pdfCacheFile(), onName = {})
            if (file == null) {
                toastResource(R.string.the_selected_file_seems_to_be_missing)
                FileConversionFinishTask(this).invoke()
                return true
            }
            files[file] = originalPath
        }
        return false
    }

    /** Ends the handling once a tool runs: a file that was opened shows the user's PDFs. */
    @Suppress("UNCHECKED_CAST")
    fun finishConversion(viewing: Boolean) {
        progressDialog?.setOnDismissListener(null)
        progressDialog?.dismiss()
        if (viewing) RedirectTarget.TAB.open(this, DrawerItem.PDFS.name, onRedirected = FileConversionFinishTask(this) as () -> Any?)
        else FileConversionFinishTask(this).invoke()
    }

    /** Ends the handling once a conversion runs; with [showTools], on the tools that it runs among. */
    @Suppress("UNCHECKED_CAST")
    fun completeConversion(viewing: Boolean, showTools: Boolean) {
        if (!showTools) return finishConversion(viewing)
        progressDialog?.dismiss()
        RedirectTarget.CONVERT.open(this, onRedirected = FileConversionFinishCallback(this) as () -> Any?)
    }

    /** Ends the handling while the user signs in; the work goes on in the activity that follows. */
    fun finishAfterSignIn(viewing: Boolean, signingIn: Boolean) {
        if (signingIn) FileConversionFinishCallback(this).invoke() else finishConversion(viewing)
    }
}

/** Goes on, in this activity, with the shared [files] that waited for the user to sign in. */
@Suppress("RedundantSuspendModifier")
suspend fun ToolbarActivity.convertSharedFiles(files: Map<File, String?>, via: String?) {
    handleMultipleFiles(files, via, userPrefs)
}
