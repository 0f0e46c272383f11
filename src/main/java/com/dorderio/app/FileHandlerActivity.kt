package com.dorderio.app

import android.Manifest
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dorderio.app.utilities.importPdf
import com.dorderio.app.utilities.openPdf
import androidx.appcompat.app.AppCompatActivity
import com.dorderio.core.util.toast
import com.dorderio.core.util.uri
import java.io.File

/**
 * An activity that takes a file another app hands over (the intent's data or shared stream): with
 * a progress dialog up, and storage access where a file path needs it, [handleFile] brings it in.
 */
abstract class FileHandlerActivity : AppCompatActivity() {
    abstract val layoutId: Int

    /** Why the storage access is asked for, told when it is refused. */
    @get:StringRes
    abstract val rationaleStringRes: Int

    var progressDialog: ProgressDialog? = null

    val isAlive: Boolean get() = !isFinishing && !isDestroyed

    /** Brings in the file of the intent; ends with [finishHandling] or another screen. */
    abstract fun handleFile()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        progressDialog = ProgressDialog(this).apply {
            setCancelable(false)
            show()
        }
        if (intent.uri?.scheme == "file" &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_STORAGE)
        else handleFile()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_STORAGE) return
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) handleFile()
        else {
            toast(this, rationaleStringRes)
            finishHandling()
        }
    }

    /** Keeps the PDF at [path] in the app as a project of the user's, and opens it. */
    fun importFile(path: String) {
        val kept = File(File(filesDir, "pdfs").apply { mkdirs() }, File(path).name)
        File(path).copyTo(kept, overwrite = true)
        importPdf(Uri.fromFile(kept), "action_view", "redirect") { project ->
            openPdf(project, "action_view")
            finishHandling()
        }
    }

    /** Closes the progress dialog, which ends the handling. */
    fun finishHandling() {
        val dialog = progressDialog
        if (dialog != null && dialog.isShowing) dialog.dismiss()
        if (!isFinishing) finish()
    }

    companion object {
        private const val REQUEST_STORAGE = 41
    }
}
