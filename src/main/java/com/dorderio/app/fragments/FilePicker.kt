package com.dorderio.app.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileSource
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.argIndex
import com.dorderio.core.util.dialogTitle
import com.dorderio.core.util.mimeType
import com.dorderio.core.util.requestId
import com.solrelix.dorderio.R

/**
 * Lets the user pick a file of the arguments' MIME type (and the extra types under
 * [Intent.EXTRA_MIME_TYPES]): from the device, through the system's picker (several at once with
 * "argMultiSelect"), or, for PDFs, from the user's PDFs in the app. The answer goes out as
 * "cmdFileSelected" (a Uri), "cmdFilesSelected" (a list of Uris) or "cmdExecuteAction" with
 * [FileSource.MY_PDFS], each with the request id of the screen that asked.
 */
class FilePicker : DialogScreenFragment() {

    private val answerId: Int get() = requestId.takeIf { it != 0 } ?: argIndex

    private val offersUserPdfs: Boolean get() = mimeType == "application/pdf"

    override fun createDialog(savedInstanceState: Bundle?): Dialog {
        val sources = listOfNotNull(
            getString(R.string.select_a_file),
            if (offersUserPdfs) getString(R.string.my_pdfs) else null
        )
        return AlertDialog.Builder(requireContext())
            .setTitle(dialogTitle)
            .setItems(sources.toTypedArray(), null)
            .create()
    }

    override fun onDialogShown(d: Dialog) {
        // Set here rather than on the builder, so that choosing the device keeps the dialog (and
        // so this fragment) alive until the system's picker answers.
        (d as AlertDialog).listView.setOnItemClickListener { _, _, position, _ ->
            if (position == 0) {
                d.hide()
                pickFromDevice()
            } else {
                Event("cmdExecuteAction", id = answerId, data = FileSource.MY_PDFS).send(0L)
                dismissAllowingStateLoss()
            }
        }
    }

    private fun pickFromDevice() {
        val args = arguments
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(mimeType ?: "*/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, args?.getBoolean("argMultiSelect") == true)
        args?.getStringArray(Intent.EXTRA_MIME_TYPES)?.let { extra ->
            intent.putExtra(Intent.EXTRA_MIME_TYPES, (listOfNotNull(mimeType) + extra).toTypedArray())
        }
        startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE) return
        if (resultCode == Activity.RESULT_OK && data != null) {
            val clip = data.clipData
            if (clip != null && clip.itemCount > 0) {
                val uris: List<Uri> = (0 until clip.itemCount).map { clip.getItemAt(it).uri }
                if (uris.size == 1) Event("cmdFileSelected", id = answerId, data = uris[0]).send(0L)
                else Event("cmdFilesSelected", id = answerId, data = uris).send(0L)
            } else {
                data.data?.let { Event("cmdFileSelected", id = answerId, data = it).send(0L) }
            }
        }
        dismissAllowingStateLoss()
    }

    companion object {
        private const val REQUEST_CODE = 7001
    }
}
