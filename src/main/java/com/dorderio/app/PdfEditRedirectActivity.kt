/*
 * Handles a PDF passed to the app. The incoming content is copied into a temporary folder, then
 * the code looks for one of the user's PDF-format projects whose name matches the file name,
 * ignoring case. The cached project list for the current user is checked first. The server is
 * queried only when the cache has no match, and a non-empty server result replaces that cache
 * entry. A match opens in the PDF editor; otherwise the user goes through a chain of confirmation
 * dialogs before the file is imported.
 */
package com.dorderio.app

import android.content.DialogInterface
import com.solrelix.dorderio.R
import com.dorderio.app.model.CacheState
import com.dorderio.app.model.LayoutFormats
import com.dorderio.app.model.Project
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.Logger
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.reportLogin
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.app.utilities.userId
import com.dorderio.app.utilities.withUserInfo
import com.dorderio.core.base.appStorageDir
import com.dorderio.core.base.formatString
import com.dorderio.core.base.stringOf
import com.dorderio.core.util.createAlert
import com.dorderio.core.util.fetchFile
import com.dorderio.core.util.hasSlowConnection
import com.dorderio.core.util.isOnWifi
import com.dorderio.core.util.key
import com.dorderio.core.util.removeFile
import com.dorderio.core.util.reportException
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.toast
import com.dorderio.core.util.uri
import org.json.JSONArray
import java.io.File

/**
 * Supplies the layout, the storage rationale text and handleFile to FileHandlerActivity.
 */
class PdfEditRedirectActivity : FileHandlerActivity() {
    override val layoutId = R.layout.activity_container_no_toolbar

    override val rationaleStringRes get() = R.string.s_needs_access_to_your_external_storage_for_you_to_import_a_pdf

    override fun handleFile() {
        Logger.track("Open PDF in ${AppConfig.appName()}")

        // The key joins the user-PDFs screen key with the user id, so cached lists are kept per
        // user; the same key indexes both the project list and the cache state.
        val dataKey = "All_${Screen.USER_PDFS.key}_${userId()}"
        val i = intent

        // The intent must carry a URI, since the !! throws otherwise; this first message shows the
        // URI path's last segment until the fetch callback supplies the real filename.
        progressDialog?.setMessage(formatString(R.string.fetching_file_s, File(i.uri!!.path).name))

        val fetchingFolder = File(appStorageDir(), "temp_content_uri_folder")

        fetchFile(i, fetchingFolder, showProgress = true, message = { filename -> progressDialog?.setMessage(formatString(R.string.fetching_file_s, filename)) }) { file ->
            if (!isAlive) {
                if (file != null)
                    removeFile(file, null)
            } else if (file == null) {
                // A null file means the content could not be copied, so the activity closes after
                // the toast.
                toast(this, R.string.unable_to_read_selected_pdf)
                finish()
            } else {
                progressDialog?.setMessage(stringOf(R.string.loading))

                // The fetched copy is only needed while the progress dialog is up
                progressDialog?.setOnDismissListener(DialogInterface.OnDismissListener {
                    removeFile(file, null)
                    finish()
                })

                // Look for a matching project in the cached list before asking the server
                LayoutFormats.projects()[dataKey]?.firstOrNull { it.name.equals(file.name, ignoreCase = true) }?.let {
                    openProject(it)
                } ?: run {
                    ApiRequest<JSONArray>(
                        this,
                        "api/search/projects?user_id=${userId()}&where[format]=PDF"
                    ) {
                        // The response is dropped if the activity died while the request was
                        // pending.
                        if (isAlive) {
                            val projectsJson = it.result

                            // A null array is treated as a failed request; an empty one leads to
                            // the import prompt.
                            if (projectsJson != null) {
                                val projects = ArrayList<Project>()

                                // A broken entry is reported and skipped rather than aborting the
                                // loop, so the other entries can still be matched.
                                for (i in 0 until projectsJson.length()) {
                                    val joProject = projectsJson.getJSONObject(i)

                                    try {
                                        val snapshot = Project.fromJson(joProject.toString(), usagePrefs)
                                        projects.add(snapshot)
                                    } catch (e: Throwable) {
                                        reportException(Exception(withUserInfo("Broken project: $joProject"), e))
                                    }
                                }

                                // A CacheState is created only when none exists for the key, so an
                                // existing one is kept.
                                if (LayoutFormats.cacheStates()[dataKey] == null)
                                    LayoutFormats.cacheStates()[dataKey] = CacheState()

                                if (projects.isNotEmpty()) {
                                    // The cache gets its own copy of the list. An empty result
                                    // never reaches this line, so it leaves any earlier cached
                                    // list in place.
                                    LayoutFormats.projects()[dataKey] = ArrayList(projects)

                                    projects.firstOrNull { it.name.equals(file.name, ignoreCase = true) }?.let {
                                        openProject(it)
                                    } ?: run {
                                        importPdf(file)
                                    }
                                } else {
                                    // Reached when no entries were returned or every one failed to parse.
                                    importPdf(file)
                                }
                            } else {
                                showError(this, R.string.we_could_not_process_your_request_at_this_time)
                                finishHandling()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each accepted dialog calls this method again with one more flag set, so the checks run in a
     * fixed order: login, import prompt, slow connection, non-Wi-Fi, then import. Accepting the
     * slow-connection warning sets skipConnectionChecks, so the Wi-Fi warning is skipped too. For
     * example, on slow mobile data the user sees the import prompt, then the slow-connection
     * prompt, and after Proceed goes straight to importFile.
     */
    private fun importPdf(file: File, skipImportConfirmation: Boolean = false, skipConnectionChecks: Boolean = false) {
        // When reportLogin returns true, handling ends without any import.
        if (reportLogin(this)) {
            finishHandling()
        } else if (!skipImportConfirmation) {
            // This flag separates a dismissal caused by the positive button from cancel or back;
            // any other dismissal ends handling. The listener is attached only if showDialog
            // returns a dialog.
            var accepted = false

            showDialog(createAlert(this,
                formatString(R.string.you_have_no_existing_project_with_the_name_s_etc, file.name),
                stringOf(R.string.import_this_pdf_q)) {
                positiveButton(R.string.import_and_edit) {
                    accepted = true
                    importPdf(file, true, skipConnectionChecks)
                }

                negativeButton(android.R.string.cancel) {}
            })?.setOnDismissListener(DialogInterface.OnDismissListener { if (!accepted) finishHandling() })
        } else if (!skipConnectionChecks && hasSlowConnection(this)) {
            var accepted = false

            showDialog(createAlert(this,
                stringOf(R.string.uploading_and_processing_a_pdf_may_take_a_very_long_time_with_your_current_connection) + "\n" + stringOf(R.string.do_you_want_to_proceed_q),
                stringOf(R.string.attention)) {
                positiveButton(R.string.proceed) {
                    accepted = true
                    importPdf(file, skipImportConfirmation, true)
                }

                negativeButton(android.R.string.cancel) {}
            })?.setOnDismissListener(DialogInterface.OnDismissListener { if (!accepted) finishHandling() })
        } else if (!skipConnectionChecks && !isOnWifi(this)) {
            var accepted = false

            showDialog(createAlert(this,
                stringOf(R.string.uploading_and_processing_a_pdf_may_use_up_a_large_amount_of_mobile_data) + "\n" + stringOf(R.string.do_you_want_to_proceed_q),
                stringOf(R.string.attention)) {
                positiveButton(R.string.proceed) {
                    accepted = true
                    importPdf(file, skipImportConfirmation, true)
                }

                negativeButton(android.R.string.cancel) {}
            })?.setOnDismissListener(DialogInterface.OnDismissListener { if (!accepted) finishHandling() })
        } else {
            // Reached only once the import is confirmed and any connection warning is accepted or
            // not needed.
            Logger.trackWithExtras("Import PDF", mapOf("via" to "action_view"))
            importFile(file.path)
        }
    }

    /**
     * Shows a toast with the project name, opens the PDF redirect target for the project id with
     * "parsed", then ends handling.
     */
    private fun openProject(project: Project) {
        Logger.track("PDF editor shortcut")

        toast(
            this, formatString(
                R.string.opening_pdf_project_named_s,
                project.name
            )
        )

        RedirectTarget.PDF.open(this, project.id, "parsed")
        finishHandling()
    }
}
