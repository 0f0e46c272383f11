/*
 * A sheet dialog that collects PDF export options for a project and a page selection, then hands
 * them either to the host toolbar activity's exportPdf or to ExportActivity through an intent.
 * onCreate reads the flow name, project and pages from the arguments. onViewBound wires the
 * buttons and switches, then opens the PDF in a coroutine so that only the switches the document
 * supports stay visible. Both export paths first run handleModifiers, which can send a locked user
 * to the upgrade screen and stop the export. project and pages may later be replaced when a loaded
 * project arrives through onEventMainThread.
 */
package com.dorderio.app.utilities

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.solrelix.dorderio.R
import com.dorderio.app.activity.main.ExportActivity
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.utilities.test.export
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.ViewIdDelegate
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.disableAppearanceTint
import com.dorderio.core.util.flowFromArguments
import com.dorderio.core.util.isReady
import com.dorderio.core.util.key
import com.dorderio.core.util.toolbarActivity
import java.io.File
import kotlinx.coroutines.launch

class ExportRawPdf : DialogScreenFragment() {

    override val name = "Export raw PDF"
    override val screenType = Type.SHEET
    /**
     * Prefix for the source name passed to ExportFlow.setSource; onCreate replaces it with the
     * flow from the arguments when one is present.
     */
    private var flowName = "export"

    /**
     * Views are resolved by id and can be null, which is why every access below uses safe calls.
     */
    private val saveButton by ViewIdDelegate<View>(this, R.id.bSave, true)
    private val shareButton by ViewIdDelegate<View>(this, R.id.bShare, true)
    private val extractButton by ViewIdDelegate<View>(this, R.id.bExtract, true)
    private val exportButton by ViewIdDelegate<View>(this, R.id.bExport, true)
    private val flattenAnnotationsSwitch by ViewIdDelegate<CompoundButton>(this, R.id.sFlattenAnnotations, true)
    private val applyRedactionsSwitch by ViewIdDelegate<CompoundButton>(this, R.id.sApplyRedactions, true)
    private val submitFormsSwitch by ViewIdDelegate<CompoundButton>(this, R.id.sSubmitForms, true)
    private val secureSwitch by ViewIdDelegate<CompoundButton>(this, R.id.sSecure, true)
    private val removePasswordSwitch by ViewIdDelegate<CompoundButton>(this, R.id.sRemovePassword, true)
    private val setPasswordSwitch by ViewIdDelegate<CompoundButton>(this, R.id.sSetPassword, true)
    private val passwordField by ViewIdDelegate<EditText>(this, R.id.etPassword, true)
    private val passwordLayout by ViewIdDelegate<View>(this, R.id.tilPassword, true)
    private val removePasswordText by ViewIdDelegate<TextView>(this, R.id.tvRemovePassword, true)
    private val setPasswordText by ViewIdDelegate<TextView>(this, R.id.tvSetPassword, true)
    private val secureText by ViewIdDelegate<TextView>(this, R.id.tvSecure, true)
    private val applyRedactionsText by ViewIdDelegate<TextView>(this, R.id.tvApplyRedactions, true)

    private lateinit var project: Project
    /**
     * Indices of the project's pages to export; lateinit, so onCreate must run before any export
     * method.
     */
    private lateinit var pages: List<Int>

    override val layoutId = R.layout.dialog_export_raw_pdf

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flowName = flowFromArguments ?: flowName
        // Falls back to an empty Project when the arguments hold none.
        project = requireArguments().readProject() ?: Project()
        // With no explicit "item" list, every page is selected; for example, a 3-page project
        // gives [0, 1, 2].
        pages = requireArguments().getIntegerArrayList("item") ?: project.pages.indices.toList()
    }

    override fun onViewBound(savedInstanceState: Bundle?) {
        // Stores each view in the matching slot of export; note that the flatten-annotations
        // switch goes into the applyAnnotations slot.
        export.button.save.set(saveButton)
        export.button.share.set(shareButton)
        export.button.extract.set(extractButton)
        export.button.export.set(exportButton)
        export.`switch`.removePassword.set(removePasswordSwitch)
        export.`switch`.setPassword.set(setPasswordSwitch)
        export.`switch`.secure.set(secureSwitch)
        export.`switch`.applyRedactions.set(applyRedactionsSwitch)
        export.`switch`.applyAnnotations.set(flattenAnnotationsSwitch)
        export.`switch`.submitForms.set(submitFormsSwitch)

        // Non-Pro users keep the lock tint until a cmdNotifyProUnlocked event clears it.
        if (isPro)
            clearLockTexts()

        // Removing a password is only offered when the document has one
        if (project.password.isNotEmpty()) {
            (removePasswordSwitch?.parent as? View)?.setOnClickListener { toggleRemovePassword() }
            // This listener keeps remove-password and set-password mutually exclusive.
            removePasswordSwitch?.setOnCheckedChangeListener { _, isChecked -> removePasswordChecked(isChecked) }
        } else {
            // hideView also unchecks the switch, so the export never sees remove-password checked
            // for a document without a password.
            removePasswordSwitch.hideView()
        }
        (setPasswordSwitch?.parent as? View)?.setOnClickListener { toggleSetPassword() }
        setPasswordSwitch?.setOnCheckedChangeListener { _, isChecked -> setPasswordChecked(isChecked) }
        (secureSwitch?.parent as? View)?.setOnClickListener { toggleSecure() }
        (applyRedactionsSwitch?.parent as? View)?.setOnClickListener { toggleApplyRedactions() }
        (flattenAnnotationsSwitch?.parent as? View)?.setOnClickListener { toggleFlattenAnnotations() }
        (submitFormsSwitch?.parent as? View)?.setOnClickListener { toggleSubmitForms() }

        // Save and share export in-process through runExport; extract and export start
        // ExportActivity through startExport.
        saveButton?.setOnClickListener { onDownloadClicked() }
        shareButton?.setOnClickListener { onShareClicked() }
        extractButton?.setOnClickListener { onExtractTapped() }
        exportButton?.setOnClickListener { onExportTapped() }

        // Extraction is only offered for more than one page; onProjectLoaded re-evaluates this
        // after loading.
        extractButton?.isVisible = project.pageCount > 1

        if (project.pdfDocument?.isClosed == false)
            // Asks for the already opened PDF; the reply, cmdGotOpenedPdf, is matched back to this
            // dialog by hashCode and project.
            CommandEvent("cmdRequestOpenedPdf", bits = hashCode(), projectPayload = project).send()

        // Reflect what the opened document supports in the switches
        lifecycleScope.launch {
            // The coroutine can run after the fragment has been detached, in which case nothing is
            // updated.
            val ctx = activity ?: return@launch

            // If the PDF cannot be opened, the switches keep their layout defaults.
            val pdf = openPdf(
                ctx,
                File(project.filePath),
                project.password,
                project,
                true
            ) ?: return@launch

            secureSwitch?.isChecked = pdf.isSecured()
            // A supported option is shown and pre-checked only on first creation, so restored
            // switch states are not overwritten; an unsupported option is hidden and unchecked.
            applyRedactionsSwitch.setAvailability(pdf.hasRedactions(), savedInstanceState)
            flattenAnnotationsSwitch.setAvailability(pdf.hasAnnotations(), savedInstanceState)
            submitFormsSwitch.setAvailability(pdf.hasForms(), savedInstanceState)
        }
    }

    /**
     * Returns true when the export must stop. Checked switches are tracked in order, and the first
     * checked security switch for a non-Pro user opens the upgrade screen and ends the scan. Any
     * later switches are then not tracked. Flatten-annotations and submit-forms pass no action, so
     * they are tracked but never block.
     */
    fun handleModifiers(via: String): Boolean {
        val locked = !isPro

        fun handleSecurityModifier(
            switch: CompoundButton?,
            via: String,
            locked: Boolean,
            action: SecurityAction? = null,
            actionName: String = action!!.key
        ): Boolean {
            if (switch?.isChecked == true) {
                Analytics.track("PDF export modifier", mapOf("action" to actionName, "from" to via))
                if (action != null && locked) {
                    activity.openUpgrade("PDF security " + action.displayName)
                    return true
                }
            }
            return false
        }

        if (handleSecurityModifier(removePasswordSwitch, via, locked, SecurityAction.REMOVE_PASSWORD))
            return true

        if (handleSecurityModifier(setPasswordSwitch, via, locked, SecurityAction.SET_PASSWORD))
            return true

        if (handleSecurityModifier(secureSwitch, via, locked, SecurityAction.SECURE))
            return true

        if (handleSecurityModifier(applyRedactionsSwitch, via, locked, SecurityAction.REDACT))
            return true

        if (handleSecurityModifier(flattenAnnotationsSwitch, via, locked, actionName = "flatten_annotations"))
            return true

        if (handleSecurityModifier(submitFormsSwitch, via, locked, actionName = "submit_forms"))
            return true

        return false
    }

    /**
     * Checking clears set-password and any typed password and disables set-password; unchecking
     * re-enables it.
     */
    fun removePasswordChecked(checked: Boolean) {
        if (checked) {
            setPasswordSwitch?.isChecked = false
            passwordField?.text = null
        }

        setPasswordSwitch?.isEnabled = !checked
    }

    /**
     * The password field is visible only while set-password is checked.
     */
    fun setPasswordChecked(checked: Boolean) {
        if (checked) {
            removePasswordSwitch?.isChecked = false
        }

        removePasswordSwitch?.isEnabled = !checked
        passwordLayout?.visibility = if (checked) View.VISIBLE else View.GONE
    }

    fun runExport(flow: ExportFlow) {
        // With no pages selected, this returns without dismissing the dialog.
        if (pages.isEmpty())
            return

        flow.setSource(flowName)

        // A blocked export leaves the dialog open behind the upgrade screen.
        if (handleModifiers(flow.key))
            return

        // When not ready, nothing is exported but the dialog is still dismissed.
        if (isReady) {
            toolbarActivity?.exportPdf(
                project,
                pages,
                null,
                null,
                share = flow == ExportFlow.SHARE,
                newPassword = when {
                    // Precedence: a typed new password, then removal (null), then keeping the
                    // existing password for secure; for example, secure alone with
                    // project.password "abc" gives "abc", with setPassword and encrypt both true.
                    setPasswordSwitch?.isChecked == true -> passwordField?.text?.toString()
                    removePasswordSwitch?.isChecked == true -> null
                    secureSwitch?.isChecked == true -> project.password
                    else -> null
                },
                setPassword = removePasswordSwitch?.isChecked == true || setPasswordSwitch?.isChecked == true || secureSwitch?.isChecked == true,
                flattenAnnotations = flattenAnnotationsSwitch?.isChecked == true,
                flattenRedactions = applyRedactionsSwitch?.isChecked == true,
                flattenForms = submitFormsSwitch?.isChecked == true,
                encrypt = secureSwitch?.isChecked == true,
                raw = true
            )
        }

        dismiss()
    }

    private fun toggleRemovePassword() {
        // Flipping isChecked fires the checked-change listener where one is set, so a row tap
        // applies the same exclusivity rules as a direct toggle.
        removePasswordSwitch?.isChecked = !removePasswordSwitch?.isChecked!!
    }

    private fun toggleSetPassword() {
        setPasswordSwitch?.isChecked = !setPasswordSwitch?.isChecked!!
    }

    private fun toggleFlattenAnnotations() {
        flattenAnnotationsSwitch?.isChecked = !flattenAnnotationsSwitch?.isChecked!!
    }

    private fun toggleSubmitForms() {
        submitFormsSwitch?.isChecked = !submitFormsSwitch?.isChecked!!
    }

    private fun toggleApplyRedactions() {
        applyRedactionsSwitch?.isChecked = !applyRedactionsSwitch?.isChecked!!
    }

    private fun toggleSecure() {
        secureSwitch?.isChecked = !secureSwitch?.isChecked!!
    }

    private fun onDownloadClicked() {
        runExport(ExportFlow.DOWNLOAD)
    }

    private fun onShareClicked() {
        runExport(ExportFlow.SHARE)
    }

    private fun onExportTapped() {
        startExport(false)
    }

    private fun onExtractTapped() {
        startExport(true)
    }

    /**
     * Always launches ExportActivity with the SHARE flow; for example, the source becomes
     * "export_extract_pages" when extracting under the default flow name.
     */
    fun startExport(extractPages: Boolean) {
        val flowName = (flowName +
          if (extractPages) "_extract_pages" else ""
        ).also { ExportFlow.SHARE.setSource(it) }

        // The analytics source is "extract_pages" or "export", independent of flowName.
        if (handleModifiers(if (extractPages) "extract_pages" else "export")) return

        activity?.let { host ->
            val intent = activity?.let {
                createIntent(
                    it,
                    ExportActivity::class.java,
                    "argExportFlow" to ExportFlow.SHARE.ordinal,
                    "argProject" to project.toJson(),
                    "text" to flowName,
                    "argNewPassword" to when {
                        // Same password precedence as in runExport.
                        setPasswordSwitch?.isChecked == true -> passwordField?.text?.toString()
                        removePasswordSwitch?.isChecked == true -> null
                        secureSwitch?.isChecked == true -> project.password
                        else -> null
                    },
                    "argSetPassword" to (removePasswordSwitch?.isChecked == true || setPasswordSwitch?.isChecked == true ||
                      secureSwitch?.isChecked == true),
                    "argSecure" to (secureSwitch?.isChecked == true),
                    "argFlattenAnnotations" to (flattenAnnotationsSwitch?.isChecked ?: false),
                    "argFlattenRedactions" to (applyRedactionsSwitch?.isChecked ?: false),
                    "argFlattenForms" to (submitFormsSwitch?.isChecked ?: false)
                )
            } ?: return

            // Extraction sends an empty page list and export sends the current selection; 9001 is
            // the request code the host receives with the result.
            host.startActivityForResult(
                intent.putIntegerArrayListExtra("item", if (extractPages) ArrayList<Int>() else ArrayList(pages)) ?: return,
                9001
            )
        }

        // Reached even when there is no activity, so the dialog closes without launching anything.
        dismiss()
    }

    //region Listeners
    fun onEventMainThread(event: CommandEvent) {
        when (event.key) {
            "cmdGotOpenedPdf" ->
                if (event.projectPayload == project && event.bits == hashCode()) {
                    event.projectPayload?.let { opened ->
                        val ctx = activity ?: return
                        // Loads the pages first; onProjectLoaded then receives the result, which
                        // may be null.
                        opened.loadPages(ctx) { project -> onProjectLoaded(project) }
                    }
                }
            "cmdNotifyProUnlocked" -> clearLockTexts()
        }
    }
    //endregion

    //region Project Loading

    private fun onProjectLoaded(project: Project?) {
        val p = project ?: return

        this.project = p

        // Fills pages only when the selection is empty and no explicit "item" list was given, so
        // an explicitly empty selection stays empty.
        if (pages.isEmpty() && arguments?.getIntegerArrayList("item") == null)
            pages = p.pages.indices.toList()

        extractButton?.isVisible = p.pageCount > 1
    }

    //endregion

    private fun CompoundButton?.hideView() {
        // Unchecks before hiding, so a hidden option can never be sent to an export.
        this?.isChecked = false
        (this?.parent as? View)?.hide()
    }

    private fun CompoundButton?.setAvailability(available: Boolean, savedInstanceState: Bundle? = null) {
        if (available) {
            (this?.parent as? View)?.visibility = View.VISIBLE

            if (savedInstanceState == null)
                this?.isChecked = true
        } else hideView()
    }

    /**
     * Removes the lock tint from the labels of the options that handleModifiers gates behind Pro.
     */
    private fun clearLockTexts() {
        removePasswordText?.disableAppearanceTint(null)
        setPasswordText?.disableAppearanceTint(null)
        secureText?.disableAppearanceTint(null)
        applyRedactionsText?.disableAppearanceTint(null)
    }
}
