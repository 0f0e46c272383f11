/*
 * Copies each URI carried by the command event into the converter's folder, posting read progress
 * for each copy, then merges the copied files under the converter's document name. A missing
 * folder or activity, or a null copy result, ends the run without posting any status. A copy that
 * yields no file posts a failure status and ends the run. Otherwise the status is cleared, and any
 * merge failure posts its own failure status.
 */
package com.dorderio.app.fragments

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.solrelix.dorderio.R
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.FileStatus
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.mergePdfs
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.resFormat
import com.dorderio.core.base.resString
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.copyUriToFolder
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext

class ConvertFilesMergeEvent(private val event: CommandEvent, private val convertFiles: ConvertFiles) {
    suspend fun run() {
        // The folder is read off the main thread, and when it is null the run ends with nothing
        // copied or reported.
        val folder = withContext(backgroundDispatcher()) { convertFiles.folder } ?: return
        val list = event.data as List<Uri>
        val preferences = userPrefs()
        // Copied files mapped to their inaccessible external paths
        val map = mutableMapOf<File, String>()
        list.forEach { uri ->
            val ref = Ref.IntRef()
            // Because forEach is inline, these returns leave run itself, not just the current URI.
            val activity = convertFiles.activity ?: return
            val entry = activity.copyUriToFolder(
                null, uri, folder, false, true,
                { fragmentActivity, name -> postMergeProgress(convertFiles, uri, ref, list, fragmentActivity, name) },
                null, folder
            ) ?: return

            val file = entry.first
            val name = entry.second

            if (file != null)
                map[file] = name
            else {
                convertFiles.setStatus(
                    FileStatus("cmdPdfMergeFail", uri.toString(), 0, 0, true, false, resFormat(R.string.failed_to_process_s, "PDF") + "\n" + resString(R.string.the_selected_file_seems_to_be_missing)),
                    refresh = true
                )
                return
            }
        }

        convertFiles.setStatus(null, refresh = true)
        convertFiles.toolbarActivity()?.mergePdfs(
            map, convertFiles.documentName, preferences
        ) { name -> postMergeFailure(convertFiles, name) }
    }

    companion object {
        private fun postMergeProgress(convertFiles: ConvertFiles, uri: Uri, ref: Ref.IntRef, list: List<Uri>, activity: FragmentActivity, name: String) {
            // The percent is the counter times 100 divided by the list size in integer math, so
            // with 3 URIs the first callback gives 33.
            convertFiles.setStatus(
                FileStatus(
                    "cmdPdfMergeProgress",
                    uri.toString(),
                    0,
                    ++ref.element * 100 / list.size,
                    false,
                    false,
                    resFormat(R.string.trying_to_read_s, name) + "\n" + resString(PdfConvertService.Action.MERGE_PDF.titleId!!)
                ),
                refresh = true
            )
        }

        /**
         * The failure text reuses the TTF selection string with TTF replaced by PDF, and the
         * failing name becomes the status path.
         */
        private fun postMergeFailure(convertFiles: ConvertFiles, name: String) {
            convertFiles.setStatus(
                FileStatus("cmdPdfMergeFail", name, 0, 0, true, false, resFormat(R.string.failed_to_process_s, "PDF") + "\n" + resString(R.string.please_select_a_ttf_file).replace("TTF", "PDF")),
                refresh = true
            )
        }
    }
}
