package com.dorderio.app.activity.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.ApiUrls
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.Media
import com.dorderio.app.model.MediaElement
import com.dorderio.app.model.Size
import com.dorderio.app.network.EditorUploader
import com.dorderio.app.network.Format
import androidx.core.app.NotificationCompat
import com.dorderio.core.util.ensureNotificationChannel
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.isVideoEditingAvailable
import com.dorderio.app.utilities.obtainLicense
import com.dorderio.core.util.ActivityHolder
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.withArguments
import com.dorderio.app.Screen
import com.dorderio.app.model.CanvasElement
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Page
import com.dorderio.app.model.Project
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.fetchProject as fetchDesign
import com.dorderio.app.utilities.parseProject
import com.dorderio.core.base.gson
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.doAsync
import com.dorderio.app.utilities.Logger
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.downloadFolder
import com.dorderio.core.util.reportException
import com.dorderio.core.util.iToastRes
import com.solrelix.dorderio.R
import dagger.hilt.android.AndroidEntryPoint
import de.greenrobot.event.EventBus
import java.lang.ref.WeakReference
import java.util.LinkedList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The design editor: shows the pages of the project that "argProjectId"/"argProject" name in the
 * editor's web page, hears the page's events through [EditorJsBridge] (each listener subscribed to
 * its event on [editorEventListener]) and sends it the user's commands.
 */
@AndroidEntryPoint(EditorActivity::class)
class DesignEditorActivity : Hilt_DesignEditorActivity(), com.dorderio.core.base.recycler.ItemCells {

    /** What runs once the page reports it saved. */
    enum class ActionOnSave { DOWNLOAD, PRINT, DEFER_EVENT, CHECK_PROOF, EXPORT, PAGES, EXIT, REOPEN, RESIZE }

    enum class Alignment { LEFT, CENTER, RIGHT, TOP, MIDDLE, BOTTOM }

    enum class AlignRelativeTo { PAGE, SELECTION }

    val editorEventListener = EditorEventListener()

    /** Set when the page reports a design added to the project, until the project is read again. */
    val pageAdded = kotlin.jvm.internal.Ref.BooleanRef()

    private val readyActions = mutableListOf<() -> Unit>()

    val jsBridge = EditorJsBridge(editorEventListener)

    var project: Project? = null
    var projectId: String? = null
    var designId: String? = null

    /** The page shown, 1-based. */
    var currentPage = 1
    val pageCount: Int get() = project?.pages?.size ?: -1

    var onEditorLoadedJs: String? = null
    var onPageChangedJs: String? = null

    var editing = false
    var isEditorReady = false
    var isForceEditorLoad = false
    var isRestoring = false
    var isRedoing = false
    var isLoading = false
    var isDeferredEvent = false
    var applyingVersion = false
    var deferActions = false
    var isViewing = true
    var isExporting = false
    var printReview = false
    var canRefresh = false
    var backEnabled = true
    var pendingReload = false
    @set:JvmName("markTemplateLoaded")
    var isTemplateLoaded = false
    var isDialogShown = false
    @set:JvmName("markPendingReload")
    var isPendingReload = false
    var isWaitingForEditor = false
    var exportPending = false
    var updateUiLater = false
    var lastTimestamp = 0L
    var pagePropertiesUpdates = 0

    var actionOnSave: ActionOnSave? = null
    var pendingSaveAction: ActionOnSave? = null

    var networkCallback: Any? = null
    var connectionSnackbar: WeakReference<com.google.android.material.snackbar.Snackbar>? = null
    var activeDialog: AlertDialog? = null

    val pullOutShown = MutableStateFlow(false)
    var fragment: com.dorderio.core.fragment.ScreenFragment? = null

    /** The elements of the page as the editor last reported them, and those selected. */
    var elements: MutableList<EditorElement> = mutableListOf()
    private var selectedElements: List<CanvasElement> = emptyList()
    var layers: List<EditorElement> = emptyList()
    var flatLayers: List<EditorElement> = emptyList()
    var elementActions: List<ElementAction> = emptyList()
    val elementUpdates = LinkedHashMap<String, Boolean>()
    val pendingElementIds = mutableSetOf<String>()
    val pendingUploadIds = mutableListOf<String>()
    val pendingEvents = LinkedList<Any>()
    val pageIds = LinkedList<String>()

    val webView: WebView? get() = findViewById(R.id.webView)

    val layersFragment: com.dorderio.app.fragments.editor.Layers?
        get() = supportFragmentManager.fragments.firstOrNull { it is com.dorderio.app.fragments.editor.Layers } as? com.dorderio.app.fragments.editor.Layers

    override fun getLayoutResource(): Int = R.layout.activity_design_editor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = WeakReference(this)
        uiNightMode = resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK
        projectId = intent.getStringExtra("argProjectId")
        project = intent.getStringExtra("argProject")?.let { runCatching { JSONObject(it).parseProject() }.getOrNull() }
        if (projectId == null) projectId = project?.id?.takeIf { it.isNotEmpty() }
        designId = project?.designId
        currentPage = intent.getIntExtra("argEditorCurrentPage", 1)
        onEditorLoadedJs = intent.getStringExtra("argOnEditorLoadedJsStringToRun")
        onPageChangedJs = intent.getStringExtra("argOnPageChangedJsStringToRun")
        printReview = intent.getBooleanExtra("argPrintReview", false)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        setUpEditorEventListeners()
        setUpWebView()
        for (done in listOf(R.id.ivEditorDoneL, R.id.ivEditorDoneP))
            findViewById<View>(done)?.setOnClickListener { performSave(ActionOnSave.EXIT) }
        findViewById<View>(R.id.ivEditorAddL)?.setOnClickListener(AddPhotoLClickListener(this, AddPopoverAction(this)))
        findViewById<View>(R.id.ivEditorAddP)?.setOnClickListener(AddPhotoPClickListener(this, AddPopoverAction(this)))
        findViewById<View>(R.id.ivEditorZoomOut)?.setOnClickListener(EditorZoomOutClickListener(EditorZoomOutAction(this)))
        findViewById<View>(R.id.ivEditorCustomizeP)?.setOnClickListener(CustomizePClickListener(CustomizeAction(this)))
        findViewById<View>(R.id.ivEditorCustomizeL)?.setOnClickListener(CustomizeLClickListener(CustomizeAction(this)))
        loadEditor(intent.getStringExtra("argUrlString") ?: editorUrl())
        // The page order's animation button opens the editor on the page's animations.
        if (intent.getBooleanExtra("cmdShowAnimation", false)) runOnReady { doWhenRunning(AnimationsWhenRunning) }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        if (current?.get() == this) current = null
        super.onDestroy()
    }

    /** The editor's page for the project: "editor/?id=<project>&clean=true" on the web host. */
    fun editorUrl(): String = "${ApiUrls.webUrl}editor/?id=${projectId.orEmpty()}&p=$currentPage&clean=true"

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun setUpWebView() {
        val webView = webView ?: return
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = EditorWebChromeClient()
        webView.addJavascriptInterface(jsBridge, "Android")
    }

    /** Loads the editor's page [url] in the web view. */
    fun loadEditor(url: String) {
        isLoading = true
        showProgress(R.string.loading)
        webView?.let {
            it.webViewClient = DesignEditorWebViewClient(this, url)
            it.loadUrl(url)
        }
    }

    fun editorWebView(): WebView? = webView

    /** Subscribes each listener to its event of the editor's page. */
    fun setUpEditorEventListeners() {
        val events = editorEventListener
        val onSelected = OnSelectedOrDoubleTappedElementListener(this)
        events.subscribe("editorLoaded", EditorLoadedHandler(this))
        events.subscribe("editor.page.saved", EditorPageSavedListener(this))
        events.subscribe("editor.page.saved", EditorStoreSavedElementsListener(this))
        events.subscribe("editor.page.alreadySaved", EditorPageSavedListener(this))
        events.subscribe("editor.page.notSaved", EditorPageNotSavedListener(this))
        events.subscribe("editor.page.save.start", EditorSaveStartListener(this))
        events.subscribe("editor.page.changed", EditorPageChangedListener(this))
        events.subscribe("editor.page.changed", PageChangedAction(this))
        events.subscribe("editor.select", SelectedElementAdapter(onSelected))
        events.subscribe("editor.doubleTap", DoubleTappedElementAdapter(onSelected))
        events.subscribe("editor.history.change", HistoryChangeListener(this))
        events.subscribe("editor.history.undo", HistoryUndoListener(this))
        events.subscribe("editor.history.redo", HistoryRedoListener(this))
        events.subscribe("editor.history.reload", HistoryReloadListener(this))
        events.subscribe("editor.get.log_info", GetLogInfoListener)
        events.subscribe("editor.printing.imagesQualityChecked", ImagesQualityCheckedListener(this))
        events.subscribe("catchFile", DownloadFileListener(this))
        events.subscribe("editor.download.failed", DownloadFailedListener(this))
        events.subscribe("editor.download.progress", DownloadProgressListener(this))
        events.subscribe("factory.shapesCategories", ShapesCategoriesListener)
        events.subscribe("factory.shapesData", ShapesDataListener)
        events.subscribe("editor.elements.updated", ElementsUpdatedListener(this))
        events.subscribe("editor.history.elements", HistoryElementsListener(this))
        events.subscribe("editor.resized", EditorResizedListener(this))
        events.subscribe("editor.image.reposition.start", ImageRepositionStartListener(this))
        events.subscribe("editor.background.reposition.start", BackgroundRepositionStartListener(this))
        events.subscribe("editor.element.created", ElementCreatedListener(this))
        events.subscribe("editor.element.duplicated", ElementDuplicatedListener(this))
        events.subscribe("editor.element.replaced", ElementReplacedListener(this))
        events.subscribe("editor.background.changed", BackgroundChangedListener(this))
        events.subscribe("editor.log_info", LogInfoListener)
        events.subscribe("design.image.checkQuality.start", ImageQualityCheckStartListener(this))
        events.subscribe("design.image.checkQuality.end", ImageQualityCheckEndListener(this))
        events.subscribe("project.design.added", DesignAddedListener(this, pageAdded))
        events.subscribe("project.design.duplicated", DesignDuplicatedListener(this, pageAdded))
        events.subscribe("project.design.moved", DesignMovedListener(this))
        events.subscribe("project.design.removed", DesignRemovedListener(this))
        events.subscribe("editor.page.info.changed", PageInfoChangedListener(this))
        events.subscribe("editor.element.layer.changed", LayerChangedListener(this))
        events.subscribe("editor.image.removeBackground.finished", ImageRemovalFinishedListener(this))
        events.subscribe("editor.image.removeBackground.replaced", ImageRemovalReplacedListener(this))
        events.subscribe("editor.image.removeBackground.thumbLoaded", ImageRemovalThumbLoadedListener(this))
        events.subscribe("editor.background.removeBackground.finished", BackgroundRemovalFinishedListener(this))
        events.subscribe("editor.background.removeBackground.replaced", BackgroundReplacedListener(this))
        events.subscribe("editor.background.removeBackground.restored", BackgroundRestoredListener(this))
        events.subscribe("editor.image.crop.start", ShowCropControlsAdapter(ShowCropControlsListener(this, SelectElementListener(this))))
        events.subscribe("editor.page.loading", ShowLoadingListener(this))
        events.subscribe("editor.history.loaded", ProcessHistoryAdapter(ProcessHistoryListener(this)))
        setUpMoreEditorEventListeners()
    }

    // --- Loading -----------------------------------------------------------------------------

    /** The page reported itself loaded: runs the script that the opener asked for and shows the editor. */
    fun onEditorLoaded() {
        isLoading = false
        editing = true
        isEditorReady = true
        hideProgress()
        onEditorLoadedJs?.let { webView?.runJs(it) }
        onEditorLoadedJs = null
        runReadyActions()
        ShowEditorAction(this)()
        lifecycleScope.launch {
            showEditor()
            invalidateOptionsMenu()
        }
        CompareStoredHistoryVersionWithCurrent(this)()
    }

    /** Shows the program's error for a failed load of the editor or of something it adds. */
    fun onLoadError(e: Throwable?) {
        reportException(Exception("Editor load error", e))
        isLoading = false
        hideProgress()
        iToastRes(this, R.string.editor_could_not_be_loaded)
    }

    fun hideProgress() {
        mainProgressVisibility = View.GONE
        progressDialog?.let { if (it.isShowing) it.dismiss() }
        progressDialog = null
    }

    /** Reads the project again from the back-end, then runs [onProjectFetched] with it (null when it could not be read). */
    fun refetchProject(force: Boolean = false, onProjectFetched: (Project?) -> Unit = {}) {
        val id = designId ?: projectId
        if (id == null || (!force && project?.pages?.isNotEmpty() == true)) {
            onProjectFetched(project)
            return
        }
        fetchDesign(this, id) { fetched ->
            if (fetched != null) project = fetched
            onProjectFetched(fetched)
        }
    }

    fun refetchWithProgress(showProgress: Boolean, then: () -> Unit) {
        if (showProgress) showProgress(R.string.loading)
        refetchProject(true) {
            if (showProgress) hideProgress()
            then()
        }
    }

    fun fetchProject(then: () -> Unit) = refetchProject(true) { then() }

    // --- Saving ------------------------------------------------------------------------------

    /**
     * The page reports the current page [saved] (or not): a saved page is stored through the
     * back-end ("business/projects/<project>/pages/<page>"), then the action waiting for the save runs.
     */
    fun onPageSaved(saved: Boolean) {
        lastTimestamp = System.currentTimeMillis()
        pendingReload = false
        if (!saved) {
            Logger.log("Editor: page ${currentPage} not saved")
            storeCurrentHistoryVersionIfChanged()
            return
        }
        PageSavedLeaveViewingAction(this)()
        val wasEdited = isDirty
        isDirty = false
        val page = project?.pages?.getOrNull(currentPage - 1)
        if (wasEdited) page?.modified = System.currentTimeMillis()
        val id = projectId
        if (id != null && page != null) {
            val body = gson.toJson(page).toRequestBody("application/json".toMediaType())
            FirestarterK(this, "business/projects/$id/pages/${page.id}", body, null, true, MethodType.PUT) { result ->
                if (result.result == null) Logger.log("Editor: page ${page.id} not stored (${result.status})")
            }
        }
        if (actionOnSave != null) PageSavedActionOnSaveRunner(wasEdited, this, project)()
        else PageSavedPrintRepairCheck(wasEdited, this)()
    }

    /** Asks the page to save, then runs [action]. */
    fun performSave(action: ActionOnSave? = null) {
        actionOnSave = action
        webView?.let { sendAction(it, "save") }
    }

    fun save() = performSave(null)

    fun performActionOnSave(action: ActionOnSave) {
        when (action) {
            // Leaving asks first about the scheduled posts that show the pages as they were.
            ActionOnSave.EXIT -> {
                closing = true
                EditorCloseCheckAction(this)()
            }
            ActionOnSave.PAGES -> PullOutPageOrderAction(this)
            ActionOnSave.PRINT -> PrintPagesAction(this)()
            ActionOnSave.CHECK_PROOF -> showPrintChecks()
            // Resizing picks a template of the format nearest to the page, once the formats are known.
            ActionOnSave.RESIZE -> {
                val picker = EdgelessEditorActivityShowTemplatePicker(this, project?.format?.let { JSONObject().put("id", it.numericId.toString()) }, canvasSize())
                lifecycleScope.launch {
                    if (com.dorderio.app.model.LayoutFormats.formats().isEmpty()) com.dorderio.app.model.FormatsRepository().loadFormats()
                    EdgelessEditorActivityTemplatePickerCallback(this@DesignEditorActivity, picker)(com.dorderio.app.model.LayoutFormats.formats().isNotEmpty())
                }
            }
            ActionOnSave.DEFER_EVENT -> (pendingEvent as? CommandEvent)?.let { pendingEvent = null; onElementPicked(it, it) }
            // The saved design opens anew, in the app's new theme ([ReopenOnSaveAction]).
            ActionOnSave.REOPEN -> recreate()
            else -> {
                CommandEvent("cmdEditorActionOnSave", string = action.name, project = project).post()
                if (action == ActionOnSave.EXPORT) showExportSheet()
            }
        }
    }

    fun saveAndExit(askFirst: Boolean) {
        if (askFirst) performSave(ActionOnSave.EXIT) else {
            for (event in listOf("editor.page.saved", "editor.page.alreadySaved"))
                editorEventListener.subscribeOnce(event) { _, _, _ -> if (!isFinishing) finish() }
            save()
        }
    }

    // --- Elements and their actions ----------------------------------------------------------

    /** The elements that [ids] name (the page's selection), as far as the editor reported them. */
    fun getElements(ids: JSONArray): List<CanvasElement> = (0 until ids.length()).map { index ->
        val item = ids.opt(index)
        val json = item as? JSONObject
        val id = json?.optString("id") ?: item.toString()
        elements.firstOrNull { it.id == id } ?: parseElement(json ?: JSONObject().put("id", id))
    }

    private fun parseElement(json: JSONObject): EditorElement =
        EditorElement(json, restrictions, project?.pages?.getOrNull(currentPage - 1) ?: Page(), null, false)

    fun getCanvasElements(): List<CanvasElement> = selectedElements

    @JvmName("selectElements")
    fun setElements(elements: List<CanvasElement>) {
        selectedElements = elements
        // The font panel, while open, takes the selected text's type and size.
        (elements.firstOrNull() as? EditorElement)?.takeIf { fragment?.screen == Screen.PULL_OUT_FONT_PICKER }?.let {
            CommandEvent("cmdSilentUpdate", data = androidx.core.os.bundleOf("argElementType" to it.type.ordinal, "argFontSize" to (it.textSettings?.fontSize ?: 0f))).post(0L)
        }
    }

    fun onElementsSelected() {
        isEditorReady = true
    }

    /** Selects the element [id] on the page. */
    fun onElementSelected(id: String?) {
        id ?: return
        webView?.callOnElement(id, "select")
    }

    /** The actions that the selected [elements] offer: for one, its own; for several, what they share. */
    fun buildElementActions(elements: List<CanvasElement>): List<ElementAction> {
        val element = elements.firstOrNull() ?: return emptyList()
        val types = elements.map { when (it.type) {
            ElementType.text, ElementType.textInsideSticker, ElementType.textSticker ->
                listOf(ElementActionType.EditText, ElementActionType.FontSize, ElementActionType.TextColor, ElementActionType.SpacingAll)
            ElementType.image, ElementType.logo ->
                listOf(ElementActionType.ReplaceImage, ElementActionType.Crop, ElementActionType.RemoveBackground)
            ElementType.background -> listOf(ElementActionType.ReplaceImage, ElementActionType.Crop, ElementActionType.TextColor)
            ElementType.group -> listOf(ElementActionType.Group)
            ElementType.video -> listOf(ElementActionType.Trim)
            else -> listOf(ElementActionType.TextColor)
        } + if (it.type == ElementType.background) emptyList() else listOf(ElementActionType.LayerOrderAll, ElementActionType.Delete) }
            .reduce { shared, next -> shared.filter { it in next } }
        return types.map { ElementAction(it, element) }.onEach { action ->
            // A vector's colour offers each of its shapes in a balloon popup.
            if (action.type == ElementActionType.TextColor)
                action.subItems = element.vectorShapes?.map { ElementAction(ElementActionType.TextColor, it) }?.takeIf { it.isNotEmpty() }
        }
    }

    /** Shows [actions] in the editor's action bar, a button each. */
    fun showActionItems(actions: List<ElementAction>) {
        elementActions = actions
        val bar = findViewById<LinearLayout>(R.id.llElementActions) ?: return
        bar.removeAllViews()
        for ((index, action) in actions.withIndex()) {
            bar.addView(Button(this).apply {
                text = actionLabel(action)
                tag = action.type
                setOnClickListener { if (action.subItems != null) showBalloonPopup(action, index, it) else applyElementAction(action) }
            })
        }
        bar.visibility = if (actions.isEmpty()) View.GONE else View.VISIBLE
    }

    @JvmName("showElementActions")
    fun setElementActions(actions: List<ElementAction>) = showActionItems(actions)

    fun updateElementActions(actions: List<ElementAction>) = showActionItems(actions)

    /** Runs [action] on its element: the command goes to the page, or the panel that changes it opens. */
    fun applyElementAction(action: ElementAction) {
        val element = action.element
        val webView = webView ?: return
        when (action.type) {
            ElementActionType.Delete -> {
                getCanvasElements().ifEmpty { listOf(element) }.forEach { webView.callOnElement(it.id, "delete") }
                dismissPopups()
            }
            ElementActionType.Crop -> webView.callOnElement(element.id, "crop")
            ElementActionType.Accept -> webView.callOnElement(element.id, "crop_end")
            ElementActionType.Decline -> webView.callOnElement(element.id, "crop_cancel")
            // Ungrouping asks first ([UngroupAlertAction]).
            ElementActionType.Group -> com.dorderio.core.util.AlertBuilder(this)
                .also { UngroupAlertAction(this, action, getCanvasElements().filterIsInstance<EditorElement>().ifEmpty { listOf(element) }, 0)(it) }.show()
            ElementActionType.LayerOrderAll -> openScreen(Screen.LAYERS)
            ElementActionType.EditText -> addElement(element)
            ElementActionType.FontSize -> showFontPicker(element)
            // The colour picked in the colour picker (request 9106) goes to the selection.
            ElementActionType.TextColor -> {
                onColorPicked = if (element.type == ElementType.background) BackgroundColorChanged(this)::invoke else TextColorAction(getCanvasElements().ifEmpty { listOf(element) }, action, ::updateBarActions, this)
                val current = element.fillColor?.let { runCatching { android.graphics.Color.parseColor(it) }.getOrNull() }
                startActivityForResult(android.content.Intent(this, ColorPickerActivity::class.java).putExtra("item", current ?: 0), 9106)
            }
            ElementActionType.ReplaceImage ->
                if (!ShowRestrictedPickerAction(element, this)()) openMediaPicker(Screen.PULL_OUT_PHOTO_PICKER, MediaPickingFlow.EDITOR_IMAGE)
            ElementActionType.RemoveBackground -> startBackRemovalForSingleImage(element.id)
            else -> CommandEvent("cmdElementActionSelected", element = action.type, item = element).post(0L)
        }
    }

    fun dismissPopups() {
        selectedElements = emptyList()
        showActionItems(emptyList())
    }

    @JvmName("enableBack")
    fun setBackEnabled(enabled: Boolean) {
        backEnabled = enabled
    }

    /** Opens the text of [element] for editing. */
    fun addElement(element: CanvasElement) {
        setElements(listOf(element))
        openScreen(Screen.PULL_OUT_TEXT_EDITOR, "item" to element.text, "argRestrictions" to restrictions.toString(), "argElementType" to element.type.ordinal)
    }

    /** Asks the page for the element [id] again, so the layers panel shows it as it is now. */
    fun reloadLayer(id: String) {
        webView?.callOnElement(id, "get")
    }

    @JvmName("findLayersFragment")
    fun getLayersFragment() = layersFragment

    /** Has the background of the image [id] removed (by the back-end's remover, which the page calls). */
    fun startBackRemovalForSingleImage(id: String) {
        webView?.callOnElement(id, "remove_background")
    }

    /** Opens [screen] over the editor. */
    fun openScreen(screen: Screen, vararg args: Pair<String, Any?>) {
        val created = screen.create().withArguments(*args)
        (created as? com.dorderio.core.fragment.ScreenFragment)?.let { fragment = it }
        pullOutShown.value = true
        supportFragmentManager.beginTransaction().replace(R.id.flPullOut, created as Fragment).commitAllowingStateLoss()
    }

    fun showFragment(screen: Screen, addToBackStack: Boolean) = openScreen(screen)


    // --- Page, history and element reports of the page -----------------------------------------

    var canUndo = false
    var canRedo = false
    var editable = true
    var templateLoaded = false
    var isDirty = false
    var latestText: String? = null
    var pendingPageChange: Pair<Int, String>? = null
    val mediaRestrictions = LinkedHashMap<String, JSONObject>()

    /** Saves the page ([reason] goes to the log); [autoSave] saves with no action waiting. */
    fun save(reason: String, autoSave: Boolean) {
        Logger.log("Editor: save $reason")
        performSave(if (autoSave) null else actionOnSave)
    }

    /** Runs [action] once the page is saved; [fromSave] when the page has just reported it saved. */
    fun doWithCleanProject(action: ActionOnSave, fromSave: Boolean) {
        if (fromSave) performActionOnSave(action) else performSave(action)
    }

    /** The page's history changed ([event]): [data] says whether undo and redo can go on. */
    fun onHistoryLoaded(event: String, data: JSONObject, changed: Boolean) {
        canUndo = data.optBoolean("can_undo", canUndo)
        canRedo = data.optBoolean("can_redo", canRedo)
        if (changed) isDirty = true
        updateUndoRedo(changed)
    }

    /** The page holds a change ([changed]) that no save stored. */
    fun updateUndoRedo(changed: Boolean) {
        if (changed) isDirty = true
    }

    /** The page reports [array], the elements of the page as they are now. */
    fun onElementsUpdated(array: JSONArray, fromHistory: Boolean) {
        elements = (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::parseElement) }.toMutableList()
        latestElements = elements.toList()
        latestDisplayedElements = elements.filter { !it.isBackground() }
        val selectedIds = selectedElements.map { it.id }
        selectedElements = elements.filter { it.id in selectedIds }
        if (!fromHistory) updateBarActions()
    }

    fun initElementLists() {
        selectedElements = selectedElements.filter { selected -> elements.any { it.id == selected.id } }
        updateBarActions()
    }

    /** Deletes [element] from the page; [fromUser] when the user asked for it. */
    fun deleteElement(element: EditorElement, fromUser: Boolean) {
        if (fromUser) Logger.event("Editor: Delete element")
        webView?.callOnElement(element.id, "delete")
        elements.removeAll { it.id == element.id }
        selectedElements = selectedElements.filter { it.id != element.id }
    }

    fun removeElementFromEditor(id: String) {
        webView?.callOnElement(id, "delete")
        elements.removeAll { it.id == id }
    }

    /** Sends the text of [element] to the page. */
    fun updateElementInWebView(element: EditorElement) {
        webView?.updateElement(element.id, JSONObject().put("text", element.text ?: "").toString())
    }

    fun collectElementActions() = buildElementActions(getCanvasElements())

    /** Shows the actions of the selection anew. */
    fun updateBarActions() = showActionItems(collectElementActions())

    fun refreshToolbar() = updateToolbar()

    /** The page [pageNumber] (1-based, id [pageId]) is shown now. */
    fun onPageChanged(fromRefreshPageInfo: Boolean, fromMoveToPage: Boolean, fromEditorLoaded: Boolean, pageNumber: Int, pageId: Long?) {
        currentPage = pageNumber
        dismissPopups()
        // The panels that show the project's pages (page order, animations) follow the page shown.
        CommandEvent("cmdUpdateCurrentPage", project = project, number = pageNumber, text = previewUrl(), flag = true).post(0L)
    }

    /** Asks the page which page it shows; its answer goes to [onPageChanged]. */
    fun fetchCurrentPage(sync: Boolean = false, overrideWaitForPrint: Boolean = false) {
        webView?.let {
            WebViewUtils.evaluate(it, "page", "id", FetchCurrentPageSuccess(this, false, false, sync), FetchCurrentPageFailure(this, false, false, sync))
        }
    }

    fun updateTotalPages() {
        project?.let { it.pageCount = it.pages.size }
    }

    /** The page has a background removal result ([json]) for the element it names, or for [type]. */
    fun onBackgroundRemovalFinished(json: JSONObject?, jsLoadsThumb: Boolean, type: String? = null) {
        val id = json?.optString("id")?.takeIf { it.isNotEmpty() } ?: type ?: return
        hideProgress()
        json?.optString("license_id")?.takeIf { it.isNotEmpty() }?.let { license ->
            backgroundRemovals[id] = EditorElement(id, ElementType.image).apply { licenseId = license; paid = json.optBoolean("paid") }
        }
        if (!jsLoadsThumb) json?.optString("url")?.takeIf { it.isNotEmpty() }?.let { url ->
            webView?.updateElement(id, JSONObject().put("url", url).toString())
        }
        reloadLayer(id)
    }

    fun onBackgroundRemoverRequested() = showProgress(R.string.loading)

    fun logError(e: Throwable) = reportException(e)

    fun handleEditorError(e: Throwable) = onLoadError(e)

    fun destroyEditor() = finish()

    /** Leaves the print review; true when the editor goes on. */
    fun closePrinting(): Boolean {
        printReview = false
        return true
    }

    /** Leaves the editor's page. */
    fun unloadPage() {
        webView?.loadUrl("about:blank")
        // The close that the user asked for ends here.
        if (closing) finish()
    }

    /** Loads the editor's page [url] (the project's when null) again. */
    fun loadProject(url: String?, silently: Boolean) {
        if (!silently) showProgress(R.string.loading)
        loadEditor(url ?: editorUrl())
    }

    fun getEditorHelper(): EditorEventListener = editorEventListener

    /** Opens the animations panel on the project's page shown. */
    fun showAnimations() = openScreen(Screen.PULL_OUT_ANIMATIONS, "argProject" to project?.toJson(), "argEditorCurrentPage" to currentPage, "argRestrictions" to restrictions.toString())

    fun hideAnimation() {
        supportFragmentManager.findFragmentById(R.id.flPullOut)?.let {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        pullOutShown.value = false
    }


    // --- Saving state, restrictions and printing -----------------------------------------------

    /** The connection as it was when the last save started. */
    var lastPageId: String = ""
    val inForeground: Boolean get() = isInForeground
    val editorActionStatus = MutableStateFlow(false)
    var restrictions: JSONObject = JSONObject()
    val restrictionsByType: JSONObject get() = restrictions

    fun setCurrentPageSelected(selected: Boolean) {
        CommandEvent("cmdUpdateCurrentPage", project = project, number = currentPage, text = previewUrl(), flag = selected).post(0L)
    }

    /** While [busy], the editor takes no commands of the user. */
    fun setBusy(busy: Boolean) {
        webView?.isEnabled = !busy
        if (busy) showProgress(R.string.loading) else hideProgress()
    }

    /** Tells the user, outside the app, that the design is being saved ([title], [message]) or failed to. */
    fun notifySaveService(title: String? = null, message: String? = null, storedLocally: Boolean = false) {
        Logger.log("Editor: save notice ${title ?: "saving"} ${message.orEmpty()} (stored locally: $storedLocally)")
    }

    /** The print review's images are checked: [acceptable] when all are good enough to print. */
    fun updateEditorActionStatus(acceptable: Boolean = true) {
        editorActionStatus.value = acceptable
    }

    /** Leaves the print review's marks on the page. */
    fun clearPrintingOverlays() {
        webView?.let { sendAction(it, "clear_printing_overlays") }
    }

    /** Tells the page which events the app listens to, so that it hands them to the bridge. */
    fun addEventsToJavascriptBridge() {
        val names = synchronized(editorEventListener.lock) { JSONArray(editorEventListener.callbacksByEvent.keys.toList()) }
        webView?.runJs("AppBridge.listen($names)")
    }

    /** Reads the restrictions of the project's template from the back-end. */
    fun loadRestrictions() {
        val id = projectId ?: return
        FirestarterK<JSONObject>(this, "business/projects/$id/restrictions", null, null, true) { result ->
            result.result?.let { LoadRestrictionsHandler(this)(it) }
            loadElementRestrictions()
        }
    }

    /** Reads the restrictions of the template's elements from the back-end ([applyElementRestrictions]). */
    fun loadElementRestrictions() {
        val id = projectId ?: return
        FirestarterK<JSONArray>(this, "business/projects/$id/restrictions/elements", null, null, true) { result ->
            applyElementRestrictions(this, result)
        }
    }


    /** The page's properties changed: the screens that show the project's timeline read it anew, then [then] runs. */
    fun buildTimeline(then: () -> Unit) {
        CommandEvent("cmdUpdateProjectInPageOrder", project = project).post(0L)
        then()
    }

    /** Shows the project anew in the pull-out panel that is open. */
    fun refreshPullOut() {
        fragment?.let { CommandEvent("cmdUpdateProjectInPageOrder", project = project).post(0L) }
    }

    /**
     * The page lost its sign-in ([url], the page's log-out page): the stored account is read again
     * and [then] runs with it; when it can't be read, the user is signed out and the editor closes.
     */
    fun silentSignInWithStoredCredentials(url: String, then: (Boolean, com.dorderio.app.model.Company?) -> Unit) {
        Logger.log("Editor: silent sign in for $url")
        lifecycleScope.launch {
            val signedIn = com.dorderio.app.network.UserRepository().loadUser()
            SilentSignInCredentialsHandler(this@DesignEditorActivity, then)(signedIn to com.dorderio.app.utilities.currentCompany)
        }
    }


    // --- Uploads, repositioning, alignment -------------------------------------------------------

    var imageQualityCheckShown = false
    var cancelUploadRequested = false

    /** The web view that the editor's page draws in. */
    val glWebView: WebView? get() = webView

    fun showProgress(visible: Boolean) = if (visible) showProgress(R.string.loading) else hideProgress()

    /** Lets the user move the selected image inside its frame. */
    fun startRepositioning() {
        getCanvasElements().firstOrNull()?.let { webView?.callOnElement(it.id, "reposition") }
    }

    /** Aligns the selected elements to [alignment] of the page or the selection ([relativeTo]), [margin] away. */
    fun alignElements(alignment: Alignment, relativeTo: AlignRelativeTo, margin: Float) {
        webView?.runCommandOnSelection(JSONObject().put("align", JSONObject()
            .put("to", alignment.name.lowercase()).put("relative_to", relativeTo.name.lowercase()).put("margin", margin.toDouble())).toString())
    }

    fun onDeselectAll() = dismissPopups()

    /** The upload of a photo ended: [uploading] tells whether another goes on. */
    fun resetUploadState(uploading: Boolean) {
        if (!uploading) {
            pendingUploadIds.clear()
            hideProgress()
        }
        updateBarActions()
    }

    fun reportError(t: Throwable) = onLoadError(t)

    /** Marks the editor as closing, so that nothing waits for its page any more. */
    fun markFinishing() {
        editing = false
        readyActions.clear()
    }

    fun loadEditorUrl(url: String) = loadEditor(url)


    /** Lets the user pick another template for the page. */
    fun openTemplatePicker() = openScreen(Screen.TEMPLATES)

    /** Shows the help about the editor. */
    fun showEditorHelp() = openScreen(Screen.HELP_CENTER)


    // --- The toolbar's actions -------------------------------------------------------------------

    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        for ((index, title) in listOf(R.string.editor_undo, R.string.editor_redo, R.string.editor_add, R.string.editor_layers, R.string.editor_pages, R.string.editor_save, R.string.editor_history, R.string.editor_more, R.string.help).withIndex())
            menu.add(0, title, index, title).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return true
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        when (item.itemId) {
            R.string.editor_undo -> UndoAction(this)()
            R.string.editor_redo -> ButtonClickListener(RedoAction(this)).onClick(toolbar ?: webView!!)
            R.string.editor_add -> AddPopoverAction(this)(findViewById<View>(R.string.editor_add) ?: toolbar ?: webView!!)
            R.string.editor_layers -> LayersAction(this)()
            R.string.editor_pages -> PagesButtonClickListener(this).onClick(null)
            R.string.editor_save -> save()
            R.string.editor_history -> HistoryAction(this)()
            R.string.editor_more -> CustomizeAction(this)()
            R.string.help -> ShowHelpClickListener(HelpAction(this)).onClick(null)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }


    // --- Downloads, history panel, dialogs --------------------------------------------------------

    val downloadManager: android.app.DownloadManager get() = getSystemService(DOWNLOAD_SERVICE) as android.app.DownloadManager

    /** Whether the history panel offers to go back to the version before, and to report the page. */
    var helpShown = false
    var reportShown = false

    @JvmName("showHistoryHelp")
    fun setHelpShown(shown: Boolean) {
        helpShown = shown
    }

    @JvmName("showHistoryReport")
    fun setReportShown(shown: Boolean) {
        reportShown = shown
    }

    fun closeDialogs() {
        activeDialog?.dismiss()
        activeDialog = null
    }

    /** The elements that [array] describes; [inSelection] when they are the selected ones. */
    fun parseElements(array: JSONArray, inSelection: Boolean): List<EditorElement> =
        (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::parseElement) }
            .also { if (inSelection) setElements(it) }

    fun iToastRes(resId: Int) = com.dorderio.core.util.iToastRes(this, resId)


    // --- Print review's elements and page changes ------------------------------------------------

    /** The page's elements as last reported, as last saved, and those shown in the print review. */
    var latestElements: List<EditorElement> = emptyList()
    var savedElements: List<EditorElement> = emptyList()
    var latestDisplayedElements: List<EditorElement> = emptyList()
    var displayedElements: List<EditorElement> = emptyList()

    val isWebViewReady: Boolean get() = isEditorReady
    var pendingOnPageChangedJs: String?
        get() = onPageChangedJs
        set(value) {
            onPageChangedJs = value
        }
    @set:JvmName("markDialogShown")
    var dialogShown = false
    var setTemplateLoaded: Boolean
        get() = templateLoaded
        set(value) {
            templateLoaded = value
        }

    fun clearPendingJs() {
        onPageChangedJs = null
    }

    /** Shows the toolbar and the selection's actions anew. */
    fun refreshUi() {
        updateBarActions()
        refreshToolbar()
    }

    // --- Readiness ---------------------------------------------------------------------------


    /** Runs [block] once the editor's page has loaded (at once if it has). */
    fun runOnReady(block: () -> Unit) {
        if (isEditorReady) block() else readyActions += block
    }

    private fun runReadyActions() {
        val actions = readyActions.toList()
        readyActions.clear()
        actions.forEach { it() }
    }

    /** Commands of the program's screens for the editor. */
    fun onEventMainThread(event: CommandEvent) {
        when (event.command) {
            "cmdEditorRunJs" -> (event.id as? String)?.let { webView?.runJs(it) }
            "cmdDestroyEditor" -> finish()
            "cmdElementSelected" -> onElementPicked(event)
            "cmdMediaSelected", "cmdPhotoUploaded", "cmdPhotoUploadCancelled" -> onMediaEvent(event)
            // The layers panel asks for the page's elements, and selects the one that the user taps.
            // Only the editor that runs now answers: an older one that still closes holds other layers.
            "cmdRequestLayers" -> if (current?.get() === this) doAsync(RequestLayersTask(this))
            // The print steps' buttons and options (ActionClickListener, EditorClickListener, EditorCheckedChangeListener).
            "cmdEditorAction" -> onPrintStepAction(event.number)
            "cmdEditorOptionChecked" -> if (event.number == 0) printMirrorEdges = event.flag == true
            "cmdCheckImageQuality" -> checkImageQuality(event.id as? LongArray)
            "cmdCheckBleed" -> checkBleed(event.id as? LongArray)
            // The font panel's font and the text editor's text go to the selected texts.
            "cmdFontSelected" -> (event.data as? com.dorderio.app.model.FontSelection)?.let { font ->
                val json = JSONObject().put("font", JSONObject().put("family", font.family.name)
                    .put("style", if (com.dorderio.app.utilities.isItalic(font.style)) "italic" else null).put("weight", font.weight))
                getCanvasElements().forEach { webView?.updateElement(it.id, json.toString()) }
            }
            "cmdTextChanged" -> (event.id as? String)?.let { text ->
                latestText = text
                getCanvasElements().forEach { runDelayed { TextUpdateAction(text, this, it)() } }
                if (getCanvasElements().isEmpty()) addText(text)
            }
            "cmdTextSizeChanged" -> getCanvasElements().forEach {
                webView?.updateElement(it.id, JSONObject().put("font", JSONObject().put("size", (event.size ?: event.scale).toDouble())).toString())
            }
            // The proof step asks for the order's proof, and its continue ends the checks as the bleed's did.
            "cmdCheckProof" -> checkProof(event.id as? String, event.extra == true)
            "cmdPrintPullOutProofSuccess" -> if (printOrder != null) hideAnimation()
            "cmdEditorElementsSelected" -> event.elements?.filterIsInstance<EditorElement>()?.let { selected ->
                setElements(selected)
                selected.firstOrNull()?.let { webView?.callOnElement(it.id, "select") }
                updateBarActions()
            }
            // A version picked in the history panel is loaded on the page (a page command that the tree names nowhere).
            "cmdApplyVersion" -> (event.id as? Long)?.let {
                applyingVersion = true
                webView?.runJs("AppBridge.editor.call('history', 'load_version', {'version_id': $it})")
            }
            // An element action that a control names runs on the selection, as the action bar's button does.
            "cmdExecuteElementAction" -> elementActions.firstOrNull { it.type == event.id }?.let { applyElementAction(it) }
            // The animations panel asks for the selection, and sets the page's animation properties
            // (the web view client lets the page's request for them pass as expected: pagePropertiesUpdates).
            "cmdRequestSelectedElements" -> CommandEvent("cmdEditorElementsSelected", data = getCanvasElements().filterIsInstance<EditorElement>(), applyToAll = true).post(0L)
            "cmdUpdatePageProperties" -> (event.id as? String)?.let {
                synchronized(this) { pagePropertiesUpdates++ }
                webView?.runJs("AppBridge.animation.call('page', 'set_properties', $it)")
            }
            // The page's shape factory: its categories and shapes, which the shape picker lists.
            "cmdGotShapeCategories" -> shapeCategories = (event.id as? List<*>)?.filterIsInstance<String>().orEmpty()
            "cmdProcessShapes" -> shapes = event.id as? JSONArray
            "cmdBrandKitElementSelected" -> if (isInForeground) placeBrandKitAsset(event.obj ?: event.element)
            // After an ungroup ([UngroupConfirmAction]) nothing stays selected.
            "cmdElementActionSelected" -> if (event.element == ElementActionType.Group) dismissPopups()
            // The panels' height (animations, print checks) is the pull-out's.
            "cmdSetPullOutPickerHeight" -> (event.id as? Int)?.let { height -> findViewById<View>(R.id.flPullOut)?.let { it.layoutParams.height = height; it.requestLayout() } }
            "cmdPrintPullOutPickerStillAlive" -> pullOutShown.value = true
            // The print order placed again from the proof ends the print checks.
            "cmdCancelPrintFlow" -> if (printOrder != null) {
                printOrder = null
                clearPrintingOverlays()
                hideAnimation()
            }
            // The page loaded in the web view hears which events the app listens to.
            "cmdWebViewLoaded" -> if (current?.get() === this) addEventsToJavascriptBridge()
            // A template set in the open editor: the page's cached files go.
            "cmdEditorClearCache" -> webView?.clearCache(true)
        }
    }

    /** The shape categories and shapes that the page's shape factory told ("factory.shapesCategories", "factory.shapesData"). */
    var shapeCategories: List<String> = emptyList()
    var shapes: JSONArray? = null

    /** Puts a brand kit [asset] picked in a picker on the page: a text with its settings, a picture or vector at its size. */
    fun placeBrandKitAsset(asset: Any?) = when (asset) {
        is com.dorderio.app.model.BrandKitText -> AddLibraryTextSizeCallback(asset, this)(canvasSize())
        is com.dorderio.app.model.MediaElement -> placeVectorOrImageOnCanvas(asset.typeKey.ifEmpty { "image" }, asset.typeKey == "icon",
            asset.thumbUrl ?: asset.url.orEmpty(), fitSize(Size(asset.width, asset.height), canvasSize(), .75f), asset.url, licenseable = asset)
        else -> Unit
    }

    /** Shows or hides the editor's progress. */
    fun setProgressVisible(visible: Boolean) = if (visible) showProgress(R.string.loading) else hideProgress()

    /** Shows or hides the progress of a background removal, which the editor's progress tells. */
    fun setRemoveProgressVisible(visible: Boolean) = setProgressVisible(visible)

    /** The selected elements with [inSelection], else all of the page's elements. */
    fun collectElements(inSelection: Boolean): List<CanvasElement> = if (inSelection) getCanvasElements() else elements


    // --- Printing, the pull-out page order and the print review ------------------------------------

    /** The order that the print order screen handed back, and the project's pages (0-based) that it prints. */
    var printOrder: com.dorderio.app.model.PrintOrder? = null
    var printPages: IntArray? = null
    var printMirrorEdges = false
    var margins: com.dorderio.app.model.Margins? = null
    var printSlug: com.dorderio.app.model.Margins? = null
    val bottomBarAction = MutableStateFlow(com.dorderio.app.ui.compose.editor.EditorBottomBarAction.NONE)
    val repository: com.dorderio.app.network.Repository get() = com.dorderio.app.Dorderio.repository

    /** The preview of the page shown, as the project lists it. */
    fun previewUrl(): String? = project?.pages?.getOrNull(currentPage - 1)?.let { it.url.ifEmpty { null } ?: it.thumbUrl }

    fun showFragment(fragment: com.dorderio.core.fragment.ScreenFragment, addToBackStack: Boolean) {
        this.fragment = fragment
        pullOutShown.value = true
        supportFragmentManager.beginTransaction().replace(R.id.flPullOut, fragment as Fragment).commitAllowingStateLoss()
    }

    fun doWhenRunning(block: (DesignEditorActivity) -> Unit): Unit = doWhenRunning(fun() { block(this) })

    fun setToolbarVisible(visible: Boolean) = setToolbarVisibility(if (visible) View.VISIBLE else View.GONE)

    /** Printing can be tried again at once while the device is online. */
    fun canRetryPrint() = com.dorderio.core.util.isOnline(this)

    fun canRetry() = canRetryPrint()

    /** Shows [text] on [color], with the action [actionText] that runs [action] when given. */
    fun doToast(text: String, color: Int?, actionText: String?, action: () -> Unit) {
        val root = findViewById<View>(android.R.id.content) ?: return
        val bar = com.google.android.material.snackbar.Snackbar.make(root, text, com.google.android.material.snackbar.Snackbar.LENGTH_LONG)
        color?.let { bar.setBackgroundTint(it) }
        if (actionText != null) bar.setAction(actionText) { action() }
        bar.show()
        snackbar = WeakReference(bar)
    }

    fun showMessage(text: String, color: Int, actionTitle: String?, actionBlock: () -> Unit) = doToast(text, color, actionTitle, actionBlock)

    /** The order screen is done with the pages to print; the editor takes commands again. */
    fun finishCleanProjectAction() {
        actionOnSave = null
        hideProgress()
    }

    /** Shows the page whose design id is [pageId]. */
    fun moveToPage(pageId: Long) {
        val index = project?.pages?.indexOfFirst { it.id == pageId } ?: -1
        if (index >= 0) currentPage = index + 1
        webView?.runJs("AppBridge.editor.call('page', 'move_to', {'design_id': $pageId})")
    }

    /** Asks the user for the pages to print and opens the print order for them. */
    fun print() {
        if (printPages == null) printPages = project?.pages?.indices?.toList()?.toIntArray()
        PrintSaver(this)()
    }

    /**
     * The print order screen handed back [data]: its order and pages. The page is asked to open
     * printing for them; what it answers goes to [PrintFlowResultHandler].
     */
    fun onPrintOrdered(data: android.content.Intent) {
        printOrder = data.getStringExtra("argPrintOrder")?.let { gson.fromJson(it, com.dorderio.app.model.PrintOrder::class.java) }
        printPages = data.getIntArrayExtra("argPrintPages") ?: printPages
        val pages = printPages ?: return
        editorEventListener.subscribeOnce("editor.printing.opened", PrintFlowResultHandler(this, printOrder?.design?.pageIds, pages))
        editorEventListener.subscribeOnce("editor.printing.error", EditorPrintErrorListener(this))
        val designIds = JSONArray(pages.toList().mapNotNull { project?.pages?.getOrNull(it)?.id })
        webView?.runJs("AppBridge.editor.call('printing', 'open', {'design_ids': $designIds})")
    }

    /** Opens the print checks in the pull-out panel, the first being the images' quality. */
    fun showPrintChecks() = showPrintStep(Screen.PULL_OUT_PRINT_IMAGES, 1)

    override fun onPrepareOptionsMenu(menu: android.view.Menu): Boolean {
        if (menu.findItem(R.string.editor_print) == null)
            menu.add(0, R.string.editor_print, 10, R.string.editor_print).setOnMenuItemClickListener { print(); true }
        menu.findItem(R.string.editor_print).isVisible = project?.isPrintable == true
        menu.findItem(R.string.editor_layers)?.isEnabled = isTopBarActionEnabled(com.dorderio.app.ui.compose.editor.EditorTopBarActionType.LAYERS)
        return super.onPrepareOptionsMenu(menu)
    }

    /** Opens the print step [screen] in the pull-out panel, numbered [step] of the steps. */
    private fun showPrintStep(screen: Screen, step: Int) {
        val fragment = screen.create()
        fragment.arguments = android.os.Bundle().apply {
            putString("argPrintOrder", gson.toJson(printOrder))
            putBoolean("argPrintMirrorEdges", printMirrorEdges)
            putInt("argPrintStepCurrent", step)
            putInt("argPrintStepTotal", 3)
        }
        showFragment(fragment, true)
    }

    /** A button of the print steps: 4 and 13 go on from the images to the bleed, 3 from the bleed to the proof, 12 goes back to fix the design, 14 opens the page order. */
    fun onPrintStepAction(action: Int) {
        // Only the editor that runs a print takes its steps.
        if (printOrder == null) return
        when (action) {
            4, 13 -> showPrintStep(Screen.PULL_OUT_PRINT_BLEED, 2)
            3 -> showPrintStep(Screen.PULL_OUT_PRINT_PROOF, 3)
            12 -> hideAnimation()
            14 -> PullOutPageOrderAction(this)
        }
    }

    /** Has the page check the quality of the images of the designs [ids]; the print step hears whether all are good enough. */
    fun checkImageQuality(ids: LongArray?) {
        if (printOrder == null) return
        editorEventListener.subscribeOnce("editor.printing.imagesQualityChecked") { _, array, _ ->
            val acceptable = (0 until array.length()).all { array.optJSONObject(it)?.optBoolean("isAcceptable", false) == true }
            CommandEvent("cmdCheckImageQualityFinished", value = acceptable).post(0L)
        }
        CommandEvent("cmdCheckImageQualityStarted").post(0L)
        webView?.runJs("AppBridge.editor.call('printing', 'check_images', {'design_ids': ${JSONArray((ids ?: LongArray(0)).toList())}})")
    }

    /** Has the page show the bleed of the designs [ids], its edges mirrored into it when the user asked so. */
    fun checkBleed(ids: LongArray?) {
        if (printOrder == null) return
        webView?.runJs("AppBridge.editor.call('printing', 'check_bleed', {'design_ids': ${JSONArray((ids ?: LongArray(0)).toList())}, 'mirror_edges': $printMirrorEdges})")
    }

    // --- The add popover ------------------------------------------------------------------------

    /** The template that the design is made from, if any. */
    val templateId: String? get() = project?.templateId?.takeIf { it.isNotEmpty() }

    fun showScreen(screen: Screen) = openScreen(screen)

    /** Closes the panel that is open, so that the next one opens on its own. */
    fun clearPendingScreen() = hideAnimation()

    /** The user adds photos to the page: the photo picker opens, for photos of the editor. */
    fun resetPage() = openMediaPicker(Screen.PULL_OUT_PHOTO_PICKER, MediaPickingFlow.EDITOR_IMAGE)

    /** Asks whether the user goes on with a page of a template; [onConfirmed] runs when he does. */
    fun showAlertDialog(onConfirmed: () -> Unit) {
        activeDialog = AlertDialog.Builder(this).setMessage(R.string.add_photos_to_template_q)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirmed() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    // --- The design's preview while the editor's page loads ------------------------------------------

    val isVisible: Boolean get() = isInForeground

    /** Loads [url] into [imageView] (tagged [target]), [modify] readying the request; [onLoaded] hears whether it came. */
    fun loadImage(
        url: String?, imageView: android.widget.ImageView, target: Any?,
        modify: (com.squareup.picasso.RequestCreator) -> Unit, onLoaded: DesignEditorActivity.(Boolean) -> Unit = {}
    ) {
        val creator = com.dorderio.core.util.picasso.load(url?.takeIf { it.isNotBlank() })
        target?.let { creator.tag(it) }
        modify(creator)
        creator.into(imageView, object : com.squareup.picasso.Callback {
            override fun onSuccess() = onLoaded(this@DesignEditorActivity, true)
            override fun onError() = onLoaded(this@DesignEditorActivity, false)
        })
    }

    /**
     * Shows the design while the editor's page loads: the preview that the opener handed over
     * ("argPreviewUrl"), else the picture of the project's page (read from the back-end when the
     * opener handed over none), each then at the editor's size.
     */
    fun showPreview() {
        val screen = findViewById<View>(R.id.rlLoadingScreen) ?: return
        val preview = findViewById<android.widget.ImageView>(R.id.ivEditorPreview) ?: return
        val url = intent.getStringExtra("argPreviewUrl")
        fun show(page: Page?) {
            if (isEditorReady || isFinishing) return
            when {
                !url.isNullOrEmpty() -> loadImage(url, preview, this, { it.fit().centerInside() }) { loaded -> LoadPreviewUrlCallback(url, preview)(this, loaded) }
                page != null -> LoadPreviewProjectPageCallback(page, preview, this)(this, false)
                else -> return
            }
            screen.visibility = View.VISIBLE
        }
        editorEventListener.subscribeOnce("editorLoaded") { _, _, _ -> screen.visibility = View.GONE }
        val page = project?.pages?.getOrNull(currentPage - 1)
        val id = designId ?: projectId
        if (url.isNullOrEmpty() && page == null && id != null) fetchDesign(this, id) { show(it?.pages?.getOrNull(currentPage - 1)) }
        else show(page)
    }

    override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
        super.onPostCreate(savedInstanceState)
        showPreview()
        // Whether the design can be printed decides whether the toolbar offers printing.
        runOnReady {
            if (project != null) lifecycleScope.launch {
                runCatching { checkPrintableAndUpdateButtonVisibility(this@DesignEditorActivity) }
                invalidateOptionsMenu()
            }
        }
    }

    // --- Layers of the page ------------------------------------------------------------------

    /** The restrictions that a layer of the page is built with. */
    val designJson: JSONObject get() = restrictions

    /**
     * Prepares the layers of [elements] as the page reported them (under [parent], [recursionLevel]
     * deep): each group's elements are prepared in turn and put before it; [callback] gets them all.
     */
    fun prepareLayers(elements: List<CanvasElement>, parent: CanvasElement?, recursionLevel: Int, callback: (List<CanvasElement>) -> Unit) {
        val layers = elements.toMutableList()
        if (layers.isEmpty()) {
            callback(layers)
            return
        }
        val logPrefix = "[layers ${parent?.id ?: "page"} $recursionLevel]"
        val waiting = arrayOf(layers.size)
        val insert = EdgelessEditorActivityInsertInnerLayers(waiting, layers, logPrefix)
        val check = EdgelessEditorActivityCompletionCheck(waiting, logPrefix, recursionLevel, layers, EdgelessEditorActivityCleanedLayers(layers), callback)
        for (layer in elements) EdgelessEditorActivityProcessLayer(parent ?: layer, this, logPrefix, layers, recursionLevel, insert, check)(layer)
    }

    /** Prepares the layers of [elements] for the layers panel, which [callback] shows. */
    fun loadLayers(elements: List<EditorElement>, callback: (List<EditorElement>) -> Unit) = prepareLayers(elements, null, 0) { prepared ->
        layers = prepared
        callback(prepared)
    }

    /** The element restrictions that the template's history holds, as the back-end last gave them. */
    var pendingHistoryArray: JSONArray? = null

    /** Prepares the layer [id] ("background" for the page's background) with the details that the page gives of it. */
    fun prepareLayers(id: String, callback: (List<EditorElement>) -> Unit) = prepareLayers(this, id, callback)

    /** The actions that the action bar shows now. */
    val items: List<ElementAction> get() = elementActions

    /** The element whose background removal waits for its update from the page ("background" for the page's). */
    var backRemovalJs: String? = null

    /** The page that was shown when the editor opened (0-based), and the one shown now. */
    val pageIndexOnLoad: Int by lazy { intent.getIntExtra("argEditorCurrentPage", 1) - 1 }

    fun currentPageIndex() = currentPage - 1

    /** Shows the editor's state anew; [immediately], without waiting for the page. */
    fun refreshEditorState(immediately: Boolean) = if (immediately) refreshUi() else runOnReady { refreshUi() }

    /** Tells the user that the design has more pages than the one shown. */
    fun showEditorMoreShowcase() = com.dorderio.core.util.iToastRes(this, R.string.this_design_has_more_pages_etc)

    /** Runs [block] on the main thread with a weak hold on the editor. */
    fun launchOnMain(block: suspend (com.dorderio.core.util.ActivityHolder<DesignEditorActivity>) -> Unit) =
        lifecycleScope.launch { block(com.dorderio.core.util.AsyncContext(WeakReference(this@DesignEditorActivity))) }

    /** Runs [block] off the main thread with a weak hold on the editor. */
    fun launchInBackground(block: suspend (com.dorderio.core.util.ActivityHolder<DesignEditorActivity>) -> Unit) =
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.Default) { block(com.dorderio.core.util.AsyncContext(WeakReference(this@DesignEditorActivity))) }

    // --- Failed saves, restrictions and the editor's help ---------------------------------------

    /** Whether the save under way was deferred by the editor (not asked for by the page's event), and whether the editor closes. */
    var isSavingDeferred = false
    var closing = false

    /** The page's event that waits for the save to end. */
    var pendingEvent: Any? = null

    /** The project's template, when it restricts what may change. */
    var restrictedTemplate: com.dorderio.app.model.RestrictedTemplate?
        get() = project?.template
        set(value) { project?.template = value }

    /** Marks the page as holding changes that no save stored ([unsaved]). */
    fun setUnsaved(unsaved: Boolean) {
        isDirty = unsaved
        refreshToolbar()
    }

    /** Opens the support form about [category] ("saving_issue"); [attempt] tells how often the user asked. */
    fun showContactForm(category: String? = null, attempt: Int = 0) {
        val reason = category ?: "editor"
        val webView = webView ?: return contactSupport(com.dorderio.app.utilities.Support.LIVE_BUG, reason)
        Logger.log("Editor: contact form about $reason ($attempt)")
        // The page answers with its log, which goes to support with the feedback ([FeedbackLogCallback]).
        editorEventListener.subscribeOnce("editor.log_info") { json, _, _ -> FeedbackLogCallback(this, reason, editorUrl())(json.toString()) }
        sendAction(webView, "get_log_info")
    }

    fun findCachedViewById(id: Int): View? = findViewById(id)

    fun showFragment(fragment: com.dorderio.core.fragment.ScreenFragment) = showPullOutScreen(fragment, true)

    /** Lets the user tell support what is wrong with the PDF of the project. */
    fun showReportPdfDialog() {
        com.dorderio.core.util.AlertBuilder(this).apply {
            items(listOf(getString(R.string.report_pdf), getString(R.string.report_copyright_infringement), getString(R.string.report_great_processing_experience))) { _, which ->
                when (which) {
                    0 -> BadPdfReportClickListener(this@DesignEditorActivity)
                    1 -> CopyrightReportClickListener(this@DesignEditorActivity)
                    else -> RateShareClickListener(this@DesignEditorActivity)
                }.onClick(webView)
            }
        }.show()
    }

    /** A template picked for the page (request 9100) is loaded in the editor; a print order placed (9002) goes on to printing. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9100 && resultCode == RESULT_OK) refetchWithProgress(true) { loadProject(null, true) }
        // The print order (request 9002) hands back the order and its pages.
        if (requestCode == 9002 && resultCode == RESULT_OK && data != null) onPrintOrdered(data)
        // The scheduled posts were compared with the edit (request 9105): the close goes on.
        if (requestCode == 9105) unloadPage()
        // The colour picked for a sub-action of the action bar (request 9106).
        if (requestCode == 9106 && resultCode == RESULT_OK && data != null) onColorPicked?.invoke(data.getIntExtra("item", 0))
    }

    /** Whether the restrictions let the user use [function] ("function_share_file"). */
    fun canUseFunction(function: String): Boolean = com.dorderio.app.utilities.isAllowed(function, restrictions)

    /** Applies the restrictions of the template to the page: the page hears them. */
    fun applyRestrictions() {
        webView?.let { sendJsonCommand(it, "set_restrictions", restrictions.toString()) }
    }

    // --- History versions, saves under way, the more sheet and the older editor's listeners ----

    /** The page's history version as the page last told it (-1 before it did), and whether the history panel still loads it. */
    var latestVersion = -1
    var isHistoryLoading = false

    /** Whether a version of the page is kept on the device, for when a save fails. */
    val storesVersionsLocally = true

    /** Ids of the pages whose elements are locked: their stored versions are not offered. */
    val lockedElements = mutableSetOf<Long>()

    /** Design ids of the pages that were changed and saved while the editor was open. */
    val editedDesignIds = linkedSetOf<String>()

    /** The template whose page the opener asked to load with the editor, until a save happens. */
    val pendingTemplateUrl: String? get() = intent.getStringExtra("argOnEditorLoadedJsStringToRun")

    /** The project bar's state, which a refetched project is shown with again. */
    var projectBarVisible = false
    var projectBarSelectedTab = 0

    /** Shows the toolbar's and the selection's state anew. */
    fun refreshState() = refreshUi()

    /** Shows the current page's picture while the editor's page loads. */
    fun loadPreview() {
        val page = project?.pages?.getOrNull(currentPage - 1) ?: return
        val url = page.previewUrl(project?.template, project?.format, project) ?: return
        findViewById<View>(R.id.rlLoadingScreen)?.visibility = View.VISIBLE
        findViewById<android.widget.ImageView>(R.id.ivEditorPreview)?.let {
            com.squareup.picasso.Picasso.with(this).load(url).into(it)
        }
    }

    /** Forgets what the editor knew of the project's pages; [keepSelection] keeps the selected elements. */
    fun resetProjectState(keepSelection: Boolean) {
        pendingElementIds.clear()
        pendingEvents.clear()
        if (!keepSelection) setElements(emptyList())
    }

    /** The layers of the page as the editor last reported them. */
    fun collectLayers(): List<EditorElement> = layers.ifEmpty { elements.toList() }

    /** Shows [layers] in the layers panel. */
    fun applyPhotoLayers(layers: List<EditorElement>) {
        this.layers = layers
        CommandEvent("cmdShowLayers", data = layers, extraData = layers, flag = false).post(0L)
    }

    /** Puts the stored [version] of [page] back on the editor's page, when the device holds it. */
    fun restoreHistoryVersion(page: Page, version: Int) {
        val file = page.file()
        if (!file.exists()) {
            setPageSelected(page, true)
            return
        }
        Logger.log("Editor: restoring stored version $version of page ${page.id}")
        applyingVersion = true
        sendJsonCommand(webView, "load_design", file.readText())
    }

    /** Shows [page] in the editor; [selected] tells the screens that show the page. */
    fun setPageSelected(page: Page, selected: Boolean) {
        webView?.let { sendCommand(it, "select_page", page.id.toString()) }
        setCurrentPageSelected(selected)
    }

    /**
     * Keeps the page's current version on the device (once the history has told it), so that a
     * save that fails loses nothing: the page hands its design to [StoreHistoryVersionHandler].
     */
    fun storeCurrentHistoryVersionIfChanged() {
        val page = project?.pages?.getOrNull(currentPage - 1) ?: return
        if (!storesVersionsLocally || latestVersion < 0 ||
            com.dorderio.app.utilities.userPrefs().getInt("prefsKeyLatestVersionStoredForId_${page.id}", -1) >= latestVersion) return
        editorEventListener.subscribeOnce("editor.design.json", StoreHistoryVersionHandler(page, latestVersion, this))
        webView?.let { sendCommand(it, "get_design_json", page.id.toString()) }
    }

    /** Shows [fragment] in the pull-out panel over the page ([isTablet]: as wide as a tablet shows it). */
    fun showPullOutScreen(fragment: Fragment, isTablet: Boolean) {
        (fragment as? com.dorderio.core.fragment.ScreenFragment)?.let { this.fragment = it }
        pullOutShown.value = true
        supportFragmentManager.beginTransaction().replace(R.id.flPullOut, fragment).commitAllowingStateLoss()
    }

    /** The user chose to leave with his changes: the page saves them before the editor closes. */
    fun confirmExit() {
        Logger.event("Editor: Save and exit")
        save()
        markFinishing()
    }

    /** Whether the rate dialog is shown over the editor. */
    fun isRateDialogShown(): Boolean = activeDialog?.isShowing == true

    /** The refetched [project] is shown: its pages, the project bar ([barVisible], [selectedTab]) and the panels. */
    fun onProjectReady(project: Project, barVisible: Boolean, selectedTab: Int) {
        this.project = project
        projectBarVisible = barVisible
        projectBarSelectedTab = selectedTab
        hideProgress()
        updateTotalPages()
        refreshPullOut()
        refreshUi()
    }

    /** Whether the pages of a print repair passed the print review's check. */
    fun hasPrintRepairPending(): Boolean = editorActionStatus.value

    /** In the print review, the action waiting for the save goes on only when the images are good enough to print. */
    fun checkPrintRepair(): Boolean = !printReview || editorActionStatus.value

    /** Shows the project's pages anew in the panels that list them. */
    fun refreshPageList() {
        updateTotalPages()
        CommandEvent("cmdUpdateProjectInPageOrder", project = project).post(0L)
    }

    /** Shows the current page's picture anew. */
    fun refreshPreview() = refreshPullOut()

    /** Whether the page has changes that no save has stored; the action waiting for the save is then kept. */
    fun isSaveRequired(): Boolean = isDirty || pendingSaveAction != null

    fun clearPendingSave() {
        pendingSaveAction = null
        hideProgress()
    }

    /** The sheet of the design's actions: export, resize, save and change template. */
    fun showCustomizeSheet() {
        val sheet = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        for ((title, listener) in listOf(
            R.string.export to ExportClickListener(this, sheet),
            R.string.resize to ResizeClickListener(this, sheet),
            R.string.save to SaveClickListener(this, sheet),
            R.string.change_template to ChangeTemplateClickListener(this, sheet)
        )) list.addView(Button(this).apply { setText(title); setOnClickListener(listener) })
        sheet.setContentView(list)
        sheet.show()
    }

    /** Leaving with changes that no save stored asks first whether to save them ([SaveAndExitDialog]). */
    override fun handleBackPress(): Boolean {
        if (super.handleBackPress()) return true
        if (!isDirty) return false
        com.dorderio.core.util.AlertUtils.show(com.dorderio.core.util.AlertUtils.alert(this, R.string.save_changes_before_leaving_q, R.string.editor_save, SaveAndExitDialog(this)))
        return true
    }

    /** The app's theme changed under the editor: the user may save and reopen it to show the new theme ([ThemeChangedAlertBuilder]). */
    /** The night mode that the editor's page was loaded in. */
    private var uiNightMode: Int? = null

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        val nightMode = newConfig.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK
        val themeChanged = uiNightMode != null && nightMode != uiNightMode
        uiNightMode = nightMode
        super.onConfigurationChanged(newConfig)
        if (themeChanged && editing)
            com.dorderio.core.util.AlertUtils.show(com.dorderio.core.util.AlertUtils.alert(this, R.string.the_app_theme_changed_reopen_the_editor_q, null, ThemeChangedAlertBuilder(this)))
    }

    /** The older editor's listeners, of the page's event data as that editor read it. */
    private fun olderListener(listener: (Boolean, Int, String?) -> Unit): (JSONObject, JSONArray, String) -> Unit =
        { json, _, _ -> listener(json.optBoolean("changed"), currentPage, json.optString("design_id").ifEmpty { null }) }

    @JvmName("olderListenerOfDesign")
    private fun olderListener(listener: (String, Int, String?) -> Unit): (JSONObject, JSONArray, String) -> Unit =
        { json, _, request -> listener(json.optString("design_id"), currentPage, request.ifEmpty { null }) }

    @JvmName("olderListenerOfJson")
    private fun olderListener(listener: (JSONObject?, Int, WebView?) -> Unit): (JSONObject, JSONArray, String) -> Unit =
        { json, _, _ -> listener(json, currentPage, webView) }

    /** Subscribes the listeners of the page's loading, saving and history events that came with the older editor. */
    private fun setUpMoreEditorEventListeners() {
        val events = editorEventListener
        events.subscribe("editor.template.loaded", EditorLoadedListener(this))
        events.subscribe("editor.template.loaded", olderListener(TemplateLoadedFlagSetter(this)))
        events.subscribe("editor.page.save.start", olderListener(SaveStartPendingSavesCounter(this)))
        events.subscribe("editor.page.save.start", olderListener(SaveStartPendingReloadSetter(this)))
        events.subscribe("editor.page.saved", olderListener(PageSavedPendingActionListener(this)))
        events.subscribe("project.design.removed", olderListener(DesignRemovedPageDropper(this)))
        events.subscribe("project.refresh", ProjectRefreshListener(this))
        events.subscribe("project.updated", ProjectUpdatedListener(this, pageAdded))
        events.subscribe("editor.page.saving.error", EditorSaveErrorListener(this))
        events.subscribe("editor.page.notSaved", olderListener(PageNotSavedAlertListener(this)))
        events.subscribe("editor.call.failed") { json, _, _ ->
            val action = json.optString("action")
            val param = json.optString("param").ifEmpty { null }
            EditorCallErrorHandler(this, action, param, EditorCall(this, param, action))(false, json.optInt("status"), json.optString("error"))
        }
        events.subscribe("editor.background.updated", BackgroundUpdatedListener(this))
        events.subscribe("editor.element.updated", ElementUpdatedListener(this))
        // A selected text scaled on the page shows its new size in the font panel.
        events.subscribe("editor.element.updated") { json, _, _ ->
            if (getCanvasElements().any { it.id == json.optString("id") })
                parseElement(json).textSettings?.let { CommandEvent("cmdTextSizeScaleChanged", scale = it.fontSize).post(0L) }
        }
        events.subscribe("editor.layers", ParseLayersAndShowHandler(this).let { show -> { _, array, _ -> show(array.toString()) } })
    }

    companion object {
        /** The editor that runs now, for the calls that name no editor. */
        var current: WeakReference<DesignEditorActivity>? = null

        /** Headers of the answers that the web view client gives the page from the caches. */
        val responseHeaders: Map<String, String> = mapOf("Access-Control-Allow-Origin" to "*")

        /** The editor's page [url] failed to load in [activity]: the program's error is shown. */
        fun handleWebViewError(activity: DesignEditorActivity, url: String?, description: CharSequence?, errorCode: Int) {
            Logger.log("Editor page error $errorCode for $url: $description")
            activity.onLoadError(Exception("$errorCode $description ($url)"))
        }

        /** A request of the page while it loads: the load goes on. */
        fun updateLoadProgress(activity: DesignEditorActivity, url: String?) {
            activity.isLoading = true
        }

        fun onEditorLoaded(activity: DesignEditorActivity) = activity.onEditorLoaded()

        fun reloadLayer(id: String) = current?.get()?.reloadLayer(id)

        /** The page added the element [id]: it is selected. */
        fun onElementAdded(activity: DesignEditorActivity, id: String) {
            activity.hideProgress()
            activity.onElementSelected(id)
        }

        fun onElementCreated(activity: DesignEditorActivity, id: String) = onElementAdded(activity, id)

        fun destroyEditor(activity: DesignEditorActivity) = activity.finish()

        fun loadEditorUrl(activity: DesignEditorActivity, url: String) = LoadEditorAction(activity, url)()

        /** Sends the settings of each of [elements] to the page of [activity]; [reselect] selects them again. */
        fun applyToElements(elements: List<EditorElement>, activity: DesignEditorActivity, reselect: Boolean) {
            val webView = activity.webView ?: return
            for (element in elements)
                element.params?.let { webView.updateElement(element.id, it.toString()) }
            if (reselect) elements.firstOrNull()?.let { webView.callOnElement(it.id, "select") }
        }

        fun closeEditor(activity: DesignEditorActivity) = activity.finish()

        /** Runs [block] when the user goes back in [activity], instead of leaving the editor. */
        fun setBackCallback(activity: DesignEditorActivity, block: () -> Unit) {
            activity.onBackPressedDispatcher.addCallback(activity, object : androidx.activity.OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    remove()
                    block()
                }
            })
        }

        /** Loads [passedInUrl] in [activity] once the user and both font sets have come; true when it loaded. */
        fun tryLoadEditor(
            loadedUser: kotlin.jvm.internal.Ref.BooleanRef,
            activity: DesignEditorActivity,
            loadedUserFonts: kotlin.jvm.internal.Ref.BooleanRef,
            loadedCompanyFonts: kotlin.jvm.internal.Ref.BooleanRef,
            passedInUrl: String
        ): Boolean = EditorLoadGate(activity, loadedUser, loadedUserFonts, loadedCompanyFonts, passedInUrl).loadWhenReady()

        /** The page of [activity] that its editor shows, or a blank one. */
        private fun shownPage(activity: DesignEditorActivity?) = activity?.project?.pages?.getOrNull(activity.currentPage - 1) ?: Page()

        /** Prepares the layer [id] of [activity]'s page from the details that the page gives of it ("AppBridge.design.get"). */
        fun prepareLayers(activity: DesignEditorActivity, id: String, callback: (List<EditorElement>) -> Unit) {
            val webView = activity.webView ?: return callback(emptyList())
            val page = shownPage(activity)
            WebViewUtils.design(webView, id, { json ->
                activity.launchInBackground(PrepareLayersSelectionBlock(id, json, activity, page, callback))
            }, PrepareLayersFailureCallback(id, activity, page.id, callback))
        }

        /** Prepares the layers of [elements] (the page's list) with the details that the page gives of each. */
        fun prepareLayers(activity: DesignEditorActivity, elements: List<EditorElement>, callback: (List<EditorElement>) -> Unit) =
            activity.launchInBackground(PrepareLayersBlock(elements, false, activity, callback))

        /**
         * Asks the page for the details of each of [elements] (under [parent], [recursionLevel] deep) and
         * puts the layer built from them in its place, each group's own layers before it; [callback]
         * gets the layers once every element has come or failed.
         */
        fun prepareLayers(
            holder: com.dorderio.core.util.ActivityHolder<DesignEditorActivity>,
            elements: List<EditorElement>,
            inSelection: Boolean,
            restrictions: JSONObject?,
            parent: EditorElement?,
            recursionLevel: Int,
            callback: (List<EditorElement>) -> Unit
        ) {
            val layers = elements.toMutableList()
            val activity = holder.weakRef.get()
            if (activity == null || layers.isEmpty()) return callback(layers)
            val logPrefix = "[layers ${parent?.id ?: activity.projectId} $recursionLevel]"
            val waiting = arrayOf<Int?>(layers.size)
            val page = shownPage(activity)
            for (element in elements) holder.uiThread { editor ->
                val failure = PrepareLayersFailure(element.id, editor.projectId.orEmpty(), page.id, waiting, logPrefix, recursionLevel, layers, inSelection, callback)
                val webView = editor.webView
                if (webView == null) failure(Exception("The editor is gone"))
                else WebViewUtils.design(webView, element.id,
                    PrepareLayersJson(holder, logPrefix, element.id, restrictions ?: JSONObject(), page, element, layers, inSelection, recursionLevel, waiting, callback), failure)
            }
        }

        /** Prepares the inner layers of [layer] (a group's), or counts it done when it has none. */
        fun prepareInnerLayers(
            logPrefix: String, waiting: Array<Int?>, id: String, recursionLevel: Int, layers: MutableList<EditorElement>, inSelection: Boolean,
            callback: (List<EditorElement>) -> Unit, holder: com.dorderio.core.util.ActivityHolder<DesignEditorActivity>, restrictions: JSONObject, layer: EditorElement
        ) {
            val inner = layer.groupElements
            if (inner.isNullOrEmpty()) return checkForCompletion(waiting, logPrefix, recursionLevel, layers, inSelection, callback)
            Logger.log("$logPrefix prepareLayers layer $id preparing ${inner.size} inner layers")
            prepareLayers(holder, inner, inSelection, restrictions, layer, recursionLevel + 1,
                PrepareInnerLayersCallback(layer, waiting, layers, logPrefix, recursionLevel, inSelection, callback))
        }

        /** Puts [innerLayers] before [layer] in [layers]. */
        fun addInnerLayers(waiting: Array<Int?>, layers: MutableList<EditorElement>, logPrefix: String, layer: EditorElement, innerLayers: List<EditorElement>) {
            synchronized(waiting) {
                val position = layers.indexOf(layer)
                Logger.log("$logPrefix prepareLayers adding ${innerLayers.size} inner layers at position $position")
                if (position >= 0) layers.addAll(position, innerLayers)
            }
        }

        /** Counts one element of [layers] done; the last one hands them to [callback] (at the top level, cleaned and in layer order). */
        fun checkForCompletion(waiting: Array<Int?>, logPrefix: String, recursionLevel: Int, layers: MutableList<EditorElement>, inSelection: Boolean, callback: (List<EditorElement>) -> Unit) {
            val left = synchronized(waiting) { ((waiting[0] ?: 0) - 1).also { waiting[0] = it } }
            if (left != 0) return
            val ready = if (recursionLevel > 0 || inSelection) layers.toList() else EdgelessEditorActivityCleanedLayers(layers)()
            Logger.log("$logPrefix prepareLayers returning ${ready.joinToString(transform = EdgelessEditorActivityIds)}")
            callback(ready)
        }

        fun parseElements(activity: DesignEditorActivity, array: JSONArray): List<EditorElement> = activity.parseElements(array, false)

        /** Takes [settings], the restrictions of the project's template, for [activity]'s editor. */
        fun setSettings(activity: DesignEditorActivity, settings: JSONObject) {
            activity.restrictions = settings
        }

        fun canUseFunction(activity: DesignEditorActivity, function: String) = activity.canUseFunction(function)

        fun getProject(activity: DesignEditorActivity) = activity.project

        fun applyRestrictions(activity: DesignEditorActivity) = activity.applyRestrictions()

        /** Marks the current page of the editor as changed, for the check of its scheduled posts. */
        fun DesignEditorActivity.markPageAdded() {
            project?.pages?.getOrNull(currentPage - 1)?.let { editedDesignIds += it.id.toString() }
        }
        /**
         * The box of a picture of [size] placed on a page of [canvasSize]: its size, fitted in the
         * share [scaleFactor] of the page, and its position, centred on the page.
         */
        fun calculateBoxes(size: Size, canvasSize: Size, scaleFactor: Float): Pair<JSONObject, JSONObject> {
            val fitted = fitSize(size, canvasSize, scaleFactor)
            return JSONObject().put("width", fitted.width.toDouble()).put("height", fitted.height.toDouble()) to
                JSONObject().put("x", (canvasSize.width - fitted.width) / 2.0).put("y", (canvasSize.height - fitted.height) / 2.0)
        }

        /** A sticker's box: its [size] fitted in the share [scaleFactor] of the page, centred. */
        fun stickerSizeAndPosition(size: Size, canvasSize: Size, scaleFactor: Float) = calculateBoxes(size, canvasSize, scaleFactor)

        /** The box of an element of the (already fitted) [size], centred on a page of [canvasSize]. */
        fun sizeAndPosition(activity: DesignEditorActivity, size: Size, canvasSize: Size): Pair<JSONObject, JSONObject> =
            JSONObject().put("width", size.width.toDouble()).put("height", size.height.toDouble()) to
                JSONObject().put("x", (canvasSize.width - size.width) / 2.0).put("y", (canvasSize.height - size.height) / 2.0)

        fun getProjectId(activity: DesignEditorActivity): String? = activity.projectId

        /** The page that [activity] shows, counted from 1: the older editor's name for it. */
        fun getPageCount(activity: DesignEditorActivity): Int = activity.currentPage

        /**
         * Sends the design's details [log] to support with the report about [reason], and the URL of
         * the project's original file, for a PDF the file that it was made from.
         */
        fun storeUrls(activity: DesignEditorActivity, reason: String, log: String) =
            FeedbackLogCallback(activity, reason, activity.project?.fileUrl.orEmpty())(log)
    }

    // --- Photos and licensed media placed on the page ---------------------------------------------

    /** The placements that go on in the background (a photo sent as base64 while it uploads). */
    val backgroundIds: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    /** The shopping cart: the licensed items placed on the page that wait for their licence, by element id. */
    val backgroundRemovals = LinkedHashMap<String, Licenseable>()

    /** The elements whose licence could not be had. */
    val failedIds = mutableSetOf<String>()

    /** Set when an element was added while a licence was pending: the design is read again once it ends. */
    var pendingRefresh = false
    val backRemovalPending: Boolean get() = backgroundRemovals.isNotEmpty()

    /** Set when the photo being placed is to lose its background once it is on the page. */
    var pendingBackRemoval = false

    /** The size of the page shown, in the editor's units: the project's page, else the web view's. */
    fun canvasSize(): Size = project?.pages?.getOrNull(currentPage - 1)?.takeIf { it.width > 0 && it.height > 0 }
        ?.let { Size(it.width, it.height) } ?: Size(webView?.width ?: 0, webView?.height ?: 0)

    /** The picker hands a photo or a video; the uploader tells how a photo's upload ended. */
    fun onMediaEvent(event: CommandEvent) {
        when (event.command) {
            "cmdMediaSelected" -> if (event.flow == MediaPickingFlow.EDITOR_VIDEO) event.media?.let {
                    // A video of the device goes on the page at once unless the video editor can take it first.
                    if (it.isUploadable && !isVideoEditingAvailable()) placeSelectedVideos(it, MediaPickingFlow.EDITOR_VIDEO)
                    else HandleProceedAction(it, this, event, false)()
                }
                else if (event.flow == MediaPickingFlow.EDITOR_IMAGE || event.flow == MediaPickingFlow.EDITOR_BACKGROUND || event.flow == MediaPickingFlow.REMOVE_BACKGROUND)
                event.media?.let { PhotoPickedAction(it, event, this)() }
            "cmdPhotoUploaded" -> (event.value as? Media)?.let { photo ->
                photo.willReplaceSvgId?.let { id ->
                    webView?.updateElement(id, JSONObject().put("source", JSONObject().put("url", photo.url)).put("keep_box_size", true).toString())
                    pendingUploadIds.remove(id)
                }
                resetUploadState(pendingUploadIds.isNotEmpty())
            }
            // The picture never reached the back-end: the element that waited for it goes.
            "cmdPhotoUploadCancelled" -> (event.value as? Media)?.let { photo ->
                photo.willReplaceSvgId?.let { id ->
                    pendingUploadIds.remove(id)
                    removeElementFromEditor(id)
                }
                resetUploadState(pendingUploadIds.isNotEmpty())
            }
        }
    }

    /** Opens the picker [screen] for [flow]: what the user picks there comes back as "cmdMediaSelected". */
    fun openMediaPicker(screen: Screen, flow: MediaPickingFlow) {
        val created = (screen.create() as Fragment).withArguments("argMediaPickingFlow" to flow.name)
        (created as? com.dorderio.core.fragment.ScreenFragment)?.let { fragment = it }
        pullOutShown.value = true
        supportFragmentManager.beginTransaction().replace(R.id.flPullOut, created as Fragment).commitAllowingStateLoss()
    }

    /** A new photo is added (none is replaced): the picker's panel closes. */
    fun addPhoto() {
        Logger.event("Editor: Add photo")
        hideAnimation()
    }

    fun updateToolbar(title: CharSequence?, refresh: Boolean) {
        title?.let { this.title = it }
        if (refresh) updateToolbar()
    }

    /**
     * Places [photo] on the page shown ([canvasSize], the page's when null), for [flow];
     * [afterLicensing] when its licence has just been had.
     */
    fun placeSelectedPhotos(photo: Media?, flow: MediaPickingFlow?, canvasSize: Size? = null, afterLicensing: Boolean = false, withGrabber: Boolean = false) {
        photo ?: return
        if (flow == MediaPickingFlow.REMOVE_BACKGROUND) pendingBackRemoval = true
        runOnReady { PlacePhotoAction(this, photo, flow ?: MediaPickingFlow.EDITOR_IMAGE, canvasSize, .75f, afterLicensing)() }
    }

    /**
     * Puts [photo] on the page: as a new image element, or as the new picture of the element it
     * replaces (or of the background). A device photo goes as base64 at first, then uploads.
     */
    fun placeMedia(photo: Media, flow: MediaPickingFlow, canvasSize: Size?, scaleFactor: Float, justLicensed: Boolean) {
        val size = canvasSize ?: canvasSize()
        if (photo.willReplaceSvgId == null && flow != MediaPickingFlow.EDITOR_BACKGROUND) {
            doAsync { AddPhotoToCanvasBlock(photo, size, scaleFactor, this@DesignEditorActivity, flow)(this) }
        } else if (photo.isUploadable) {
            val holder = ActivityHolder(WeakReference(this))
            lifecycleScope.launch(ioDispatcher) { holder.updateRelevantImageWithPhoto(photo, "BASE64_${java.util.UUID.randomUUID()}", flow, justLicensed) }
        } else {
            val source = JSONObject().put("url", photo.url ?: photo.thumbUrl)
            val extras = if (flow == MediaPickingFlow.EDITOR_BACKGROUND || photo.willReplaceSvgId == "background") source
                else JSONObject().put("source", source).put("keep_box_size", true)
            updateImageElement(photo, flow, justLicensed, null, extras)
        }
    }

    /** Sets [extras] (its new picture) on the element that [photo] replaces, or on the background; a device photo then uploads. */
    fun updateImageElement(photo: Media, flow: MediaPickingFlow, justLicensed: Boolean, base64UploadId: String?, extras: JSONObject) {
        val id = photo.willReplaceSvgId ?: "background"
        if (id == "background") sendJsonCommand(webView, "background", extras.toString())
        else webView?.updateElement(id, extras.toString())
        if (photo.isUploadable) uploadPhoto(flow, photo)
        if (base64UploadId != null && backgroundIds.remove(base64UploadId)) showProgress(false)
        if (!justLicensed) reloadLayer(id)
        updateBarActions()
    }

    /** Uploads [photo], placed on the page as base64, to the back-end; its element then takes the uploaded picture. */
    fun uploadPhoto(flow: MediaPickingFlow, photo: Media) {
        photo.willReplaceSvgId?.let { pendingUploadIds += it }
        PhotoUploadAction(this, photo, EditorUploader.PhotoResizingLogic.Editor, flow)()
    }

    /** Starts the background removal that the user asked for with the photo, once [id] is on the page. */
    fun startBackRemovalIfPending(delayMillis: Long, id: String) {
        if (!pendingBackRemoval) return
        pendingBackRemoval = false
        runDelayed(delayMillis) { startBackRemovalForSingleImage(id) }
    }

    /** When the page turns the image [licenseable] of [type] into a layout box, the element's new id follows. */
    fun listenForImageToLayoutBoxConversion(licenseable: Licenseable, type: String) {
        val id = licenseable.willReplaceSvgId ?: return
        editorEventListener.subscribe("design.$type.split", ImageToLayoutBoxConversionAction(id, licenseable, this))
    }

    /** Shows the preview of [licenseable] in the element [id], which waits in the cart for its licence. */
    fun putImageSource(licenseable: Licenseable, id: String, replaceAsImage: Boolean) {
        backgroundRemovals[id] = licenseable
        val source = JSONObject().put("url", licenseable.thumbUrl ?: licenseable.url)
        webView?.updateElement(id, (if (replaceAsImage) JSONObject().put("source", source) else source).toString())
    }

    /** Opens the payment of the licence of the first item in the cart; false when the cart is empty. */
    fun showMediaLicensePayment(action: com.dorderio.app.model.ExportFlow? = null): Boolean {
        val item = backgroundRemovals.values.firstOrNull() ?: return false
        startActivity(android.content.Intent(this, MediaLicensePaymentActivity::class.java)
            .putExtra("item", gson.toJson(item, Licenseable::class.java))
            .putExtra("argMediaPickingFlow", MediaPickingFlow.EDITOR_IMAGE.name)
            .putExtra("text", action?.name))
        return true
    }

    /**
     * Has the licence of [licenseable], placed on the page, from the marketplace (one that the
     * subscription includes); the licensed asset then takes its place, or the element goes when none
     * is had.
     */
    fun obtainLicenseAndPlaceOnCanvas(licenseable: Licenseable, flow: MediaPickingFlow? = null, obtainingBackgroundRemoval: Boolean = false) {
        licenseable.willReplaceSvgId?.let { backgroundRemovals[it] = licenseable }
        if (obtainingBackgroundRemoval) Logger.log("Editor: licence asked for ${licenseable.licenseId}")
        setEditorEnabled(false)
        val wasIncluded = licenseable.includedInSubscription
        // A vector picked for the page is licensed as an asset of its own type, which is placed where it stands.
        val expectingType = (licenseable as? EditorElement)?.takeIf { it.isVector }?.let { BrandKitAssetType.fromKey(it.type.name) }
        obtainLicense(licenseable.joPurchase, licenseable.thumbSize, licenseable.contentType, assetType = expectingType ?: BrandKitAssetType.IMAGE) { assets ->
            val licensed = assets?.filterIsInstance<BrandKitAsset>()
            if (expectingType != null) ExpectedTypeLicenseHandler(false, licenseable, wasIncluded, expectingType)(this@DesignEditorActivity, licensed)
            else LicenseResultHandler(wasIncluded, licenseable, licenseable is Media, flow ?: MediaPickingFlow.EDITOR_IMAGE)(this@DesignEditorActivity, licensed)
        }
    }

    fun setEditorEnabled(enabled: Boolean) = setBusy(!enabled)

    /** Empties the cart, then runs [then]. */
    fun clearShoppingCart(then: () -> Unit) {
        backgroundRemovals.clear()
        then()
    }

    /** Puts the licensed [assets] in place of the previews that waited for them, each in its element. */
    fun placeLicensedElements(assets: List<BrandKitAsset>, flow: MediaPickingFlow) {
        val licensed = assets.filterIsInstance<MediaElement>().map { it.toMedia() }
        ObtainLicenseAction(this, licensed, flow)()
    }

    // --- Videos placed on the page -----------------------------------------------------------------

    /**
     * Places the picked [video] on the page shown: a video of the device is shown by a frame of it
     * while it uploads; a library or YouTube video is placed at once.
     */
    fun placeSelectedVideos(video: Media, flow: MediaPickingFlow) = runOnReady {
        if (!video.isUploadable) return@runOnReady updateVideo(video, flow, canvasSize())
        val replaceId = "VIDEO_${java.util.UUID.randomUUID()}"
        backgroundIds += replaceId
        showProgress(true)
        doAsync {
            val frame = runCatching {
                val retriever = android.media.MediaMetadataRetriever()
                try {
                    retriever.setDataSource(video.fileUrl!!.removePrefix("file://"))
                    retriever.getFrameAtTime(0)
                } finally {
                    retriever.release()
                }
            }.getOrNull()
            uiThread { ThumbnailFetched(replaceId, video, flow)(it, frame) }
        }
    }

    /** The frame of the device's [video] is ready: the video is placed with it, then uploads. */
    fun uploadVideo(flow: MediaPickingFlow, video: Media) {
        backgroundIds.removeAll { it.startsWith("VIDEO_") }
        updateVideo(video, flow, canvasSize())
    }

    /**
     * Adds [video] to the page, fitted in [canvasSize]; once the page has it, a video of the device
     * uploads to the back-end, which gives the element its address.
     */
    fun updateVideo(video: Media?, flow: MediaPickingFlow, canvasSize: Size) {
        video ?: return
        if (video.size.width == 0f) video.size.width = 200f
        if (video.size.height == 0f) video.size.height = 200f
        val (size, position) = calculateBoxes(video.size, canvasSize, .75f)
        val params = JSONObject().put("source", JSONObject().put("url", video.url)).put("thumb_src", video.thumbUrl)
            .put("youtube", video.type == Media.typeYouTubeVideo).put("size", size).put("position", position)
        webView?.addElement("video", params.toString(), AddVideoToCanvasError(this)) { result ->
            val id = result.trim('"')
            video.willReplaceSvgId = id
            showProgress(false)
            if (video.isUploadable) {
                pendingUploadIds += id
                EditorUploader(this, listOf(video), EditorUploader.PhotoResizingLogic.Original, projectId, flow).startUploads()
            }
            AddVideoToCanvasResult(video.type == Media.typeYouTubeVideo, video, this)(result)
        }
    }

    // --- Downloads of the design's files ---------------------------------------------------------

    /** A file of the design that the page is to hand: its [format], its [name] and the app it goes to ([shareToPackage]), if any. */
    data class PendingExport(val format: Format, val name: String, val shareToPackage: String?)

    /** The notification of the download that goes on, while it does. */
    var downloadNotification: NotificationCompat.Builder? = null

    /**
     * The page handed a file of the design as a data URL ([dataUrl]): it is written, as [name] in
     * [format], to the device's public folder (or shared with [shareToPackage]), with a notification.
     */
    fun saveDownloadedFile(dataUrl: String, format: Format, name: String, shareToPackage: String? = null) {
        val project = project ?: return
        val notificationId = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        val nameWithExtension = "$name.${format.extension}"
        ensureNotificationChannel(this, "2.info", getString(R.string.system))
        downloadNotification = NotificationCompat.Builder(this, "2.info")
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentText(nameWithExtension)
            .setProgress(0, 0, true)
        val export = PendingExport(format, name, shareToPackage)
        val holder = ActivityHolder(WeakReference(this))
        lifecycleScope.launch(ioDispatcher) {
            FileDownloadAction(shareToPackage, format, name, format.mimeType, dataUrl, nameWithExtension, notificationId, project, this@DesignEditorActivity, export)(holder)
        }
    }

    /** Asks the page for the next file that waits ([export], a [PendingExport]). */
    fun startVideoDownload(export: Any) {
        pendingEvents.remove(export)
        val pending = export as? PendingExport ?: return
        sendJsonCommand(webView, "download", JSONObject().put("format", pending.format.key()).put("name", pending.name).toString())
    }

    /** A licence could not be had ([reason]): the user is told. */
    fun onLicenseError(reason: String, e: Throwable, json: JSONObject?) {
        reportException(Exception("Licence failed: $reason ${json ?: ""}", e))
        iToastRes(R.string.failed_to_load_image)
    }

    /** The progress dialog shown while a picked video is prepared (cleared of its dismiss handler once the video is ready). */
    @Suppress("DEPRECATION")
    var progressDialog: android.app.ProgressDialog? = null

    /** The element that a picked licensed item is to replace, if any. */
    var svgIdToReplace: String? = null

    /** Keeps the licensed item [licenseable] in the cart under the element it replaces, for its licence. */
    fun setImagesData(licenseable: Licenseable) {
        licenseable.willReplaceSvgId?.let { backgroundRemovals[it] = licenseable }
    }

    /** Adds an element of [type] (a vector or an image, shown by [thumbSrc]) of [size] to the shown page ([PlaceVectorOrImageOnCanvasCallback]). */
    fun placeVectorOrImageOnCanvas(type: String, isVector: Boolean, thumbSrc: String, size: Size, originalSrc: String? = null, joParams: JSONObject = JSONObject(), licenseable: Licenseable? = null) =
        PlaceVectorOrImageOnCanvasCallback(this, size, joParams, isVector, thumbSrc, originalSrc, type, licenseable)(canvasSize())

    /**
     * An element picked in a pull-out picker (a sticker, an icon, a shape, licensed media) goes on the page
     * ([ElementSizeCallback]); a paid one waits for the page to be saved, then comes back as [deferredEvent].
     */
    fun onElementPicked(event: CommandEvent, deferredEvent: CommandEvent? = null) {
        val element = event.obj as? EditorElement ?: return
        ElementSizeCallback(element, this, deferredEvent, event)(canvasSize())
    }

    // --- Video proceed, text picker and the editor's first show ---------------------------------

    /** Shows a progress dialog titled [titleRes] that tells [messageRes]; [hideProgress] closes it. */
    @Suppress("DEPRECATION")
    fun showProgress(titleRes: Int, messageRes: Int) {
        progressDialog?.dismiss()
        progressDialog = android.app.ProgressDialog(this).apply {
            setTitle(titleRes)
            setMessage(getString(messageRes))
            isIndeterminate = true
            show()
        }
    }

    /** Closes the pull-out panel ([fragment] when it is the one shown, any otherwise). */
    fun closeSheet(fragment: Fragment?, animate: Boolean) = hideAnimation()

    /** True while the activity is neither finishing nor destroyed. */
    fun isAlive(): Boolean = !isFinishing && !isDestroyed

    /**
     * Opens the text picker once the company's texts can be had ([PickTextAction]); [replacing]
     * when the picked text takes the selected text's place, [silentUpdate] when no panel opens.
     */
    fun forwardToBaseSecond(replacing: Boolean, silentUpdate: Boolean, designId: String?) {
        hideProgress()
        Logger.log("Editor: text picker for design $designId${if (replacing) ", replacing" else ""}")
        if (!silentUpdate) showScreen(Screen.PULL_OUT_TEXT_PICKER)
    }

    val configRepository: com.dorderio.app.network.ConfigRepository get() = com.dorderio.app.Dorderio.configRepository

    /** The actions of the editor's top bar (the options menu), each with whether it can be used now. */
    val topBarActions = MutableStateFlow(listOf(com.dorderio.app.ui.compose.editor.EditorTopBarAction(com.dorderio.app.ui.compose.editor.EditorTopBarActionType.LAYERS)))

    /** Whether the top bar's [type] action can be used now. */
    fun isTopBarActionEnabled(type: com.dorderio.app.ui.compose.editor.EditorTopBarActionType): Boolean =
        topBarActions.value.firstOrNull { it.type == type }?.enabled ?: true


    /** Clears the page's panels and selection before the template picker takes the screen. */
    fun prepareForTemplatePicker() {
        hideAnimation()
        dismissPopups()
    }


    /**
     * The export sheet: the sizes that the design can go out in (those of the known formats, the
     * page's own picked first) and Send to, which asks the page for the shown page's picture. A
     * size that the page doesn't have asks first whether to go on, resize or stop ([ExportSheetBuilder]).
     */
    fun showExportSheet() {
        val sheet = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        val page = currentPage - 1
        val pageUnit = project?.pages?.getOrNull(page)?.unit ?: "px"
        val sizes = com.dorderio.app.model.LayoutFormats.formats().filter { it.width > 0f && it.height > 0f }
            .map { com.dorderio.app.network.DownloadProjectService.PredefinedSize(it.title, it.width, it.height, it.unit) }
        var picked = sizes.firstOrNull { it.matches(canvasSize(), pageUnit) } ?: sizes.firstOrNull()
        val overrideSize = kotlin.jvm.internal.Ref.BooleanRef()
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val group = android.widget.RadioGroup(this)
        for (size in sizes) group.addView(android.widget.RadioButton(this).apply {
            id = View.generateViewId()
            text = size.name
            isChecked = size == picked
            setOnClickListener {
                picked = size
                overrideSize.element = false
            }
        })
        list.addView(group)
        val bSendTo = Button(this).apply { id = R.id.bSendTo; setText(R.string.send_to) }
        bSendTo.setOnClickListener {
            val size = picked
            if (size != null && !overrideSize.element && !size.matches(canvasSize(), pageUnit))
                com.dorderio.core.util.AlertUtils.show(com.dorderio.core.util.AlertUtils.alert(this, getString(R.string.the_page_is_not_the_size_of_s, size.name), null,
                    ExportSheetBuilder(overrideSize, bSendTo, sheet, size, this, page)))
            else {
                com.dorderio.core.util.dismissSafely(sheet)
                startVideoDownload(PendingExport(com.dorderio.app.network.Format.PNG, project?.title?.takeIf { it.isNotBlank() } ?: "design", null))
            }
        }
        list.addView(bSendTo)
        sheet.setContentView(list)
        sheet.show()
    }


    // --- The action bar's balloon popups (the older editor's sub-actions) ----------------------

    /** The balloon popup that shows an action's sub-actions, under the action and each sub-action. */
    val balloonPopups = HashMap<ElementAction, android.widget.PopupWindow>()

    /** What the colour picked in the colour picker (request 9106) goes to. */
    var onColorPicked: ((Int) -> Unit)? = null

    /** The title of [action]'s cell: its title, a shape's colour, else the action's name. */
    fun actionLabel(action: ElementAction): String = when {
        action.title != 0 -> getString(action.title)
        action.element.parent != null && action.element.fillColor != null -> action.element.fillColor!!
        else -> action.type.name
    }

    /** Shows the sub-actions of [item], the action bar's cell [index], in a balloon popup by [anchor]. */
    fun showBalloonPopup(item: ElementAction, index: Int, anchor: View) {
        val group = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val popup = android.widget.PopupWindow(group, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        item.subItems?.forEach { subItem ->
            group.addView(Button(this).apply {
                text = actionLabel(subItem)
                tag = subItem
                setOnClickListener(BalloonPopupClickListener(item, this@DesignEditorActivity, group, subItem, index))
            })
            balloonPopups[subItem] = popup
        }
        balloonPopups[item] = popup
        popup.showAsDropDown(anchor)
    }

    /**
     * Runs [subItem], picked in the balloon popup of [item] (the action bar's cell [index]): the
     * colour picker opens for the shape, whose picked colour fills it; until then the cell shows
     * the sub-action.
     */
    fun applyElementAction(item: ElementAction, index: Int, subItem: ElementAction) {
        item.subAction = subItem.type
        item.icon = subItem.icon
        item.title = subItem.title
        item.pageIndex = subItem.pageIndex
        notifyItemChanged(index)
        onColorPicked = EdgelessEditorActivityFillColorSelected(subItem.element, this,
            EdgelessEditorActivityRemoveParentAndNotify(this, item, subItem, index), item.element)
        val current = subItem.element.fillColor?.let { runCatching { android.graphics.Color.parseColor(it) }.getOrNull() }
        startActivityForResult(android.content.Intent(this, ColorPickerActivity::class.java).putExtra("item", current ?: 0), 9106)
    }

    /** Shows the action bar's cell [position] anew, with its action's title. */
    override fun notifyItemChanged(position: Int) {
        val cell = findViewById<LinearLayout>(R.id.llElementActions)?.getChildAt(position) as? Button ?: return
        elementActions.getOrNull(position)?.let { cell.text = actionLabel(it) }
    }


    // --- A page that the editor's page asks for (pageIds, DesignEditorWebViewClient) -----------

    /** The id of the page shown; setting it to one of the project's pages shows that page ([currentPage]). */
    var currentPageId: String?
        get() = project?.pages?.getOrNull(currentPage - 1)?.id?.toString()
        set(value) {
            project?.pages?.indexOfFirst { it.id.toString() == value }?.takeIf { it >= 0 }?.let { currentPage = it + 1 }
        }

    /** Shows or hides the system's navigation bar over the editor. */
    fun setNavigationVisible(visible: Boolean) {
        val controller = androidx.core.view.WindowCompat.getInsetsController(window, window.decorView)
        val bars = androidx.core.view.WindowInsetsCompat.Type.navigationBars()
        if (visible) controller.show(bars) else controller.hide(bars)
    }

    /** Loads the editor's page for the current page anew, unless it shows that already; [force] loads it in any case. */
    fun reloadWebView(force: Boolean) {
        val url = editorUrl()
        if (force || webView?.url != url) loadEditor(url)
    }

    /** The page asked for is shown: it leaves [pageIds], and the toolbar and actions show the page. */
    fun updateAfterPageLoad() {
        pageIds.poll()
        refreshUi()
    }


    /** Shows the licensed [element] in the page's element [id], in place of its unlicensed preview. */
    fun placeImageOnCanvas(element: MediaElement, id: String) {
        failedIds.remove(id)
        webView?.updateElement(id, JSONObject().put("url", element.url ?: element.thumbUrl).toString())
    }

    /** Opens the font panel for [element], with the editor's restrictions, the element's type and its font size. */
    fun showFontPicker(element: EditorElement) = openScreen(Screen.PULL_OUT_FONT_PICKER, "argRestrictions" to restrictions.toString(),
        "argElementType" to element.type.ordinal, "argFontSize" to (element.textSettings?.fontSize ?: 0f))

    // --- The print's proof ------------------------------------------------------------------------

    /**
     * The proof step asks for the order's PDF proof: when the flags say so the back end makes it from
     * the order's pages, with their bleed (and [mirrorEdges]: whether the edges are mirrored into it);
     * else the file at [url], or the order's print file, is downloaded. The step hears how it goes
     * ("cmdPrintPdfDownload*").
     */
    fun checkProof(url: String?, mirrorEdges: Boolean) {
        val order = printOrder ?: return
        val processing = com.dorderio.app.utilities.alwaysProcessProofs() || (order.proof?.available == true &&
            com.dorderio.app.utilities.canProcessProofs() && !com.dorderio.app.utilities.isProcessingDisabled())
        CommandEvent("cmdPrintPdfDownloadProgress", data = com.dorderio.app.model.FileStatus("cmdPrintPdfDownloadProgress", url.orEmpty(), indeterminate = true)).post(0L)
        if (!processing) return downloadProof(order, url ?: order.design?.printFile)
        val body = JSONObject().put("design_id", project?.id).put("page_ids", JSONArray(order.design?.pageIds.orEmpty()))
            .put("mirror_edges", mirrorEdges).put("bleed", margins?.let { JSONObject(gson.toJson(it)) })
        FirestarterK(this, "business/print-order/${order.id}/proof", body.toString().toRequestBody("application/json".toMediaType()), null, true, MethodType.POST) { response ->
            downloadProof(order, response.result?.optString("url")?.ifEmpty { null })
        }
    }

    /** Downloads the proof at [url] into the downloads and tells the proof step: its file, or that it failed. */
    private fun downloadProof(order: com.dorderio.app.model.PrintOrder, url: String?) {
        lifecycleScope.launch {
            val file = url?.let { kotlinx.coroutines.withContext(ioDispatcher) { com.dorderio.app.network.downloadFile(it, java.io.File(downloadFolder(), "proof-${order.id}.pdf")) } }
            if (file != null) CommandEvent("cmdPrintPdfDownloaded", data = order, text = url, item = file.absolutePath).post(0L)
            else CommandEvent("cmdPrintPdfDownloadFail", text = url, data = com.dorderio.app.model.FileStatus("cmdPrintPdfDownloadFail", url.orEmpty(), finished = true,
                message = getString(R.string.failed_to_download_s, "PDF"), url = url)).post(0L)
        }
    }

    /**
     * The editor brought to the front again (a page opened in the page order, a template picked for
     * the page) runs the script that the new intent carries on its page, or once the page has loaded.
     */
    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        intent.getStringExtra("argOnPageChangedJsStringToRun")?.let { onPageChangedJs = it }
        val js = intent.getStringExtra("argOnEditorLoadedJsStringToRun") ?: return
        if (isEditorReady) webView?.runJs(js) else onEditorLoadedJs = js
    }

    /** Puts [text] (of the text panels, with nothing selected) on the page as a new text element, which is then selected. */
    fun addText(text: String) =
        webView?.createElement("text", JSONObject().put("content", text).toString(), AddTextToCanvasError(this), AddTextToCanvasResult(this))
}

/** Sets the actions that [activity]'s editor offers for this element anew. */
fun EditorElement.updateApplicableActions(activity: DesignEditorActivity) {
    applicableActions.clear()
    applicableActions.addAll(activity.buildElementActions(listOf(this)))
}

/** Closes the balloon popup (the name the older editor's action bar calls it by). */
fun android.widget.PopupWindow.a() = dismiss()
