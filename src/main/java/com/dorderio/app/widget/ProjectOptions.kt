/*
 * A dialog fragment lists the actions for one project, lets the user rename it, and passes the
 * chosen action on as a cmdExecuteAction command event. onCreate reads the project, an optional
 * restricted template, the restrictions JSON and the editor page from the arguments. createItems
 * filters Action values using those, and getItemViewType marks some rows as locked. A rename
 * starts when the name field loses focus and sends a PATCH while the progress view is shown. A row
 * clicked during that time is held in selectedAction and run when the response arrives; otherwise
 * the click posts its event at once.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.solrelix.dorderio.R
import com.dorderio.app.ApiUrls
import com.dorderio.app.Dorderio
import com.dorderio.core.util.logWarning
import com.dorderio.app.activity.main.ProjectSettingsActivity
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Project
import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.ApiResult
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.Format
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.canEditPdf
import com.dorderio.app.utilities.hasSchedulerAccess
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.hasFlag
import com.dorderio.app.utilities.isPro
import com.dorderio.app.utilities.isProPlusUser
import com.dorderio.app.utilities.isProofUnlocked
import com.dorderio.app.utilities.jsonObject
import com.dorderio.app.utilities.readProject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.toastError
import com.dorderio.app.utilities.isAlternativeServer
import com.dorderio.app.utilities.test.projects
import com.dorderio.core.base.dp
import com.dorderio.core.base.gson
import com.dorderio.core.base.hideKeyboard
import com.dorderio.core.fragment.RecyclerDialogFragment
import com.dorderio.core.util.IntentFactory
import com.dorderio.core.util.ViewIdDelegate
import com.dorderio.core.util.analyticsValue
import com.dorderio.core.util.changeVisibility
import com.dorderio.core.util.logException
import com.dorderio.core.util.onTextChanged
import com.dorderio.core.util.resetSelection
import com.dorderio.core.util.setTopPadding
import com.dorderio.core.util.stringValue
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toast
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * Rows use view type 0 for a normal option and ITEM_VIEW_LOCKED for a locked one, which gets its
 * own layout from getItemLayoutId.
 */
class ProjectOptions : RecyclerDialogFragment<Action>() {

    override val name = "Project Options"

    private val nameEditText: EditText?
            by ViewIdDelegate(this, R.id.etProjectName, true)

    override fun title(): String = project.title

    /**
     * Set in onCreate before any view or item code runs, falling back to a blank Project when the
     * arguments hold none.
     */
    private lateinit var project: Project
    private var restrictedTemplate: RestrictedTemplate? = null
    /**
     * Null only when no restrictions argument was passed and the project is a restricted template;
     * otherwise it is at least an empty object.
     */
    private var restrictions: JSONObject? = null
    /**
     * A value above 0 means the dialog was opened from the editor, and it is compared with the
     * restricted template's page count in createItems.
     */
    private var editorCurrentPage = 0

    private val nameLayout: TextInputLayout?
            by ViewIdDelegate(this, R.id.tilName, true)

    private val progressView: View?
            by ViewIdDelegate(this, R.id.progress, true)

    override val layoutId = R.layout.dialog_project_options

    override fun getItemLayoutId(viewType: Int): Int =
        if (viewType == ITEM_VIEW_LOCKED) R.layout.item_locked_option else super.getItemLayoutId(viewType)

    /**
     * The checks run in order and the first match returns ITEM_VIEW_LOCKED; an action that no
     * check matches gets 0 and uses the normal row layout.
     */
    override fun getItemViewType(position: Int): Int {
        val action = items[position]
        // Lazy so that isPro() and isProPlusUser run only if a feature check below actually needs
        // them.
        val proAccess = lazy { isPro() }
        val proPlusAccess = lazy { isProPlusUser }

        if (action == Action.SCHEDULE && !hasSchedulerAccess()) return ITEM_VIEW_LOCKED

        // The proof lock applies only to projects that are not imported, when proof is not
        // unlocked and the export settings set lock_proof, and only if the PDF print feature is
        // locked for this project's format.
        if (action == Action.ORDER_PRINT && !project.isImported() && !isProofUnlocked()) {
            val export = Dorderio.settings()?.optJSONObject("export")
            if (export != null && export.optBoolean("lock_proof") &&
                Format.PDF.isFeatureLocked(
                    project.formatName(), Format.PDF.printFeature(), true, proAccess, proPlusAccess
                )
            ) return ITEM_VIEW_LOCKED
        }

        if (action == Action.EDIT && project.isImported() && !canEditPdf()) return ITEM_VIEW_LOCKED

        if (action == Action.MERGE && !project.isImported() &&
            Format.PDF.isFeatureLocked(project.formatName(), Format.PDF.mergeFeature(), true, proAccess, proPlusAccess)
        ) return ITEM_VIEW_LOCKED

        // Download, share and convert share one export-lock test, and imported projects are never
        // locked by it.
        if ((action == Action.DOWNLOAD || action == Action.SHARE || action == Action.CONVERT) &&
            !project.isImported() && project.isExportLocked(proAccess, proPlusAccess)
        ) return ITEM_VIEW_LOCKED

        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        project = arguments?.readProject() ?: Project()
        // The template JSON is parsed once; on a duplicate-key syntax error it is parsed into a
        // generic object, re-serialized and parsed again as RestrictedTemplate. Any other failure
        // is logged and leaves the template null, while CancellationException is rethrown so
        // cancellation is not swallowed.
        restrictedTemplate = arguments?.let { args ->
            val type = object : TypeToken<RestrictedTemplate>() {}.type
            args.getString("argRestrictedTemplate")?.let { restrictedTemplateRaw ->
                try {
                    gson.fromJson<RestrictedTemplate>(restrictedTemplateRaw, type)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                        logWarning("Duplicate JSON key, falling back to remove duplicates and retry", e)

                        try {
                            gson.fromJson(restrictedTemplateRaw, object : TypeToken<Any>() {})?.let {
                                gson.fromJson<RestrictedTemplate>(it.toJsonString(), type)
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            ("Extra $type cannot be deserialized from $restrictedTemplateRaw").let {
                                logException(Exception(it, e))
                            }
                            null
                        }
                    } else {
                        ("Extra $type cannot be deserialized from $restrictedTemplateRaw").let {
                            logException(Exception(it, e))
                        }
                        null
                    }
                }
            }
        }
        // Example: with no argRestrictions, a restricted-template project gets null and any other
        // project gets an empty JSONObject.
        restrictions = arguments?.getString("argRestrictions")?.let(::JSONObject)
            ?: if (project.isRestrictedTemplate()) null else jsonObject()
        // getInt returns 0 for a missing key, so the fallback is used only when there are no
        // arguments at all.
        editorCurrentPage = arguments?.getInt("argEditorCurrentPage") ?: editorCurrentPage
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        projects.textField.projectName.set(nameEditText)

        recyclerView.setTopPadding(dp(8))

        // Projects that cannot be renamed show the plain title instead of the edit field, and no
        // rename listeners are attached.
        if (!project.canRename()) {
            titleView?.visibility = View.VISIBLE
            nameEditText?.visibility = View.GONE
            return
        }

        nameLayout?.counterMaxLength = 255

        // The character counter appears only once the text reaches the 255 limit, for example at
        // 255 characters but not at 254.
        nameEditText?.onTextChanged { text, _, _, _ ->
            nameLayout?.isCounterEnabled = text.length >= (nameLayout?.counterMaxLength ?: 0)
        }

        // The text is set before the focus listener is attached, so filling in the current title
        // cannot start a rename.
        nameEditText?.setText(title())
        nameEditText?.clearFocus()
        nameEditText?.resetSelection()

        nameEditText?.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val name = nameEditText?.stringValue()

                // A rename is sent only for a changed name of at most 255 characters, and only
                // while no earlier request is still showing progress, so two PATCH calls never
                // overlap.
                if (name != null && name.length <= (nameLayout?.counterMaxLength ?: 0) && name != project.title &&
                        progressView?.visibility != View.VISIBLE
                ) {
                    hideKeyboard(view)

                    progressView?.changeVisibility(View.VISIBLE)

                    val requestBody = jsonObject().put("name", name).toRequestBody()
                    // For example, company "c1" and design "d9" give the path
                    // brand/companies/c1/designs/d9.
                    val path = String.format("brand/companies/%1\$s/designs/%2\$s", companyId(), project.designId)

                    FirestarterK(
                        ApiUrls.baseUrl(),
                        path,
                        MethodType.PATCH,
                        requestBody,
                        isAlternativeServer()
                    ) { result: ApiResult<JSONObject> ->
                        if (result.status == 200) {
                            // The new title is stored and cached only on status 200.
                            project.title = name
                            activity.cacheProject(project)
                            toast(R.string.finished)
                        } else {
                            toastError()
                        }

                        progressView?.changeVisibility(View.GONE)

                        // Resetting the field to project.title puts the old name back when the
                        // request failed.
                        nameEditText?.setText(project.title)

                        // A row clicked while the request ran is handled now. Settings opens
                        // ProjectSettingsActivity with the serialized project, which already
                        // carries any new title; every other action posts the same event as
                        // onItemClick. In this path the dialog is always dismissed.
                        val selectedAction = selectedAction
                        if (selectedAction != null) {
                            if (selectedAction == Action.SETTINGS) {
                                val projectJson = project.serialize()

                                activity?.let { activity ->
                                    IntentFactory.create(
                                        activity,
                                        ProjectSettingsActivity::class.java,
                                        "argProject" to projectJson
                                    )
                                }?.let { startActivity(it) }
                            } else {
                                CommandEvent(
                                    "cmdExecuteAction",
                                    restrictions?.toString(),
                                    (arguments?.getLong("argCallbackId") ?: 0L).toInt(),
                                    obj = selectedAction
                                ).post()
                            }

                            dismiss()
                        }

                        // Cleared after every response, so a queued action runs at most once.
                        this@ProjectOptions.selectedAction = null
                    }
                }
            }
        }
    }

    /**
     * Holds a row clicked while a rename request is in progress; it is read and cleared in the
     * rename callback.
     */
    private var selectedAction: Action? = null

    /**
     * Rebuilding the list when Pro is unlocked recomputes the view types, so rows that were locked
     * can unlock.
     */
    fun onEventMainThread(event: CommandEvent) {
        if (event.command == "cmdNotifyProUnlocked") {
            refreshList()
        }
    }

    /**
     * Clearing focus can start a rename through the focus listener; when the progress view is then
     * visible, the click is queued instead of posted.
     */
    override fun onItemClick(v: View, position: Int) {
        val analyticsAction = items[position]

        Analytics.trackEvent("Project option clicked", mapOf("option" to analyticsAction.analyticsValue()))

        nameEditText?.clearFocus()

        if (progressView?.visibility == View.VISIBLE) {
            selectedAction = items[position]
        } else {
            CommandEvent(
                "cmdExecuteAction",
                restrictions?.toString(),
                (arguments?.getLong("argCallbackId") ?: 0L).toInt(),
                obj = analyticsAction
            ).post()

            // INVALIDATE_SESSION keeps the dialog open; every other action closes it after
            // posting.
            if (analyticsAction != Action.INVALIDATE_SESSION)
                dismiss()
        }
    }

    /**
     * Actions keep the order of Action.values(). Each one must pass the editor-visibility flag and
     * isAvailable, plus the extra change-template rule for restricted templates.
     */
    override fun createItems(): List<Action> {
        val list = ArrayList<Action>()
        for (action in Action.values()) {
            // Inside the editor the hiddenInEditor flag applies, and elsewhere
            // hiddenOutsideEditor.
            if (if (editorCurrentPage > 0) action.hiddenInEditor else action.hiddenOutsideEditor)
                continue
            if (!action.isAvailable(project, restrictions, editorCurrentPage > 0))
                continue

            // For a restricted template without a parsed template or without the page-order flag,
            // change template is kept only when adding pages is allowed and the editor page lies
            // beyond the template's pages. Example: a 3-page template keeps it on page 4 but drops
            // it on page 3, and a null template drops it.
            if (action == Action.CHANGE_TEMPLATE && project.isRestrictedTemplate() &&
                (restrictedTemplate == null || !restrictions.hasFlag("function_change_page_order"))
            ) {
                if (!restrictions.hasFlag("function_add_page")) continue
                if (editorCurrentPage <= (restrictedTemplate ?: continue).pages.size) continue
            }

            list.add(action)
        }
        return list
    }

    companion object {
        /**
         * View type returned by getItemViewType for options locked behind a plan or feature.
         */
        const val ITEM_VIEW_LOCKED = 1
    }
}
