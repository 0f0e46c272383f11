/*
 * Shows a screen of PDF tools in four sections: organizing PDFs, converting files to PDF,
 * converting PDFs to other formats, and PDF security. It keeps a tab bar in step with the list's
 * scroll position. Tapping an item checks the user's plan and storage permission. It then records
 * one pending choice (a format, a convert action or a security action) and opens a file picker.
 * The picker's answer comes back as a CommandEvent, which starts a conversion service or imports
 * the PDF for a security step. Service progress also arrives as events and is shown by setStatus.
 * The last status is stored under "prefsKeyConvertStatus" and restored in onResume.
 */
package com.dorderio.app.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.fragments.tour.PdfEditingEntryPoint
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.FileSource
import com.dorderio.app.model.FileStatus
import com.dorderio.app.utilities.pdfFolder
import java.io.File
import com.dorderio.app.model.ListItem
import com.dorderio.app.model.Project
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.model.saveProject
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.PdfMergeService
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.AppInfo
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.cancelAllNotifications
import com.dorderio.app.utilities.cancelNotification
import com.dorderio.app.utilities.cancelNotificationFor
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.exportPdf
import com.dorderio.app.utilities.hasBasicPlan
import com.dorderio.app.utilities.hasPdfSecurityAccess
import com.dorderio.app.utilities.hasPlusPlan
import com.dorderio.app.utilities.hasPremiumPlan
import com.dorderio.app.utilities.importPdf
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.app.utilities.pdfConversionEnabled
import com.dorderio.app.utilities.removeCachedFile
import com.dorderio.app.utilities.showPlanRequired
import com.dorderio.app.utilities.test.convert
import com.dorderio.app.utilities.toPdfConversionEnabled
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.withFilePermission
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.applyWindowInsets
import com.dorderio.core.base.defaultGson
import com.dorderio.core.base.dimenPx
import com.dorderio.core.base.formatRes
import com.dorderio.core.base.gson
import com.dorderio.core.base.px
import com.dorderio.core.base.pxF
import com.dorderio.core.base.recycler.SectionHeaderDecoration
import com.dorderio.core.base.removeKey
import com.dorderio.core.base.stringRes
import com.dorderio.core.fragment.OptionsScreenFragment
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.ImageProvider
import com.dorderio.core.util.ViewIdDelegate
import com.dorderio.core.util.afterLayout
import com.dorderio.core.util.anyDenied
import com.dorderio.core.util.args
import com.dorderio.core.util.dialogTitle
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.itemArg
import com.dorderio.core.util.launchSafe
import com.dorderio.core.util.logError
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.mimeType
import com.dorderio.core.util.requestId
import com.dorderio.core.util.requestPermissionsIfNeeded
import com.dorderio.core.util.setActionHint
import com.dorderio.core.util.setActionHintText
import com.dorderio.core.util.startActivity
import com.dorderio.core.util.startService
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toKey
import com.dorderio.core.util.toast
import com.dorderio.core.util.toastText
import com.dorderio.core.util.withArguments
import com.dorderio.core.util.withContextSafe
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.onesignal.OneSignal
import java.util.concurrent.CancellationException

/**
 * The class extends both OptionsScreenFragment and PdfEditingEntryPoint, so lifecycle and
 * permission callbacks name each super explicitly. It is also its own tab listener, which is
 * registered in setupViews and removed in onDestroyView.
 */
class ConvertFiles : OptionsScreenFragment<ListItem>(), PdfEditingEntryPoint, TabLayout.OnTabSelectedListener {
    /**
     * These views are bound as optional, so each can be null when the layout lacks the id, and
     * every use goes through a null check.
     */
    private val tabLayoutView: TabLayout? by ViewIdDelegate(this, R.id.tl, asOptional = true)

    private val progressBarView: ProgressBar? by ViewIdDelegate(this, R.id.progressBar, asOptional = true)

    private val progressContainer: View? by ViewIdDelegate(this, R.id.flProgress, asOptional = true)

    /**
     * The progress text, convert area and action button are shown and hidden together by
     * setStatus.
     */
    val progressTextView: TextView? by ViewIdDelegate(this, R.id.tvProgress, asOptional = true)

    val convertLayout: View? by ViewIdDelegate(this, R.id.llConvert, asOptional = true)

    val actionButton: ImageView? by ViewIdDelegate(this, R.id.bConvertAction, asOptional = true)

    /**
     * The following fields override PdfEditingEntryPoint. pendingPosition holds a list position
     * whose selection waited on a permission request. When resumeRetry is set, onResume selects
     * that position again and clears it.
     */
    override var pendingFormat: ConvertToPdfService.Format? = null
    override var pendingPosition: Int? = null
    override var resumeRetry = false
    override var pendingEdit = false
    override var refreshPending = false

    /**
     * This is the status last passed to setStatus. On "cmdFileDownloaded" it is compared by path
     * so that only the matching status is cleared.
     */
    private var currentStatus: FileStatus? = null

    /**
     * A loaded project and export format kept when exportPdf returns false. They are used and
     * cleared when the result for request 9001 arrives.
     */
    private var pendingProject: Project? = null
    private var pendingExportFormat: ExportFormat? = null
    /**
     * These record what the picker was opened for, so the picker's answer is routed by whichever
     * one is non-null. The requestFile methods set one and clear the rest.
     */
    private var pendingSecurityAction: SecurityAction? = null
    private var pendingConvertAction: PdfConvertService.Action? = null

    /**
     * These come from the "argAction" and item arguments in onCreate. onResume uses them once and
     * then nulls them.
     */
    private var startAction: PdfConvertService.Action? = null
    private var startUrl: String? = null

    // Set when the tab is changed because of scrolling, so that the list is not scrolled again
    private var ignoreTabSelection = false

    /**
     * A holder only for rows whose item has a description, chosen through
     * VIEW_TYPE_WITH_DESCRIPTION. Other rows use the base holder.
     */
    inner class ViewHolder(v: View) : BaseViewHolder(v) {
        private val descriptionView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.tvDescription) }
        val lockedLabelView: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.tvLocked) }
        private val lockedIconView: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.ivLocked) }

        override fun bind(position: Int, item: ListItem) {
            super.bind(position, item)

            val securityAction = item as? SecurityAction
            // The label and the icon cover opposite cases when there is no security access. A free
            // security action shows the label, and a paid one shows the icon. With access, or for
            // items that are not security actions, both stay hidden.
            lockedLabelView.isVisible = securityAction != null && securityAction.isFree && !hasPdfSecurityAccess()
            lockedIconView.isVisible = !(securityAction == null || securityAction.isFree || hasPdfSecurityAccess())

            // When descriptionRes is null the text view is left as it is. This holder is only
            // created for items whose descriptionRes is non-null.
            item.descriptionRes?.let { desc ->
                descriptionView.setText(desc)
            }
        }
    }

    override val screen = Screen.CONVERT
    override val source: String = "convert"
    override val hasOptionsMenu = true

    /**
     * The order of this list drives getSectionTitle, isSectionStart and both tab mappings.
     * Organize actions come first, then Format items, then PDF-to-other actions, then every
     * SecurityAction.
     */
    override fun fetchItems(): List<ListItem> = listOf(
        PdfConvertService.Action.MERGE_PDF,
        PdfConvertService.Action.SPLIT_PDF,
        PdfConvertService.Action.SHRINK_PDF,
        ConvertToPdfService.Format.DOC,
        ConvertToPdfService.Format.DOCX,
        ConvertToPdfService.Format.JPG,
        ConvertToPdfService.Format.AI,
        ConvertToPdfService.Format.PPT,
        ConvertToPdfService.Format.PPTX,
        PdfConvertService.Action.PDF_TO_JPG,
        PdfConvertService.Action.PDF_TO_PNG,
        PdfConvertService.Action.PDF_TO_DOC
    ) + SecurityAction.all()

    override val autoRefresh: Boolean get() = false

    /**
     * A row gets view type 1 only when its item has a description resource; otherwise it gets 0.
     */
    override fun getItemViewType(position: Int) =
        if (items[position].descriptionRes != null) VIEW_TYPE_WITH_DESCRIPTION else 0

    override fun createViewHolder(v: View, viewType: Int): BaseViewHolder =
        if (viewType == VIEW_TYPE_WITH_DESCRIPTION)
            ViewHolder(v)
        else
            super.createViewHolder(v, viewType)

    override fun getItemLayoutId(viewType: Int) =
        if (viewType == VIEW_TYPE_WITH_DESCRIPTION)
            R.layout.item_conversion_action_with_description
        else R.layout.item_conversion_action

    /**
     * The three organize actions share one title even though they are the same type as the
     * PDF-to-other actions. All other actions fall under "convert from PDF", Format items under
     * "convert to PDF", and SecurityAction items under "PDF security".
     */
    override fun getSectionTitle(position: Int): String {
        val item = items[position]
        return stringRes(
            if (item != PdfConvertService.Action.MERGE_PDF &&
                item != PdfConvertService.Action.SPLIT_PDF &&
                item != PdfConvertService.Action.SHRINK_PDF
            ) {
                when (item) {
                    is ConvertToPdfService.Format -> R.string.convert_to_pdf
                    is SecurityAction -> R.string.pdf_security
                    else -> R.string.convert_from_pdf
                }
            } else R.string.organize_pdf
        )
    }

    override fun getItemHeight(position: Int) = px(60)

    /**
     * A section starts where the item class changes. For example, SHRINK_PDF at index 2 and DOC at
     * index 3 differ in class, so index 3 starts the "convert to PDF" header. PDF_TO_JPG at index
     * 9 follows PPTX and starts a new section as well.
     */
    override fun isSectionStart(position: Int) =
        position == 0 || items[position].javaClass != items[position - 1].javaClass

    override fun getIcon(position: Int, item: ListItem): Int = 0

    override val fragment: ConvertFiles get() = this

    override val tabsView: TabLayout? get() = tabLayoutView

    override val folderId: Long? get() = null

    /**
     * Two columns on a small screen in portrait; three on large screens or in landscape.
     */
    override val spanCount: Int get() = if (!isLargeScreen() && !isLandscape) 2 else 3

    override val layoutId: Int get() = R.layout.fragment_convert_files

    override fun onCreate(savedInstanceState: Bundle?) {
        super<OptionsScreenFragment>.onCreate(savedInstanceState)
        super<PdfEditingEntryPoint>.onCreate(savedInstanceState)

        // The arguments are read once and their keys are removed afterwards. Fragment arguments
        // are kept across recreation, so without the removal the start action would run again.
        // valueOf throws if the stored name matches no Action.
        val args = args
        if (args.containsKey("argAction")) {
            startAction = PdfConvertService.Action.valueOf(args.getString("argAction")!!)
            startUrl = itemArg
            args.remove("argAction")
            args.remove("item")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<OptionsScreenFragment>.onSaveInstanceState(outState)
        super<PdfEditingEntryPoint>.onSaveInstanceState(outState)
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)

        // The bottom padding adds the bottom navigation height only when the host is a
        // DrawerActivity, so the last rows are not hidden behind that bar.
        recyclerView.setPadding(
            px(10),
            pxF(4f).toInt(),
            pxF(10f).toInt(),
            pxF(4f).toInt() + if (activity is DrawerActivity) dimenPx(R.dimen.bottom_navigation_height) else 0
        )
        recyclerView.applyWindowInsets()
        // Section headers are drawn as an item decoration, using getSectionTitle and
        // isSectionStart.
        recyclerView.addItemDecoration(SectionHeaderDecoration(this, textSize = 18f, spacing = pxF(16f)))

        tabLayoutView?.apply {
            addOnTabSelectedListener(this@ConvertFiles)
            // Tabs 1 and 2 get generated labels with "…" on one side, such as "… to PDF" and "PDF
            // to …". The other tab labels come from the layout.
            getTabAt(1)?.text = formatRes(R.string.s1_to_s2_conversion, "…", "PDF")
            getTabAt(2)?.text = formatRes(R.string.s1_to_s2_conversion, "PDF", "…")
            // With no security actions the fourth tab is removed, so tab index 3 no longer exists.
            if (SecurityAction.all().isEmpty()) {
                removeTabAt(3)
            }
        }
    }

    override fun onRecyclerReady() {
        super.onRecyclerReady()

        // The listener selects the tab of the section in view, both while the user drags and when
        // scrolling settles or stops.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Selects the tab of the section that is currently scrolled into view
            fun updateSelectedTab() {
                val tabs = tabLayoutView ?: return
                // When the last visible data row is the final item, tab 3 is picked even if the
                // first visible row belongs to an earlier section. A short last section may never
                // reach the top of the list. Otherwise the tab follows the first visible item's
                // type.
                val tabPosition = if (dataPosition(lastVisibleItemPosition()) < items.lastIndex) {
                    val item = items.getOrNull(dataPosition(firstVisibleItemPosition()))
                    when {
                        item == PdfConvertService.Action.MERGE_PDF ||
                                item == PdfConvertService.Action.SPLIT_PDF ||
                                item == PdfConvertService.Action.SHRINK_PDF -> 0
                        item is ConvertToPdfService.Format -> 1
                        // This must come after the organize check, because MERGE, SPLIT and SHRINK
                        // are also of type PdfConvertService.Action.
                        item is PdfConvertService.Action -> 2
                        item is SecurityAction -> 3
                        else -> -1
                    }
                } else 3

                if (tabPosition != tabs.selectedTabPosition) {
                    // Setting the flag makes the onTabSelected call caused by selectTab return
                    // without scrolling the list back to the section start.
                    ignoreTabSelection = true
                    tabs.selectTab(tabs.getTabAt(tabPosition))
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    updateSelectedTab()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    updateSelectedTab()
                }
            }
        })
    }

    override fun onDestroyView() {
        // The listener is removed before the view goes away so the old TabLayout no longer calls
        // into this fragment.
        tabLayoutView?.removeOnTabSelectedListener(this)
        super.onDestroyView()
    }

    override fun onResume() {
        // The stored status is read before super.onResume, so the progress area is filled when the
        // screen becomes visible. A missing value or "{}" means there is no status.
        val prefs = userPrefs
        val savedStatus: FileStatus? = try {
            val json = prefs.getString("prefsKeyConvertStatus", null)
            if (json != null && json != "{}") {
                val type = object : TypeToken<FileStatus>() {}.type
                try {
                    gson.fromJson<FileStatus>(json, type)
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    val message = t.message
                    // On a duplicate-key error, the JSON is first parsed into a Gson JsonObject,
                    // which keeps one value per key. That tree is written back out and read as a
                    // FileStatus with defaultGson. Any other failure is logged and gives null.
                    if (t is JsonSyntaxException && message != null && message.contains("duplicate key")) {
                        logWarning(Exception("Duplicate JSON key, falling back to remove duplicates and retry", t))
                        try {
                            gson.fromJson(json, object : TypeToken<JsonObject>() {})?.let {
                                defaultGson.fromJson<FileStatus>(it.toJsonString(), type)
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (t2: Throwable) {
                            logError(Exception("$type cannot be deserialized from $json", t2))
                            null
                        }
                    } else {
                        logError(Exception("$type cannot be deserialized from $json", t))
                        null
                    }
                }
            } else null
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            logThrowable(Log.ERROR, t)
            null
        }

        // Null here hides the progress area and dismisses any snackbar.
        setStatus(savedStatus)

        super.onResume()

        // The retry only runs when resumeRetry was set. The flag is then reset whether or not a
        // position was pending.
        if (resumeRetry)
            pendingPosition?.let {
                selectItem(it)
                pendingPosition = null
            }

        resumeRetry = false

        // With a URL the start action runs directly on that PDF. With only an action, a file
        // picker is opened for it. Both fields are nulled afterwards so this happens only once.
        startUrl?.let { url ->
            startAction?.execute(url)
        } ?: startAction?.let {
            requestFileForConversion(it)
        }

        startAction = null
        startUrl = null

        activity?.setTitle(R.string.convert_files)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // For request 99 with RESULT_OK, a picked image is converted to PDF. A transparent image
        // becomes PNG and any other becomes JPG, and the format's ordinal goes to
        // ConvertToPdfService.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            val activity = activity ?: return
            ImageProvider.readResult(data, activity, R.string.loading) { selection ->
                if (selection != null) {
                    val format = if (selection.transparent)
                        ConvertToPdfService.Format.PNG
                    else
                        ConvertToPdfService.Format.JPG

                    // The push notification prompt is shown for basic formats, or whenever to-PDF
                    // conversion is turned off.
                    if (format.isBasic || !toPdfConversionEnabled())
                        OneSignal.promptForPushNotifications()

                    startService<ConvertToPdfService>(
                        "index" to format.ordinal,
                        data = selection.uri
                    )
                } else {
                    toast(R.string.please_use_another_app_as_the_source)
                }
            }
        }
    }

    /**
     * Shows the given status in the progress area and binds the action button to it.
     */
    fun setStatus(
        status: FileStatus?,
        event: String? = status?.event,
        showDialogs: Boolean = false
    ) {
        // currentStatus is stored before the toolbar update, so the toolbar sees the new status.
        currentStatus = status

        toolbarActivity?.updateToolbar()

        val visibility = if (status != null) View.VISIBLE else View.GONE

        progressContainer?.let {
            // The container is 4px tall while a status is shown and 1px otherwise.
            it.layoutParams?.height = if (status != null) px(4) else 1
        }

        progressContainer?.visibility = visibility

        progressContainer?.requestLayout()

        progressBarView?.visibility = visibility
        progressBarView?.progress = status?.progress ?: 0
        progressBarView?.isIndeterminate = status != null && status.indeterminate

        progressTextView?.text = status?.message
        progressTextView?.visibility = visibility

        convertLayout?.visibility = visibility

        // INVISIBLE rather than GONE keeps the button's space, so the progress text does not shift
        // when the action appears.
        actionButton?.visibility = if (status?.action != null) View.VISIBLE else View.INVISIBLE

        // A finished conversion or download without any follow-up action clears itself: its
        // notifications are cancelled, the stored status is removed and the area is hidden. This
        // call then continues with the original status. It may refresh the PDF list and then
        // returns at the action check, because the action is null.
        if (status?.action == null && (event == "cmdPdfConvertSuccess" || event == "cmdFileDownloaded") && status?.indeterminate != true) {
            status?.cancelNotifications()
            userPrefs.removeKey("prefsKeyConvertStatus")
            setStatus(null)
        }

        // Each click first cancels the status notifications and then runs the block on the
        // activity. A View keeps one click listener, so a later call on the same button replaces
        // an earlier one.
        fun onActionClick(view: View? = actionButton, onClick: Activity.() -> Unit) = view?.setOnClickListener {
            status?.cancelNotifications()
            activity?.onClick()
        }

        if (status == null) {
            // The fragment's own snackbar is dismissed if there is one; otherwise the activity's
            // snackbar is.
            val fragmentSnackbar = snackbar?.get()
            if (fragmentSnackbar != null)
                fragmentSnackbar.dismiss()
            else
                toolbarActivity?.snackbar?.get()?.dismiss()
            return
        }

        // The PDF list is refreshed before the action check, so statuses without an action still
        // trigger it.
        if (status.refreshPdfs)
            refreshPdfList()

        val action = status.action ?: return

        convert.button.execute.set(actionButton, action.name)

        actionButton?.let { button ->
            val resId = when (action) {
                FileAction.CANCEL -> {
                    onActionClick {
                        cancelAllNotifications<PdfConvertService>()
                        cancelAllNotifications<ConvertToPdfService>()
                    }
                    R.drawable.ic_close_24dp
                }
                FileAction.RETRY -> {
                    // Whether a saved key exists for this path decides the retry service. With no
                    // key the file is retried through ConvertToPdfService; otherwise through
                    // PdfConvertService. In both cases processName is read as that service's enum
                    // name.
                    val toPdf = !userPrefs.contains("prefsKeyPdfConversionForPath_" + status.path)
                    onActionClick {
                        val processName = status.processName ?: return@onActionClick
                        if (toPdf)
                            startService<ConvertToPdfService>(
                                "index" to ConvertToPdfService.Format.valueOf(processName).ordinal,
                                "item" to status.path
                            )
                        else
                            startService<PdfConvertService>(
                                "index" to PdfConvertService.Action.valueOf(processName).ordinal,
                                "item" to status.path
                            )
                    }
                    button.setActionHint(R.string.retry)
                    R.drawable.ic_refresh_24dp
                }
                FileAction.UPGRADE, FileAction.UPGRADE_PROCESSING -> {
                    onActionClick {
                        openUpgrade(if (action == FileAction.UPGRADE_PROCESSING) "Convert faster" else "Convert bigger files")
                    }

                    // Only plain UPGRADE opens the upgrade screen by itself, and only when dialogs
                    // are allowed and the toolbar activity is running. UPGRADE_PROCESSING just
                    // shows the button.
                    if (showDialogs && status.action == FileAction.UPGRADE && toolbarActivity?.running == true)
                        button.callOnClick()

                    button.setActionHint(
                        if (action == FileAction.UPGRADE_PROCESSING)
                            R.string.upgrade_for_faster_processing
                        else
                            R.string.upgrade
                    )
                    R.drawable.ic_trending_up_24dp
                }
                FileAction.ENTER_PASSWORD, FileAction.REENTER_PASSWORD -> {
                    onActionClick {
                        startActivity<PdfPasswordActivity>("item" to status.path, "index" to action.ordinal)
                    }

                    // Password prompts open by themselves under the same conditions, so a
                    // protected PDF asks for its password without a tap.
                    if (showDialogs && toolbarActivity?.running == true)
                        button.callOnClick()

                    button.setActionHint(R.string.enter_password)
                    R.drawable.ic_lock_24dp
                }
                FileAction.UPLOAD_OTHER, FileAction.UPLOAD_AGAIN -> {
                    // The file is reset to a fresh project. Its cached copy is removed, the
                    // project is saved, the stored status is cleared and the area is hidden.
                    onActionClick {
                        val project = Project.forFile(status.path)
                        removeCachedFile(status.path)
                        saveProject(project)
                        userPrefs.removeKey("prefsKeyConvertStatus")
                        setStatus(null, showDialogs = true)
                    }

                    button.setActionHint(R.string.upload_other_pdf)
                    R.drawable.ic_close_24dp
                }
                FileAction.CONTACT -> {
                    onActionClick {
                        // The support request's reason depends on whether the status message
                        // contains a particular form-designer name.
                        contactSupport { json ->
                            json.put(
                                "reason",
                                if (status.message.contains("Adobe LiveCycle Forms Designer")) "unsupported_xfa_pdf"
                                else "android_error"
                            )
                        }
                    }

                    button.setActionHintText(formatRes(R.string.contact_s, AppInfo.supportName))
                    R.drawable.ic_feedback_24dp
                }
                // The PDF tool actions only set an icon and hint here. Their click handling is
                // attached further down, through forFileAction.
                FileAction.SPLIT_PDF -> {
                    button.setActionHint(R.string.split_pdf)
                    R.drawable.ic_call_split_24dp
                }
                FileAction.MERGE_PDF -> {
                    button.setActionHint(R.string.merge_pdfs)
                    R.drawable.ic_call_merge_24dp
                }
                FileAction.SHRINK_PDF -> {
                    button.setActionHint(R.string.compress_pdf)
                    R.drawable.ic_shrink_file_24dp
                }
                FileAction.PDF_TO_JPG -> {
                    button.setActionHintText(formatRes(R.string.convert_s1_to_s2, "PDF", "JPG"))
                    R.drawable.ic_photo_library_24dp
                }
                FileAction.PDF_TO_PNG -> {
                    button.setActionHintText(formatRes(R.string.convert_s1_to_s2, "PDF", "PNG"))
                    R.drawable.ic_photo_library_24dp
                }
                FileAction.PDF_TO_DOC -> {
                    button.setActionHintText(formatRes(R.string.convert_s1_to_s2, "PDF", "DOC"))
                    R.drawable.ic_insert_drive_file_24dp
                }
                else -> 0
            }

            button.setImageResource(resId)
        }

        // For actions that map to a PdfConvertService.Action, this listener replaces any set
        // above, and a tap runs ConvertFilesStatusOne in the fragment's lifecycle scope.
        PdfConvertService.Action.forFileAction(action)?.let { convertAction ->
            onActionClick {
                // onActionClick has cancelled the status notifications already.
                this@ConvertFiles.lifecycleScope.launchSafe {
                    ConvertFilesStatusOne(this@ConvertFiles, status, convertAction).run()
                }
            }

            // After a completed conversion event, and once the toolbar activity is running,
            // ConvertFilesStatusTwo runs with that activity. This only happens when dialogs are
            // allowed.
            if (showDialogs && event == "cmdPdfConvertSuccess" && !status.indeterminate) {
                toolbarActivity?.run {
                    doWhenRunning {
                        lifecycleScope.launchSafe {
                            ConvertFilesStatusTwo(this@ConvertFiles, status, this@run, convertAction).run()
                        }
                    }
                }
            }
        }
    }

    private fun FileStatus.cancelNotifications() {
        // A notificationId of 0 means there is nothing to cancel. Otherwise the same id is
        // cancelled for all four services, since the status does not record which service posted
        // it.
        if (notificationId != 0) {
            activity?.let { activity ->
                activity.cancelNotification<PdfExportService>(notificationId)
                activity.cancelNotification<PdfConvertService>(notificationId)
                activity.cancelNotification<PdfMergeService>(notificationId)
                activity.cancelNotification<ConvertToPdfService>(notificationId)
            }
        }
    }

    /**
     * Loads the PDF at the given URL and runs this action on it once the list is laid out.
     */
    fun PdfConvertService.Action.execute(url: String) {
        // The PDF is loaded off the main thread. Processing starts only if a project came back and
        // the fragment is still alive, and only after the list's next layout.
        lifecycleScope.launchSafe {
            val project = getRawPdf(url)
            if (project != null && isAlive) {
                recyclerView.afterLayout(this@ConvertFiles) {
                    // Any notification for this URL is cancelled before processing, so it does not
                    // linger next to the new status.
                    activity?.cancelNotificationFor<PdfConvertService>(url)
                    process(project)
                }
            }
        }
    }

    /**
     * The result is null when there is no activity. Otherwise the pages load asynchronously and
     * the callback does the work only while the fragment is alive.
     */
    private fun PdfConvertService.Action.process(project: Project): Unit? = activity?.let { activity ->
        project.loadPages(activity) { loaded ->
            if (isAlive) {
                // The stored status is cleared before the null check, so the progress area goes
                // away even when loading fails.
                userPrefs.removeKey("prefsKeyConvertStatus")
                setStatus(null, showDialogs = true)
                if (loaded == null) return@loadPages

                val format = exportFormat
                if (format != null) {
                    // SPLIT_PDF needs at least two pages. A one-page PDF only gets a toast and is
                    // not exported.
                    if (this == PdfConvertService.Action.SPLIT_PDF && loaded.pages.size < 2)
                        toast(R.string.pdf_has_only_one_page_and_cannot_be_split)
                    else if (!exportPdf(loaded, format, source)) {
                        pendingProject = loaded
                        pendingExportFormat = format
                    }
                } else {
                    // Among actions without an export format, only MERGE_PDF is handled, by
                    // opening the user's PDF list. Any other such action throws.
                    if (this != PdfConvertService.Action.MERGE_PDF) throw IllegalStateException()
                    openUserPdfs(loaded)
                }
            }
        }
    }

    private suspend fun getRawPdf(url: String): Project? = withContextSafe(ioDispatcher) {
        // Any string starting with "http", including https, is loaded as a URL; anything else is
        // treated as a file path. This runs on the IO dispatcher.
        if (url.startsWith("http")) Project.fromUrl(url) else Project.forFile(url)
    }

    /**
     * Opens the list of the user's PDFs with this action preselected.
     */
    fun ListItem.openUserPdfs(project: Project?) {
        // The project is serialized into "argProject", or null when there is none. The receiver's
        // type picks the argument key that carries its ordinal. A ListItem of another type adds no
        // action argument. The screen replaces the container and is added to the back stack.
        toolbarActivity?.let { activity ->
            val screen = Screen.USER_PDFS.create()
            screen.withArguments("argProject" to project?.serialize())
            when (this) {
                is ConvertToPdfService.Format -> screen.args.putInt("argConvertToPdfAction", ordinal)
                is PdfConvertService.Action -> screen.args.putInt("argPdfConvertAction", ordinal)
                is SecurityAction -> screen.args.putInt("argPdfSecurityAction", ordinal)
            }
            activity.replaceScreen(screen, R.id.container, addToBackStack = true)
        }
    }

    override fun onItemClick(v: View, position: Int) {
        selectItem(position)
    }

    fun selectItem(position: Int) {
        // getOrNull makes an out-of-range position do nothing, because it gives null.
        when (val item = items.getOrNull(position)) {
            is PdfConvertService.Action -> {
                // && binds tighter than ||, so premium unlocks every action, while basic or plus
                // plans unlock only basic actions. For example, a non-basic action on a plus plan
                // goes to showPlanRequired.
                if (item.isBasic && (hasBasicPlan() || hasPlusPlan()) || hasPremiumPlan()) {
                    // 5002 is the code handled in onRequestPermissionsResult. If permission is not
                    // yet granted, the position is kept so the tap can be retried later.
                    if (requestPermissionsIfNeeded(
                            5002,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                        requestFileForConversion(item)
                    else
                        pendingPosition = position
                } else {
                    showPlanRequired()
                }
            }
            is ConvertToPdfService.Format -> {
                // The other pending choices are cleared before the format path, so the picker's
                // answer is not routed to an older convert or security action.
                pendingSecurityAction = null
                pendingConvertAction = null
                checkFormatAccess(position, item) {
                    startConversion(item, openPicker = true)
                }
            }
            is SecurityAction -> {
                // For paid actions without security access, the action is remembered only on a
                // premium or plus plan. "cmdNotifyProUnlocked" then selects it again. The upgrade
                // screen opens either way.
                if (!item.isFree && !hasPdfSecurityAccess()) {
                    if (hasPremiumPlan() || hasPlusPlan())
                        pendingSecurityAction = item
                    activity.openUpgrade("PDF security " + item.displayName)
                } else if (!item.isFree && !hasPremiumPlan() && !hasPlusPlan()) {
                    showPlanRequired()
                } else if (requestPermissionsIfNeeded(
                        5002,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    requestFileForSecurity(item)
                } else {
                    pendingPosition = position
                }
            }
            null -> {}
            else -> throw IllegalStateException("Unsupported item type " + item.javaClass.name)
        }
    }

    fun requestFileForSecurity(action: SecurityAction) {
        // Only the security action is left set, so "cmdFileSelected" routes the picked file to
        // importPdf and applySecurity.
        pendingFormat = null
        pendingSecurityAction = action
        pendingConvertAction = null
        pendingEdit = false
        Analytics.track("Request file for", mapOf("action" to action.toKey()))
        toolbarActivity?.withFilePermission {
            toolbarActivity?.let { activity ->
                val picker = DialogScreen.FILE_PICKER.create()
                picker.withArguments("argPdfConvertAction" to action.ordinal)
                picker.mimeType = "application/pdf"
                picker.dialogTitle = stringRes(action.titleRes)
                // The picker's requestId is this fragment's hashCode. File events are accepted
                // only when their id matches it.
                picker.requestId = hashCode()
                activity.showDialog(picker)
            }
        }
    }

    fun requestFileForConversion(action: PdfConvertService.Action) {
        // Only the convert action is left set, so the picked files go to PdfConvertService or the
        // merge flow.
        pendingFormat = null
        pendingSecurityAction = null
        pendingConvertAction = action
        pendingEdit = false
        Analytics.track("Request file for", mapOf("action" to action.toKey()))
        toolbarActivity?.withFilePermission {
            toolbarActivity?.let { activity ->
                val picker = DialogScreen.FILE_PICKER.create()
                picker.withArguments(
                    "argPdfConvertAction" to action.ordinal,
                    "argMultiSelect" to (action == PdfConvertService.Action.MERGE_PDF)
                )
                picker.mimeType = "application/pdf"
                picker.dialogTitle = action.title
                picker.requestId = hashCode()
                // For merging while PDF conversion is enabled, images are accepted as well,
                // through the standard extra MIME types key.
                if (action == PdfConvertService.Action.MERGE_PDF && pdfConversionEnabled()) {
                    picker.args.putStringArray("android.intent.extra.MIME_TYPES", arrayOf("image/*"))
                }
                activity.showDialog(picker)
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A selection made by the scroll listener only clears the flag, so the list is not
        // scrolled back.
        if (ignoreTabSelection) {
            ignoreTabSelection = false

            return
        }

        // Instead of selecting based on position, select based on type
        val destinationPosition = when (tab?.position ?: -1) {
            0 -> 0
            1 -> items.indexOfFirst { it is ConvertToPdfService.Format }
            2 -> items.indexOfFirst { (it as? PdfConvertService.Action)?.name?.startsWith("PDF") == true }
            3 -> items.indexOfFirst { it is SecurityAction }
            else -> -1
        }

        if (destinationPosition > -1) {
            // The data index is converted to an adapter position before scrolling, and the row is
            // aligned to the top with offset 0.
            scrollToPositionWithOffset(adapterPosition(destinationPosition), 0)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // no-op
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        // A leftover flag is cleared so the next real tap on a tab is not swallowed.
        ignoreTabSelection = false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super<OptionsScreenFragment>.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // For request 9001, the kept export runs if every permission was granted. Otherwise a
        // toast explains why. The kept project and format are cleared in both cases.
        if (requestCode == 9001) {
            val project = pendingProject ?: return

            if (grantResults.anyDenied())
                toastText(formatRes(R.string.s_need_access_to_your_downloads_folder_to_save_your_file, AppInfo.appName))
            else
                pendingExportFormat?.let { exportFormat ->
                    exportPdf(project, exportFormat, source)
                }

            pendingProject = null
            pendingExportFormat = null
        } else {
            // For request 5002, a pending security action with a loaded project is applied
            // directly. All other results go to PdfEditingEntryPoint.
            if (requestCode == 5002) {
                val securityAction = pendingSecurityAction
                val project = pendingProject
                if (securityAction != null && project != null) {
                    applySecurity(securityAction, project)
                    return
                }
            }
            super<PdfEditingEntryPoint>.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onEventMainThread(event: CommandEvent) {
        when (event.command) {
            "cmdFileDownloaded" -> {
                // The path comes from the event's FileStatus, or from event.item when the data is
                // not a FileStatus. Only a matching current status is cleared, and the entry point
                // still gets the event.
                val eventPath = (event.data as? FileStatus)?.path ?: event.item
                if (currentStatus?.path == eventPath)
                    setStatus(null, event.command, true)
                super<PdfEditingEntryPoint>.onEventMainThread(event)
            }
            "cmdNotifyProUnlocked" -> {
                // The remembered security action is selected again after an upgrade. indexOf gives
                // -1 when it is missing, which selectItem ignores. The list is then refreshed so
                // lock views are bound again.
                pendingSecurityAction?.let {
                    selectItem(items.indexOf(it))
                }

                refreshList()
            }
            "cmdExecuteAction" -> if (event.id == hashCode() && event.data == FileSource.MY_PDFS) {
                if (pendingConvertAction == PdfConvertService.Action.MERGE_PDF)
                    Cache.pdfsToMerge.clear()

                val item: ListItem? = pendingConvertAction ?: pendingSecurityAction
                item?.openUserPdfs(null)
            }
            "cmdEmailValidated" -> if (event.id != 0) {
                // The event id is used as a view id, and clicking that view resumes what was
                // waiting for the email check.
                view?.findViewById<View>(event.id as? Int ?: 0)?.callOnClick()
            }
            "cmdFileSelected" -> if (event.id == hashCode()) {
                val uri = event.data as Uri

                // A pending format takes priority. If its service starts, the event is done; if
                // startService returns null, the convert action and then the security action are
                // tried.
                pendingFormat?.let { format ->
                    if (format.isBasic || !toPdfConversionEnabled())
                        OneSignal.promptForPushNotifications()

                    if (startService<ConvertToPdfService>("index" to format.ordinal, data = uri) != null)
                        return
                }

                val started = pendingConvertAction?.let { action ->
                    if (action.isBasic || !pdfConversionEnabled() || action == PdfConvertService.Action.SPLIT_PDF
                        || action == PdfConvertService.Action.MERGE_PDF
                    )
                        OneSignal.promptForPushNotifications()

                    startService<PdfConvertService>("index" to action.ordinal, data = uri)
                }

                // The security path runs only when no convert service was started. Remove actions
                // import the PDF without a password check.
                if (started == null) {
                    val securityAction = pendingSecurityAction
                    if (securityAction != null) {
                        toolbarActivity?.importPdf(
                            uri,
                            source,
                            securityAction.displayName,
                            checkPassword = !securityAction.isRemoveAction
                        ) { project ->
                            applySecurity(securityAction, project)
                        }
                    }
                }
            }
            "cmdFilesSelected" -> if (event.id == hashCode()) {
                lifecycleScope.launchSafe {
                    // Picked PDFs to merge are copied into the app first, then merged together.
                    if (pendingConvertAction == PdfConvertService.Action.MERGE_PDF)
                        return@launchSafe ConvertFilesMergeEvent(event, this@ConvertFiles).run()

                    @Suppress("UNCHECKED_CAST")
                    val uris = event.data as List<Uri>

                    pendingConvertAction?.let { action ->
                        uris.forEach { uri ->
                            startService<PdfConvertService>("index" to action.ordinal, data = uri)
                        }
                    }
                }
            }
            "cmdPdfConvertProgress", "cmdExportProgress", "cmdExportSuccess", "cmdFileDownloadProgress",
            "cmdPdfMergeFail", "cmdPdfConvertSuccess", "cmdFileDownloadFail", "cmdPdfMergeProgress",
            "cmdExportFail", "cmdPdfMergeSuccess", "cmdPdfConvertFail" -> {
                // A failure event without a status only shows a toast, unless notify is false, and
                // then falls through to hide the status area.
                val status = event.data as FileStatus?
                val downloadOrMergeOrExportFailed = event.command == "cmdFileDownloadFail" ||
                        event.command == "cmdPdfMergeFail" || event.command == "cmdExportFail"

                if (status == null && event.command.endsWith("Fail")) {
                    if (event.notify != false)
                        toast(R.string.request_cancelled)
                } else if (downloadOrMergeOrExportFailed && status?.action == FileAction.CONTACT) {
                    val fragmentSnackbar = snackbar?.get()
                    if (fragmentSnackbar != null)
                        fragmentSnackbar.dismiss()
                    else
                        toolbarActivity?.snackbar?.get()?.dismiss()
                } else if (downloadOrMergeOrExportFailed && status?.action != FileAction.UPLOAD_AGAIN) {
                    super<PdfEditingEntryPoint>.onEventMainThread(event)
                    return
                }

                // showDialogs is true for service events, so upgrade and password prompts may open
                // by themselves.
                setStatus(
                    status,
                    event = event.command,
                    showDialogs = true
                )
            }
            else -> super<PdfEditingEntryPoint>.onEventMainThread(event)
        }
    }

    /** The PDF project of the file at [path] (a path or URL), or null when it can't be read. */
    suspend fun findProject(path: String): Project? = getRawPdf(path)

    /** Runs [action] on [project]'s PDF, as picking the action for it does. */
    fun openProjectForAction(action: PdfConvertService.Action, project: Project) {
        // This goes through process, so the stored status is cleared and the same split and export
        // rules apply.
        action.process(project)
    }

    /** Where picked files are copied to be merged: the app's "pdfs" folder. */
    val folder: File? get() = context?.let { pdfFolder(it) }

    /** The name that a merged PDF gets; without one it is named after its first file. */
    var documentName: String? = null

    /** Shows [status]; with [refresh], the list is loaded anew as well. */
    fun setStatus(status: FileStatus?, refresh: Boolean) {
        setStatus(status)
        // The list refresh comes after the status is shown, so new rows are bound while the
        // progress area is already up to date.
        if (refresh) refreshList()
    }

    /** Takes the notifications of [status] away. */
    fun cancelNotificationsFor(status: FileStatus) = status.cancelNotifications()

    companion object {
        // View type 0 is the plain row, and 1 is the row with a description, which uses ViewHolder
        // and its own layout.
        const val VIEW_TYPE_WITH_DESCRIPTION = 1
    }
}
