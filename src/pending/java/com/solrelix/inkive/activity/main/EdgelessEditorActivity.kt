/*
 * Hosts a web-based design editor in a WebView and connects native controls to it in both
 * directions. Toolbar buttons and picker results go to the page as commands and selection updates
 * through WebViewBridge. Events from the page arrive through JsEventBridge listeners, which update
 * shared state (undo/redo flags, current page, selected elements, the action list) and then touch
 * views on the UI thread. A selection event rebuilds the action row; tapping an action runs
 * processElementAction, which sends an update and refreshes the affected rows. Several reads
 * register a one-shot listener first and then send the request, so the reply cannot arrive before
 * anyone is listening.
 */
package com.solrelix.inkive.activity.main

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.solrelix.dorderio.R
import com.solrelix.inkive.ApiConfig
import com.solrelix.inkive.MainActivity
import com.solrelix.inkive.activity.EditorPhotoPickerActivity
import com.solrelix.inkive.activity.adapter.Recycler.ActionListAdapter
import com.solrelix.inkive.activity.adapter.Recycler.SpacingDecoration
import com.solrelix.inkive.fragments.PickTemplateFlowType
import com.solrelix.inkive.fragments.PickTemplateFragment
import com.solrelix.inkive.fragments.editor.BackgroundPickerFragment
import com.solrelix.inkive.fragments.editor.FontPickerFragment
import com.solrelix.inkive.fragments.editor.ShapePickerFragment
import com.solrelix.inkive.fragments.editor.StickerPickerFragment
import com.solrelix.inkive.fragments.editor.TextBannerPickerFragment
import com.solrelix.inkive.model.AGProject
import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.model.AgElementAction
import com.solrelix.inkive.model.AgElementActionType
import com.solrelix.inkive.model.AgLayoutFormat
import com.solrelix.inkive.model.AgPhoto
import com.solrelix.inkive.model.AgTextAlignment
import com.solrelix.inkive.model.CanvasSize
import com.solrelix.inkive.model.CommandEvent
import com.solrelix.inkive.model.FontFamily
import com.solrelix.inkive.singleton.ActivityTracker
import com.solrelix.inkive.utilities.Analytics
import com.solrelix.inkive.utilities.DisplayUtils
import com.solrelix.inkive.utilities.MessageUtils
import com.solrelix.inkive.utilities.PreferenceStore
import com.solrelix.inkive.widget.OnItemClickListener
import com.solrelix.inkive.widget.RecyclerItemClickListener
import com.solrelix.inkive.widget.spinnerwheel.AbstractWheel
import com.solrelix.inkive.widget.spinnerwheel.SpinnerWheelOnScrollListener
import com.solrelix.inkive.widget.spinnerwheel.WheelHorizontalView
import com.solrelix.inkive.widget.spinnerwheel.WheelVerticalView
import com.solrelix.inkive.widget.spinnerwheel.adapters.NumericWheelAdapter
import com.facebook.Session
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.edgeless_editor_activity.*
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.selector
import org.jetbrains.anko.wrapContent
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.ArrayList

class EdgelessEditorActivity : AppCompatActivity(), AgElementPickListener {
    /**
     * Used only by the WebViewClient error log.
     */
    private val TAG = EdgelessEditorActivity::class.java.simpleName
    /**
     * The application object, cast in onCreate; onStop reaches through it to refresh the projects
     * list.
     */
    private var mainActivity: MainActivity? = null
    private var project: AGProject? = null
    /**
     * Design id placed in the editor URL and in the photo picker intent; replaced by the id
     * carried by the page's editorLoaded event.
     */
    private var inkiveId: String? = null
    /**
     * Selects what onCreate loads: 1 loads the editor for inkiveId, 7 loads the argUrlString URL,
     * and any other value loads nothing. Also decides whether onStop refreshes the projects list.
     */
    private var webViewActivityType: Int = 0
    /**
     * Created from the webView before any listener is registered; every addEventListener and
     * listenOnce call goes through it.
     */
    private var webBridge: JsEventBridge? = null
    /**
     * Page number sent in the editor URL; kept current by editor.page.moveTo events and
     * onNewIntent, and written out in onSaveInstanceState.
     */
    private var currentPage: Int = 1
    /**
     * The same list instance is handed to ActionListAdapter, so it is changed in place with
     * clear/addAll; assigning a new list would leave the adapter showing the old one.
     */
    private var selectionActions: MutableList<AgElementAction> = mutableListOf()
    /**
     * Elements named by the latest select event. processElementAction and the replace-image path
     * read first(), so they need at least one element here.
     */
    private var selectedElements: List<AgElement> = mutableListOf()
    /**
     * Mirror of can_undo from the page's save events; the undo buttons do nothing until an event
     * sets it true.
     */
    private var canUndo = false
    /**
     * Mirror of can_redo, handled the same way as canUndo for the redo buttons.
     */
    private var canRedo = false
    private var editorLoaded = false
    /**
     * Set by onEditorLoaded; it enables the add buttons, switches back handling to the page's
     * close command, and allows the project to be saved in instance state.
     */
    private var designLoaded = false
    /**
     * Optional script from the intent, run once the page reports that the editor has loaded.
     */
    private var onEditorLoadedJs: String? = null
    /**
     * Wheel picker currently attached to rlEditorView, or null; resetWebViewLayout removes it and
     * clears this field.
     */
    private var wheelView: View? = null
    /**
     * Text bar inflated by openKeyboardForElement, or null when no bar is shown.
     */
    private var keyboardBarView: View? = null

    /**
     * Builds the views, registers the bridge listeners, reads the intent and any saved state,
     * configures the WebView and then loads the URL. Listeners are registered before loadUrl so
     * that early page events such as editorLoaded are not missed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edgeless_editor_activity)
        supportActionBar?.hide()
        // Must run before the listener registrations below, because they all go through webBridge.
        webBridge = JsEventBridge(webView)

        // LOADING ANIMATION
        val anim = AlphaAnimation(1.0f, 0.4f)
        // The logo fades between full and 0.4 alpha, 1.5 s per pass with REVERSE mode; 100 repeats
        // give 101 passes, about 151 s, unless the loading screen is hidden first.
        anim.duration = 1500
        anim.repeatCount = 100
        anim.repeatMode = Animation.REVERSE
        ivDorderioLogo.startAnimation(anim)

        // TIP OF THE DAY
        val tipResId = getEditorTips()
        val prefs = PreferenceStore(this)
        // Rotates the loading tip: -1 is treated as no tip shown yet and starts at 0; otherwise
        // the index advances and wraps. With nine tips, a stored 8 becomes 9, wraps to 0, and 0 is
        // saved.
        var indexTipToBeShown = prefs.getInt("prefsKeyLastShownEditorTipIndex")
        if (indexTipToBeShown == -1) {
            prefs.putInt("prefsKeyLastShownEditorTipIndex", 0)
            indexTipToBeShown = 0
        } else {
            indexTipToBeShown++
            if (indexTipToBeShown >= getEditorTips().size) {
                indexTipToBeShown = 0
            }
            prefs.putInt("prefsKeyLastShownEditorTipIndex", indexTipToBeShown)
        }
        // tipResId is the same list whose size bounds the index above, so the lookup stays in
        // range.
        tvLoadingTip.text = getString(tipResId[indexTipToBeShown])

        // EDITOR ACTION BUTTONS SETTINGS
        val manager = GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false)
        rvSelectionActions.layoutManager = manager
        rvSelectionActions.setHasFixedSize(true)

        // EDITOR ACTION LISTENER
        val spacing = org.jetbrains.anko.i.a(rvSelectionActions.context, 2)
        rvSelectionActions.addItemDecoration(SpacingDecoration(spacing))
        rvSelectionActions.adapter = ActionListAdapter(this, selectionActions)
        rvSelectionActions.addOnItemTouchListener(RecyclerItemClickListener(this, object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Touches outside any item report a negative position, and the list may have been
                // cleared since the touch began, so only valid positions are dispatched.
                if (position >= 0 && position < selectionActions.size) {
                    processElementAction(selectionActions[position], position)
                }
            }
        }))

        // Applies the layout for the starting orientation; onConfigurationChanged calls it again
        // on later changes.
        onOrientationChanged(resources.configuration.orientation)

        // SET UP ONCLICK LISTENERS FOR BUTTONS
        fun onZoomOut() {
            // Zoom commands go straight to the page with no local state.
            WebViewBridge.editorCommand(webView, "zoom_out")
        }
        ivEditorZoomOutP.onClick { onZoomOut() }
        ivEditorZoomOutL.onClick { onZoomOut() }

        fun onZoomIn() {
            WebViewBridge.editorCommand(webView, "zoom_in")
        }
        ivEditorZoomInP.onClick { onZoomIn() }
        ivEditorZoomInL.onClick { onZoomIn() }

        fun onUndo() {
            // Ignored until a save event has reported can_undo as true.
            if (canUndo) {
                WebViewBridge.editorCommand(webView, "undo")
            }
        }
        ivEditorUndoP.onClick {
            onUndo()
        }
        ivEditorUndoL.onClick {
            onUndo()
        }

        fun onRedo() {
            // Ignored until a save event has reported can_redo as true.
            if (canRedo) {
                WebViewBridge.editorCommand(webView, "redo")
            }
        }
        ivEditorRedoP.onClick { onRedo() }
        ivEditorRedoL.onClick { onRedo() }

        fun onBack() {
            // Both back buttons share onBackPressed, which asks the page to close once the design
            // is loaded.
            onBackPressed()
        }
        ivEditorBackP.onClick { onBack() }
        ivEditorBackL.onClick { onBack() }

        fun onCustomize() {
            showCustomizeBottomSheet()
        }
        ivEditorCustomizeP.onClick { onCustomize() }
        ivEditorCustomizeL.onClick { onCustomize() }

        // Add button: lets the user pick what kind of element to add
        fun onAdd() {
            // Maps the chosen option to a picker: 0 text, 1 photo, 2 sticker, and any other index
            // opens the background picker.
            selector(null, listOf("Text", "Photo", "Sticker", "Background")) { index ->
                when (index) {
                    0 -> showTextBannerPicker()
                    1 -> openPhotoPicker()
                    2 -> showStickerPicker()
                    else -> showBackgroundPicker()
                }
            }
        }
        // Adding stays disabled until onEditorLoaded sets designLoaded.
        ivEditorAddP.onClick { if (designLoaded) onAdd() }
        ivEditorAddL.onClick { if (designLoaded) onAdd() }

        // LISTEN FOR INCOMING DATA AND EVENTS FROM WEB
        webBridge?.addEventListener("editorLoaded") { json, _, _ ->
            editorLoaded = true
            // View work is posted with runOnUiThread; editorLoaded is set before the post, while
            // designLoaded only changes inside onEditorLoaded.
            runOnUiThread { onEditorLoaded(json.getString("id")) }
        }

        // Once designLoaded is true, onBackPressed only sends the close command, so this finish is
        // the shown way the activity then ends.
        webBridge?.addEventListener("closeEditor") { _, _, _ ->
            finish()
        }

        // The page hands over a URL, which downloadFile passes to DownloadManager.
        webBridge?.addEventListener("catchFile") { json, _, _ ->
            runOnUiThread { downloadFile(json.getString("url")) }
        }

        // optBoolean falls back to the current value, so a flag missing from the event stays
        // unchanged; {"can_undo": true} sets canUndo and leaves canRedo as it was.
        val onPageSaved = { json: JSONObject, _: JSONArray, _: String ->
            canUndo = json.optBoolean("can_undo", canUndo)
            canRedo = json.optBoolean("can_redo", canRedo)
        }
        // Both the saved and the already-saved events carry the same flags, so both use one
        // handler.
        webBridge?.addEventListener("editor.page.saved", onPageSaved)
        webBridge?.addEventListener("editor.page.alreadySaved", onPageSaved)

        // Keeps currentPage on the page being viewed, so saved state and later requests use it.
        webBridge?.addEventListener("editor.page.moveTo") { json, _, _ ->
            currentPage = json.getInt("page")
        }

        // Consumes a single AppBridge.supported event and does nothing with it.
        webBridge?.listenOnce("AppBridge.supported") { _, _, _ -> }
        // Shape definitions arrive in the array argument; they are copied into a list of objects
        // before the picker is opened on the UI thread.
        webBridge?.addEventListener("factory.shapesData") { _, array, _ ->
            val shapes = ArrayList<JSONObject>()
            for (index in 0 until array.length()) {
                shapes.add(array.getJSONObject(index))
            }
            runOnUiThread { showShapePicker(shapes) }
        }

        // Shared by select and doubleTap: wraps each id in an AgElement, replaces
        // selectedElements, refills the action list in place, and hides the action bar when
        // nothing is selected.
        val onEditorSelect = { ids: JSONArray ->
            runOnUiThread {
                val elements = mutableListOf<AgElement>()
                for (index in 0 until ids.length()) {
                    elements.add(AgElement(ids.getString(index)))
                }
                selectedElements = elements
                selectionActions.clear()
                selectionActions.addAll(buildSelectionActions(elements))
                // The whole list has been replaced, so a full refresh is needed rather than
                // per-item updates.
                rvSelectionActions.adapter.notifyDataSetChanged()
                setElementActionsBarVisible(elements.isNotEmpty())
            }
        }
        webBridge?.addEventListener("editor.select") { _, array, _ -> onEditorSelect(array) }
        webBridge?.addEventListener("editor.doubleTap") { _, array, _ -> onEditorSelect(array) }

        // The cast requires the application class to be MainActivity; any other class throws
        // ClassCastException.
        mainActivity = application as MainActivity

        // Defaults apply when the extras are absent: type 1 and page 1.
        webViewActivityType = intent.getIntExtra("argWebViewActivityType", 1)
        project = intent.getParcelableExtra("argAgProject")
        inkiveId = project?.inkiveId
        currentPage = intent.getIntExtra("argEditorCurrentPage", 1)
        onEditorLoadedJs = intent.getStringExtra("argOnEditorLoadedJsStringToRun")
        val urlString = intent.getStringExtra("argUrlString")

        // After recreation, the saved id is used only when the intent had none, a saved project
        // replaces the intent's, and any known id forces type 1 so that the existing design is
        // reopened rather than created again from argUrlString.
        if (savedInstanceState != null) {
            val p = savedInstanceState.getParcelable<AGProject>("argAgProject")
            if (inkiveId == null) {
                inkiveId = savedInstanceState.getString("argInkiveId")
            }
            if (p != null) {
                project = p
            }
            if (inkiveId != null) {
                webViewActivityType = 1
            }
        }

        // WebView timers are shared across the process, so this resumes JavaScript timers that may
        // have been paused elsewhere.
        webView.resumeTimers()
        // The editor page and both bridges depend on JavaScript.
        webView.settings.setJavaScriptEnabled(true)
        webView.settings.setSupportZoom(true)
        webView.settings.useWideViewPort = true
        webView.settings.setBuiltInZoomControls(true)
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true

        //noinspection deprecation
        if (Build.VERSION.SDK_INT < 19)
            // Before API 19 the WebView needs an explicit location for its web database; later
            // versions ignore this setting.
            webView.settings.databasePath = this.getDatabasePath("pagecraft").path

        webView.webChromeClient = WebChromeClient()
        // Makes AndroidJsInterface reachable from page scripts under the name Android.
        webView.addJavascriptInterface(AndroidJsInterface(this), "Android")

        // Remote WebView debugging is turned on only for debuggable builds, and only from API 19,
        // where the static method exists; Kotlin's infix and binds tighter than !=, so the flag is
        // masked before the comparison.
        if (Build.VERSION.SDK_INT >= 19 && 0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
            WebView.setWebContentsDebuggingEnabled(true)

        webView.webViewClient = object : WebViewClient() {
            // Load errors are only logged; the loading screen stays up.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Log.e(TAG, "onReceivedError: $errorCode")
            }
        }
        DisplayUtils.reset()
        when (webViewActivityType) {
            1 -> {
                Analytics.logEvent("Loading Editor")
                // For example, id abc and page 2 give baseUrl followed by
                // editor/?id=abc&p=2&clean=true.
                val editorUrl = "${ApiConfig.baseUrl}editor/?id=$inkiveId&p=$currentPage&clean=true"
                webView.loadUrl(editorUrl)
            }
            7 -> {
                Analytics.logEvent("Creating project and loading editor")
                // Used when a new project is created; the page then reports its new id through
                // editorLoaded.
                webView.loadUrl(urlString)
            }
        }
        // Held weakly so that the tracker does not keep a finished activity alive.
        ActivityTracker.setEditorActivity(WeakReference(this))
    }

    /**
     * Marks the design as usable, takes on the id the page reports, runs any pending script before
     * signalling readiness, and finally removes the loading screen.
     */
    private fun onEditorLoaded(id: String) {
        designLoaded = true
        inkiveId = id
        StringBuilder("designId: ").append(inkiveId!!)
        if (onEditorLoadedJs != null) {
            WebViewBridge.runJavascript(webView, onEditorLoadedJs!!)
        }
        WebViewBridge.onEditorReady(webView)
        rlLoadingScreen.visibility = View.GONE
    }

    /**
     * Adds a picked sticker or shape centred on the canvas; the canvas size is read from the page
     * first.
     */
    override fun onAgElementPicked(agElement: AgElement) {
        StringBuilder("agElement.id: ").append(agElement.id)
        getCanvasSizeAndDo { canvasSize ->
            addSticker(agElement, canvasSize)
        }
    }

    /**
     * Registers the one-shot listener before requesting template data, so a fast reply is not
     * lost. The callback reads size.width and size.height from the reply and runs the action on
     * the UI thread.
     */
    fun getCanvasSizeAndDo(action: (CanvasSize) -> Unit) {
        webBridge?.listenOnce("design.get.template") { json, _, _ ->
            runOnUiThread {
                val size = json.getJSONObject("size")
                action(CanvasSize(size.getDouble("width").toFloat(), size.getDouble("height").toFloat()))
            }
        }
        WebViewBridge.requestDesignData(webView, "template")
    }

    /**
     * Only the page number changes here and nothing is reloaded; an intent without the extra
     * resets currentPage to 1, and a null intent leaves it as it was.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.getIntExtra("argEditorCurrentPage", 1)?.let {
            currentPage = it
        }
        StringBuilder("new page is: ").append(currentPage)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Exposes the editor WebView to code outside this activity.
     */
    fun editorWebView(): WebView {
        return webView
    }

    fun setElementActionsBarVisible(visible: Boolean) {
        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
        flElementActionsBar.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Clears focus and hides the soft keyboard before removing the bar; with no bar open it only
     * sets the field to null again.
     */
    fun hideKeyboardBar() {
        val editText = keyboardBarView?.let { it.findViewById(R.id.editText) as EditText }
        editText?.let {
            it.clearFocus()
            MessageUtils.removeFromParent(it)
            MessageUtils.hideKeyboard(this)
        }
        keyboardBarView?.let {
            MessageUtils.removeFromParent(it)
        }
        keyboardBarView = null
    }

    /**
     * Replaces any open bar with a new one pinned to the bottom of rlEditorView. Each edit is
     * written to agElement and sent to the page, and the font button routes a chosen font to the
     * page as well.
     */
    fun openKeyboardForElement(agElement: AgElement) {
        keyboardBarView?.let {
            MessageUtils.removeFromParent(it)
        }
        // Inflating against rlEditorView without attaching it gives RelativeLayout params; the
        // view is then added by hand and its params are replaced below.
        val keyboardBar = layoutInflater.inflate(R.layout.editor_keyboard_text_bar, rlEditorView, false)
        rlEditorView.addView(keyboardBar)
        val editText = keyboardBar.findViewById(R.id.editText) as EditText
        val rlParams = RelativeLayout.LayoutParams(matchParent, wrapContent)
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        keyboardBar.layoutParams = rlParams
        editText.setText(agElement.text)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                agElement.text = editable.toString()
                // JSONObject.quote escapes quotes and newlines, so text like He said "hi" is sent
                // as "He said \"hi\"" and stays a valid literal.
                WebViewBridge.updateSelection(webView, "{'html': " + JSONObject.quote(editText.text.toString()) + " }")
            }

        })
        (keyboardBar.findViewById(R.id.ivEditorHideKeyboard) as ImageView).onClick { hideKeyboardBar() }
        (keyboardBar.findViewById(R.id.ivEditorShowFont) as ImageView).onClick {
            showFontPicker(agElement) { font ->
                WebViewBridge.updateSelection(webView, "{'font': " + JSONObject.quote(font.name) + " }")
            }
        }
        // Stored only after setup, so hideKeyboardBar and later calls can find this bar.
        keyboardBarView = keyboardBar
        editText.requestFocus()
        MessageUtils.showKeyboard(this, editText)
    }

    fun newJsonObject(): JSONObject {
        return JSONObject()
    }

    fun resetWebViewLayout() {
        // Clears the margins left for the wheel picker and removes the wheel
        val webViewParams: RelativeLayout.LayoutParams
        webViewParams = webView.layoutParams as RelativeLayout.LayoutParams
        webViewParams.bottomMargin = 0
        webViewParams.rightMargin = 0
        webView.layoutParams = webViewParams
        if (wheelView != null) {
            // The wheel was added to rlEditorView by showWheelPicker, so its parent is a
            // ViewGroup.
            val parent = wheelView!!.parent as ViewGroup
            parent.removeView(wheelView)
            wheelView = null
        }
    }

    /**
     * Resets only native state and views; callers that change the page's selection send their own
     * command first, as with deselect_all and delete.
     */
    fun clearSelection() {
        selectedElements = mutableListOf()
        setElementActionsBarVisible(false)
        hideKeyboardBar()
        resetWebViewLayout()
    }

    /**
     * No elements give an empty list, and one element gives that element's own actions. Two or
     * more give a single Group action on a placeholder element, because grouping applies to the
     * whole multi-selection; for example, three selected ids show one Group button.
     */
    fun buildSelectionActions(agElements: List<AgElement>): List<AgElementAction> {
        if (agElements.size == 0) {
            return mutableListOf()
        }
        return if (agElements.size == 1) {
            agElements.first().actions
        } else {
            val list = mutableListOf<AgElementAction>()
            list.add(AgElementAction(AgElementActionType.agElementActionGroup, AgElement("fake")))
            list
        }
    }

    /**
     * Adds the template picker in editor flow on top of the container's current contents; add is
     * used rather than replace.
     */
    private fun showTemplatePicker(agLayoutFormat: AgLayoutFormat) {
        StringBuilder("loading template picker fragment for agLayoutFormat.id: ").append(agLayoutFormat.id)
        val ft = supportFragmentManager.beginTransaction()
        val fragment = PickTemplateFragment()
        fragment.agLayoutFormat = agLayoutFormat
        fragment.flowType = PickTemplateFlowType.pickTemplateEditorFlow
        ft.add(R.id.flFragmentContainer, fragment, "PickTemplateFragmentTag")
        ft.commit()
    }

    /**
     * Builds an image descriptor from the element's data for setImagesData. Most versions reuse
     * the URL, while mobile and thumb swap the -web. segment, so .../bg-web.jpg gives
     * .../bg-mobile.jpg and .../bg-thumb.jpg. The data must be present and hold readable_name,
     * count and url, or getString/getInt throw JSONException.
     */
    private fun setImagesData(agElement: AgElement) {
        val image = JSONObject()
        image.put("name", agElement.data!!.getString("readable_name"))
        image.put("count", agElement.data!!.getInt("count"))
        val version = JSONObject()
        val url = agElement.data!!.getString("url")
        version.put("original", url)
        version.put("largeweb", url)
        version.put("web", url)
        version.put("tab", url)
        version.put("mobile", agElement.data!!.getString("url").replace("-web.", "-mobile."))
        version.put("thumb", agElement.data!!.getString("url").replace("-web.", "-thumb."))
        image.put("version", version)
        WebViewBridge.runJavascript(webView, "AppBridge.editor.setImagesData(" + image.toString() + ")")
    }

    private fun addSticker(agElement: AgElement, canvasSize: CanvasSize) {
        // The sticker's own size is fitted to the canvas with factor 0.65 by MessageUtils.fitSize.
        val stickerSize = MessageUtils.fitSize(CanvasSize(agElement.width.toFloat(), agElement.height.toFloat()), canvasSize, 0.65f)
        val size = JSONObject()
        size.put("width", stickerSize.width)
        size.put("height", stickerSize.height)
        val position = JSONObject()
        // Centres the sticker: on a 1000 by 800 canvas, a 400 by 300 sticker lands at x 300, y
        // 250.
        position.put("x", (canvasSize.width - stickerSize.width) / 2.0f)
        position.put("y", (canvasSize.height - stickerSize.height) / 2.0f)
        val joParams = JSONObject()
        joParams.put("sticker_id", agElement.id)
        joParams.put("size", size)
        joParams.put("position", position)
        joParams.put("thumb_src", agElement.thumbUrl)
        WebViewBridge.addElement(webView, "sticker", joParams.toString())
    }

    /**
     * Dispatches one tapped action against the first selected element. Toggles send the new value
     * computed from the current flag, then flip the local flag, then refresh the row. Actions
     * whose state depends on each other also refresh their sibling rows by type.
     */
    private fun processElementAction(action: AgElementAction, position: Int) {
        val agElement = selectedElements.first()
        // Recomputes this row's icon and label from its element's current state and redraws only
        // that row.
        val updateAction = {
            action.icon = action.resolveIcon()
            action.label = action.resolveLabel()
            rvSelectionActions.adapter.notifyItemChanged(position)
        }
        // Finds the first row of the given type and refreshes it the same way; does nothing if
        // that type is absent from the list.
        val updateActionOfType = { type: AgElementActionType ->
            val index = selectionActions.indexOfFirst { it.type == type }
            if (index >= 0) {
                val other = selectionActions[index]
                other.icon = other.resolveIcon()
                other.label = other.resolveLabel()
                rvSelectionActions.adapter.notifyItemChanged(index)
            }
        }
        // Sticker colour slots 0 to 3; for example, slot 2 with #ff0000 sends {'fill_colors':
        // {'2': '#ff0000'}}. The picker opens on the element's fillColor.
        val updateStickerColor = { colorIndex: Int ->
            showColorPicker(MessageUtils.parseColor(agElement.fillColor)) { _, hex ->
                WebViewBridge.updateSelection(webView, "{'fill_colors': {'" + colorIndex + "': '" + hex + "'}}")
                updateAction()
            }
        }
        when (action.type) {
            // Turning italic off is always allowed. Turning it on needs an italic face, and if
            // bold is already on, a bold-italic face as well; otherwise a toast explains why
            // nothing changed.
            AgElementActionType.agElementActionItalic -> {
                // The style sent comes from the flag before it flips, so a non-italic element is
                // sent 'italic'. The bold row is refreshed too, since its availability depends on
                // italic.
                val toggleItalic = {
                    WebViewBridge.updateSelection(webView, "{'style': " + (if (action.element.italic) "'normal'" else "'italic'") + " }")
                    action.element.italic = !action.element.italic
                    updateAction()
                    updateActionOfType(AgElementActionType.agElementActionBold)
                }
                if (action.element.italic) {
                    toggleItalic()
                } else if (action.element.hasItalicFace) {
                    if (action.element.bold && !action.element.hasBoldItalicFace) {
                        MessageUtils.showToast(this, R.string.this_font_does_not_have_a_bold_italic_font_face_please_turn_off_bold_first)
                    } else {
                        toggleItalic()
                    }
                } else {
                    MessageUtils.showToast(this, R.string.this_font_does_not_have_an_italic_font_face)
                }
            }
            // Mirrors the italic rules: turning bold on needs a bold face, plus a bold-italic face
            // when italic is already on.
            AgElementActionType.agElementActionBold -> {
                // Sends the weight from the flag before flipping it, then refreshes the italic row
                // as well.
                val toggleBold = {
                    WebViewBridge.updateSelection(webView, "{'weight': " + (if (action.element.bold) "'normal'" else "'bold'") + " }")
                    action.element.bold = !action.element.bold
                    updateAction()
                    updateActionOfType(AgElementActionType.agElementActionItalic)
                }
                if (action.element.bold) {
                    toggleBold()
                } else if (action.element.hasBoldFace) {
                    if (action.element.italic && !action.element.hasBoldItalicFace) {
                        MessageUtils.showToast(this, R.string.this_font_does_not_have_a_bold_italic_font_face_please_turn_off_bold_first)
                    } else {
                        toggleBold()
                    }
                } else {
                    MessageUtils.showToast(this, R.string.this_font_does_not_have_a_bold_font_face)
                }
            }
            AgElementActionType.agElementActionDeselectAll -> {
                WebViewBridge.editorCommand(webView, "deselect_all")
                clearSelection()
            }
            AgElementActionType.agElementActionRotateLeft -> {
                // Rotation moves in 15-degree steps and the absolute value is sent; 30 becomes 15
                // after one left turn.
                agElement.rotation -= 15
                WebViewBridge.updateSelection(webView, "{'rotation': " + agElement.rotation + "}")
            }
            AgElementActionType.agElementActionRotateRight -> {
                agElement.rotation += 15
                WebViewBridge.updateSelection(webView, "{'rotation': " + agElement.rotation + "}")
            }
            AgElementActionType.agElementActionEditText -> openKeyboardForElement(agElement)
            AgElementActionType.agElementActionDelete -> {
                // The page deletes first, then the native selection state is cleared, since the
                // deleted element can no longer be acted on.
                WebViewBridge.selectionCommand(webView, "delete")
                clearSelection()
            }
            AgElementActionType.agElementActionDuplicate -> WebViewBridge.selectionCommand(webView, "duplicate")
            AgElementActionType.agElementActionBringToFront -> WebViewBridge.selectionCommand(webView, "send_forward")
            AgElementActionType.agElementActionSendToBack -> WebViewBridge.selectionCommand(webView, "send_backward")
            // After a font change, the bold and italic rows are refreshed because their
            // availability depends on the faces the new font offers.
            AgElementActionType.agElementActionTextFont -> showFontPicker(agElement) { font ->
                WebViewBridge.updateSelection(webView, "{'font': " + JSONObject.quote(font.name) + " }")
                updateActionOfType(AgElementActionType.agElementActionBold)
                updateActionOfType(AgElementActionType.agElementActionItalic)
            }
            AgElementActionType.agElementActionUnderline -> {
                // Sending null clears the decoration; otherwise 'underline' is set.
                WebViewBridge.updateSelection(webView, "{'decoration': " + (if (action.element.underline) "null" else "'underline'") + " }")
                action.element.underline = !action.element.underline
                action.icon = action.resolveIcon()
                action.label = action.resolveLabel()
                rvSelectionActions.adapter.notifyItemChanged(position)
            }
            AgElementActionType.agElementActionFilters -> WebViewBridge.showElementTool(webView, agElement.id, "filter")
            // Lock and Unlock swap the row's own type, so the next tap on the same row does the
            // opposite.
            AgElementActionType.agElementActionLock -> {
                WebViewBridge.updateSelection(webView, "{'locked': true }")
                action.updateType(AgElementActionType.agElementActionUnlock)
                updateAction()
            }
            AgElementActionType.agElementActionUnlock -> {
                WebViewBridge.updateSelection(webView, "{'locked': false }")
                action.updateType(AgElementActionType.agElementActionLock)
                updateAction()
            }
            AgElementActionType.agElementActionLockImage -> {
                // Sends the opposite of the current image lock, then flips the local flag to
                // match.
                WebViewBridge.updateSelection(webView, "{'locked_image' : " + (if (agElement.imageLocked) "false" else "true") + "}")
                agElement.imageLocked = !agElement.imageLocked
                updateAction()
            }
            AgElementActionType.agElementActionBulletPoints -> {
                // Same toggle pattern as the image lock, applied to bullet points.
                WebViewBridge.updateSelection(webView, "{'bullet_points' : " + (if (agElement.bulletPoints) "false" else "true") + "}")
                agElement.bulletPoints = !agElement.bulletPoints
                updateAction()
            }
            AgElementActionType.agElementActionCrop -> WebViewBridge.editorCommand(webView, "crop")
            // Each alignment button sends its anchor (start, middle, end or justify), updates the
            // element, and refreshes the other three alignment rows so their icons reflect the new
            // alignment.
            AgElementActionType.agElementActionJustifyLeft -> {
                WebViewBridge.updateSelection(webView, "{'anchor': 'start'}")
                action.element.align(AgTextAlignment.left)
                updateAction()
                updateActionOfType(AgElementActionType.agElementActionJustifyCenter)
                updateActionOfType(AgElementActionType.agElementActionJustifyRight)
                updateActionOfType(AgElementActionType.agElementActionJustifyFull)
            }
            AgElementActionType.agElementActionJustifyCenter -> {
                WebViewBridge.updateSelection(webView, "{'anchor': 'middle'}")
                action.element.align(AgTextAlignment.center)
                updateAction()
                updateActionOfType(AgElementActionType.agElementActionJustifyLeft)
                updateActionOfType(AgElementActionType.agElementActionJustifyRight)
                updateActionOfType(AgElementActionType.agElementActionJustifyFull)
            }
            AgElementActionType.agElementActionJustifyRight -> {
                WebViewBridge.updateSelection(webView, "{'anchor': 'end'}")
                action.element.align(AgTextAlignment.right)
                updateAction()
                updateActionOfType(AgElementActionType.agElementActionJustifyLeft)
                updateActionOfType(AgElementActionType.agElementActionJustifyCenter)
                updateActionOfType(AgElementActionType.agElementActionJustifyFull)
            }
            AgElementActionType.agElementActionJustifyFull -> {
                WebViewBridge.updateSelection(webView, "{'anchor': 'justify'}")
                action.element.align(AgTextAlignment.flush)
                updateAction()
                updateActionOfType(AgElementActionType.agElementActionJustifyLeft)
                updateActionOfType(AgElementActionType.agElementActionJustifyCenter)
                updateActionOfType(AgElementActionType.agElementActionJustifyRight)
            }
            AgElementActionType.agElementActionFlipHorizontal -> WebViewBridge.selectionCommand(webView, "flip_horizontal")
            AgElementActionType.agElementActionFlipVertical -> WebViewBridge.selectionCommand(webView, "flip_vertical")
            AgElementActionType.agElementActionOpacity ->
                showWheelPicker(0, 100, (agElement.opacity * 100.0f).toInt(), object : SpinnerWheelOnScrollListener {
                    override fun onScrollingFinished(wheel: AbstractWheel) {
                        WebViewBridge.updateSelection(webView, "{'opacity': " + (wheel.currentItem / 100.0f) + "}")
                    }
                })
            AgElementActionType.agElementActionFontSize ->
                showWheelPicker(8, 158, agElement.fontSize ?: 20, object : SpinnerWheelOnScrollListener {
                    override fun onScrollingFinished(wheel: AbstractWheel) {
                        WebViewBridge.updateSelection(webView, "{'font_size': " + (wheel.currentItem + 8) + "}")
                    }
                })
            AgElementActionType.agElementActionWordSpacing ->
                showWheelPicker(0, 100, agElement.wordSpacing, object : SpinnerWheelOnScrollListener {
                    override fun onScrollingFinished(wheel: AbstractWheel) {
                        WebViewBridge.updateSelection(webView, "{'word_spacing': " + wheel.currentItem + "}")
                    }
                })
            AgElementActionType.agElementActionLineSpacing ->
                showWheelPicker(-10, 100, agElement.lineSpacing, object : SpinnerWheelOnScrollListener {
                    override fun onScrollingFinished(wheel: AbstractWheel) {
                        WebViewBridge.updateSelection(webView, "{'line_spacing': " + (wheel.currentItem - 10) + "}")
                    }
                })
            AgElementActionType.agElementActionLetterSpacing ->
                showWheelPicker(-5, 100, agElement.letterSpacing, object : SpinnerWheelOnScrollListener {
                    override fun onScrollingFinished(wheel: AbstractWheel) {
                        WebViewBridge.updateSelection(webView, "{'letter_spacing': " + (wheel.currentItem - 5) + "}")
                    }
                })
            AgElementActionType.agElementActionFillColor ->
                showColorPicker(MessageUtils.parseColor(agElement.fillColor)) { _, hex ->
                    WebViewBridge.updateSelection(webView, "{'fill': '" + hex + "'}")
                    // Stored locally so that the next colour picker opens on this colour.
                    agElement.fillColor = hex
                    updateAction()
                }
            AgElementActionType.agElementActionStickerFillColor1 -> updateStickerColor(0)
            AgElementActionType.agElementActionStickerFillColor2 -> updateStickerColor(1)
            AgElementActionType.agElementActionStickerFillColor3 -> updateStickerColor(2)
            AgElementActionType.agElementActionStickerFillColor4 -> updateStickerColor(3)
            AgElementActionType.agElementActionStrokeColor ->
                showColorPicker(MessageUtils.parseColor(agElement.fillColor)) { _, hex ->
                    WebViewBridge.updateSelection(webView, "{'stroke': '" + hex + "'}")
                    updateAction()
                }
            AgElementActionType.agElementActionStroke ->
                selector(getString(R.string.action_stroke), listOf(getString(R.string.set_stroke_type), getString(R.string.set_stroke_width))) { index ->
                    if (index == 0) {
                        showStrokeTypePicker()
                    } else {
                        showWheelPicker(0, 20, 0, object : SpinnerWheelOnScrollListener {
                            override fun onScrollingFinished(wheel: AbstractWheel) {
                                WebViewBridge.updateSelection(webView, "{'stroke_width': " + wheel.currentItem + "}")
                            }
                        })
                    }
                }
            // The replace flag travels through the picker's result, and onActivityResult then
            // swaps the image of the first selected element.
            AgElementActionType.agElementActionReplaceImage -> openPhotoPicker(replaceSelected = true)
            AgElementActionType.agElementActionConvertToImageBox -> WebViewBridge.selectionCommand(webView, "convert_to_image_box")
            // Grouping acts on the whole multi-selection, so it uses the multi-selection command.
            AgElementActionType.agElementActionGroup -> WebViewBridge.multiSelectionCommand(webView, "group")
            AgElementActionType.agElementActionUngroup -> WebViewBridge.selectionCommand(webView, "ungroup")
            else -> {
            }
        }
    }

    /**
     * The chosen shape goes through onAgElementPicked, so it is placed like a sticker, centred and
     * fitted to the canvas.
     */
    private fun showShapePicker(shapes: ArrayList<JSONObject>) {
        val ft = supportFragmentManager.beginTransaction()
        val fragment = ShapePickerFragment()
        fragment.webView = webView
        fragment.shapes = shapes
        fragment.onShapePicked = { agElement -> onAgElementPicked(agElement) }
        ft.add(R.id.flFragmentContainer, fragment, "ShapeFragmentTag")
        ft.commit()
    }

    private fun downloadFile(url: String) {
        val uri = Uri.parse(url)
        val path = uri.path
        // Takes the last path segment as the file name: /files/design.pdf gives design.pdf, and a
        // path without a slash is used whole, since lastIndexOf returns -1.
        val fileName = path.substring(path.lastIndexOf('/') + 1, path.length)
        val request = DownloadManager.Request(uri)
        request.setDescription("Pagecraft download")
        request.setTitle(fileName)
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // Saves the file to the public Downloads directory and shows a notification while the
        // download runs and after it completes.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }

    private fun showStrokeTypePicker() {
        // The dialog takes the activity title when one is set.
        val builder = AlertDialogBuilder(this)
        if (title != null) {
            builder.title(title)
        }
        val strokeTypes = listOf("", "5, 5", "5, 10", "10, 5", "5, 1", "1, 5", "0.9, 0.9", "15, 10, 5, 10", "5, 5, 1, 5")
        // The chosen index reads the same list the adapter shows and sends that entry verbatim as
        // stroke_dasharray.
        builder.adapter(StrokeTypeAdapter(this, strokeTypes)) { index ->
            WebViewBridge.updateSelection(webView, "{'stroke_dasharray': '" + strokeTypes[index] + "'}")
        }
        builder.show()
    }

    /**
     * Every option dismisses the sheet before acting. Change template does nothing unless the
     * project and its layoutFormat are both present.
     */
    private fun showCustomizeBottomSheet() {
        val dialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.editor_customize_bottom_sheet, null)
        (sheetView.findViewById(R.id.rlChangeTemplate) as RelativeLayout).onClick {
            dialog.dismiss()
            project?.layoutFormat?.let { showTemplatePicker(it) }
        }
        (sheetView.findViewById(R.id.rlDownload) as RelativeLayout).onClick {
            dialog.dismiss()
            downloadDesign()
        }
        (sheetView.findViewById(R.id.rlShare) as RelativeLayout).onClick {
            dialog.dismiss()
            shareDesign()
        }
        (sheetView.findViewById(R.id.rlCancel) as RelativeLayout).onClick {
            dialog.dismiss()
        }
        dialog.setContentView(sheetView)
        dialog.show()
    }

    private fun showBackgroundPicker() {
        val ft = supportFragmentManager.beginTransaction()
        val fragment = BackgroundPickerFragment()
        ft.add(R.id.flFragmentContainer, fragment, "BackgroundFragmentTag")
        ft.commit()
        // commit only schedules the transaction, so this callback is set before the fragment runs.
        fragment.onBackgroundPicked = { agElement -> setImagesData(agElement) }
    }

    private fun showStickerPicker() {
        val ft = supportFragmentManager.beginTransaction()
        // No callback is set here; this activity itself implements AgElementPickListener through
        // onAgElementPicked.
        ft.add(R.id.flFragmentContainer, StickerPickerFragment(), "StickerFragmentTag")
        ft.commit()
    }

    private fun showTextBannerPicker() {
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.flFragmentContainer, TextBannerPickerFragment(), "TextBannerPickerFragmentTag")
        ft.commit()
    }

    private fun shareDesign() {
        // Share and download first read the current page, then request that output for it.
        getPageAndDo { page ->
            WebViewBridge.requestEditorData(webView, "share", page.toString())
        }
    }

    private fun downloadDesign() {
        getPageAndDo { page ->
            WebViewBridge.requestEditorData(webView, "download", page.toString())
        }
    }

    /**
     * Registers for the reply before requesting it; the action runs on the bridge's callback
     * thread, with no post to the UI thread.
     */
    private fun getPageAndDo(action: (Int) -> Unit) {
        webBridge?.listenOnce("editor.get.page.current") { json, _, _ ->
            action(json.getInt("current"))
        }
        WebViewBridge.requestEditorData(webView, "page", "current")
    }

    /**
     * Shows a colour picker dialog opened on the given colour; the completion is wrapped in
     * ColorPickedListener and receives the colour as an int and a hex string.
     */
    fun showColorPicker(color: Int, completion: (Int, String) -> Unit) {
        val dialog = com.azeesoft.lib.colorpicker.d.a(this, com.azeesoft.lib.colorpicker.d.b)
        dialog.a()
        dialog.a(color)
        dialog.a(ColorPickedListener(completion))
        dialog.show()
    }

    private fun showFontPicker(agElement: AgElement, onPicked: (FontFamily) -> Unit) {
        val ft = supportFragmentManager.beginTransaction()
        val fp = FontPickerFragment()
        // The font list previews the element's own text, or Sample text when it has none.
        fp.sampleText = agElement.text ?: "Sample text"
        ft.add(R.id.flFragmentContainer, fp, "FontFragmentTag")
        ft.commit()
        // Set after commit, which is still before the fragment runs, since commit only schedules
        // it.
        fp.onFontPicked = onPicked
    }

    /**
     * Request code 9100 is the one onActivityResult checks; the picker is expected to return the
     * replace flag along with the photos.
     */
    private fun openPhotoPicker(replaceSelected: Boolean = false, startOnOnlineSearchTab: Boolean = false) {
        val intent = Intent(this, EditorPhotoPickerActivity::class.java)
        intent.putExtra("argEditorUploadReplaceSelected", replaceSelected)
        intent.putExtra("argStartOnOnlineSearchTab", startOnOnlineSearchTab)
        intent.putExtra("argInkiveId", inkiveId)
        startActivityForResult(intent, 9100)
    }

    /**
     * For code 9100 with RESULT_OK, each returned photo is registered with the editor through
     * setImagesData. Then it either replaces the first selected element's source or is added as a
     * new image element. Any other request code goes to the Facebook SDK session.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 9100) { // Online Editor Photos picker
            if (resultCode == RESULT_OK) {

                val agPhotosCropped = intent?.getSerializableExtra("argEditorUploadedPhotos") as ArrayList<AgPhoto>

                //are we replacing an element on the canvas
                val replaceSelected = intent?.getBooleanExtra("argEditorUploadReplaceSelected", false)
                StringBuilder("replaceSelected: ").append(replaceSelected)
                StringBuilder("on activity result photos: ").append(agPhotosCropped)

                agPhotosCropped.forEach { photo ->
                    if (photo.type == AgPhoto.TYPE_FACEBOOK || photo.type == AgPhoto.TYPE_INSTAGRAM) {
                        // inkivePhotoSizes holds small, mobile, tab, web and big entries; each
                        // gives a URL, width and height under src_* keys, so mobile gives
                        // src_mobile, src_mobile_width and src_mobile_height.
                        val sizes = JSONObject(photo.inkivePhotoSizes)
                        val jsonObject = JSONObject()
                                .put("src", sizes.optJSONObject("small").optString("url"))
                                .put("src_width", sizes.optJSONObject("small").optString("width"))
                                .put("src_height", sizes.optJSONObject("small").optString("height"))

                                .put("src_mobile", sizes.optJSONObject("mobile").optString("url"))
                                .put("src_mobile_width", sizes.optJSONObject("mobile").optString("width"))
                                .put("src_mobile_height", sizes.optJSONObject("mobile").optString("height"))

                                .put("src_tab", sizes.optJSONObject("tab").optString("url"))
                                .put("src_tab_width", sizes.optJSONObject("tab").optString("width"))
                                .put("src_tab_height", sizes.optJSONObject("tab").optString("height"))

                                .put("src_web", sizes.optJSONObject("web").optString("url"))
                                .put("src_web_width", sizes.optJSONObject("web").optString("width"))
                                .put("src_web_height", sizes.optJSONObject("web").optString("height"))

                                .put("src_big", sizes.optJSONObject("big").optString("url"))
                                .put("src_big_width", sizes.optJSONObject("big").optString("width"))
                                .put("src_big_height", sizes.optJSONObject("big").optString("height"))

                                .put("created", photo.epochDate)
                                .put("object_id", photo.photoId)
                        val sources = JSONArray().put(jsonObject)
                        // The second argument tags the source as in or fb.
                        val instagram = if (photo.type == AgPhoto.TYPE_INSTAGRAM) "in" else "fb"
                        WebViewBridge.runJavascript(webView, "AppBridge.editor.setImagesData(" + sources.toString() + ", '" + instagram + "')")
                    } else if (photo.type == AgPhoto.TYPE_ONLINE) {
                        // Online photos carry only the original and thumbnail URLs.
                        val version = JSONObject().put("original", photo.url).put("thumb", photo.thumbUrl)
                        val jsonObject = JSONObject().put("version", version)
                        WebViewBridge.runJavascript(webView, "AppBridge.editor.setImagesData(" + jsonObject.toString() + ")")
                    }

                    if (replaceSelected != null && replaceSelected) {// if we're replacing the element, put image into element and restore element size, keeping boundaries
                        // keep_box_size keeps the element's current frame. When several photos are
                        // returned, each one targets the same first selected element.
                        WebViewBridge.updateElement(webView, selectedElements.first().id, "{'source': {'url': '${photo.url}'}, 'keep_box_size' : true }")

                    } else
                        getCanvasSizeAndDo { canvasSize ->
                            val params = JSONObject()
                            params.put("url", photo.url)
                            params.put("size", JSONObject().put("width", canvasSize.width).put("height", canvasSize.height))
                            WebViewBridge.addElement(webView, "image", params.toString())
                        }
                }
            }
        } else
        //FACEBOOK
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, intent)
    }

    override fun onBackPressed() {
        // Once the design is loaded, back only asks the page to close; the closeEditor event then
        // finishes the activity. Before that, back behaves normally.
        if (designLoaded) {
            if (webView != null)
                WebViewBridge.editorCommand(webView, "close")
        } else {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // workaround for Android bug 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE")

        // The project is saved only after the design has loaded; the id and page are saved
        // whenever they are known.
        if (designLoaded && project != null) {
            outState.putParcelable("argAgProject", project)
        }
        if (inkiveId != null) {
            outState.putString("argInkiveId", inkiveId)
        }
        outState.putInt("argEditorCurrentPage", currentPage)
    }

    /**
     * greenrobot EventBus 2 finds subscriber methods by their onEvent names; this one receives
     * CommandEvent on the main thread and does nothing with it.
     */
    fun onEventMainThread(event: CommandEvent) {
    }

    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so events arrive only while the activity is
        // visible.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        // Only sessions that opened an existing design refresh the projects list in MainActivity.
        if (webViewActivityType == 1) {
            mainActivity?.fragment?.projectsAdapter?.notifyDataSetChanged()
        }
        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The wheel is removed first, because its placement and the web view's margins depend on
        // the old orientation.
        resetWebViewLayout()
        onOrientationChanged(newConfig?.orientation)
    }

    /**
     * Portrait places the web view between the top and bottom bars, with a full-width horizontal
     * action bar. Any other value, including null, takes the landscape branch: the web view sits
     * between the side bars and the action bar runs full height and vertical.
     */
    private fun onOrientationChanged(orientation: Int?) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            val webViewParams = RelativeLayout.LayoutParams(matchParent, matchParent)
            webViewParams.addRule(RelativeLayout.ABOVE, R.id.rlEditorBottomBar)
            webViewParams.addRule(RelativeLayout.BELOW, R.id.rlEditorTopBar)
            webView.layoutParams = webViewParams

            rlEditorBottomBar.visibility = View.VISIBLE
            rlEditorTopBar.visibility = View.VISIBLE
            rlEditorRightBar.visibility = View.INVISIBLE
            rlEditorLeftBar.visibility = View.INVISIBLE

            val actionParams = flElementActionsBar.layoutParams
            actionParams.width = matchParent
            actionParams.height = org.jetbrains.anko.i.a(this)
            (rvSelectionActions.layoutManager as GridLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL)
        } else {
            val webViewParams = RelativeLayout.LayoutParams(matchParent, matchParent)
            webViewParams.addRule(RelativeLayout.LEFT_OF, R.id.rlEditorRightBar)
            webViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.rlEditorLeftBar)
            webView.layoutParams = webViewParams

            rlEditorBottomBar.visibility = View.INVISIBLE
            rlEditorTopBar.visibility = View.INVISIBLE
            rlEditorRightBar.visibility = View.VISIBLE
            rlEditorLeftBar.visibility = View.VISIBLE

            val actionParams = flElementActionsBar.layoutParams
            actionParams.width = org.jetbrains.anko.i.a(this)
            actionParams.height = matchParent
            (rvSelectionActions.layoutManager as GridLayoutManager).setOrientation(LinearLayoutManager.VERTICAL)
        }
    }

    /**
     * Replaces any open wheel. In portrait, a horizontal wheel sits above the bottom bar and the
     * web view gets a bottom margin of the same height; in landscape, a vertical wheel sits left
     * of the right bar with a matching right margin. Item indexes start at min, so current 20 with
     * min 8 selects index 12. The listener reports only when scrolling ends.
     */
    fun showWheelPicker(min: Int, max: Int, current: Int, listener: SpinnerWheelOnScrollListener) {
        if (wheelView != null)
            resetWebViewLayout()
        var webViewParams = webView.layoutParams
        webViewParams = webViewParams as RelativeLayout.LayoutParams
        val wheelViewParams: RelativeLayout.LayoutParams
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            webViewParams.bottomMargin = org.jetbrains.anko.i.a(this, 40)
            wheelView = WheelHorizontalView(this)
            wheelViewParams = RelativeLayout.LayoutParams(matchParent, org.jetbrains.anko.i.a(this, 40))
            wheelViewParams.addRule(RelativeLayout.ABOVE, R.id.rlEditorBottomBar) // place above rlEditorBottomBar
        } else {
            webViewParams.rightMargin = org.jetbrains.anko.i.a(this, 50)
            wheelView = WheelVerticalView(this)
            wheelViewParams = RelativeLayout.LayoutParams(org.jetbrains.anko.i.a(this, 50), matchParent)
            wheelViewParams.addRule(RelativeLayout.LEFT_OF, R.id.rlEditorRightBar) // place left of rlEditorRightBar
        }
        wheelView!!.layoutParams = wheelViewParams
        rlEditorView.addView(wheelView)
        val wheelAdapter = NumericWheelAdapter(this, min, max) // min, max
        wheelAdapter.applyTextStyle()
        wheelAdapter.applyItemLayout()
        (wheelView as AbstractWheel).setViewAdapter(wheelAdapter)
        (wheelView as AbstractWheel).setVisibleItems(10)
        (wheelView as AbstractWheel).setAllItemsVisible(true)
        (wheelView as AbstractWheel).setCurrentItem(current - min)
        (wheelView as AbstractWheel).addScrollingListener(listener)
        // The margins are applied by setting the params again at the end.
        webView.layoutParams = webViewParams
    }

    /**
     * Nine tips; their order here sets the rotation order in onCreate.
     */
    private fun getEditorTips(): List<Int> {
        return listOf(R.string.editorTip1, R.string.editorTip2, R.string.editorTip3,
                R.string.editorTip4, R.string.editorTip5, R.string.editorTip6,
                R.string.editorTip7, R.string.editorTip8, R.string.editorTip9)
    }
}
