/*
 * Shows one project's pages in a horizontal list and lets the user open, show, share, duplicate
 * and delete them, keeping the list, the page numbers and the project's page count in step. The
 * project arrives as the "argAgProject" extra in onCreate or onNewIntent, through EventBus
 * "cmdNewAgProject" events, or again on configuration change, and each of these paths goes through
 * loadProject2. The adapter calls back into this activity through PageActionListener. Duplicate
 * and delete change the local list only after the server replies with status "success", then post
 * "cmdNewAgProject" for other subscribers. Thumbnails that fail to load get a PagePinger, kept in
 * pingers until a "cmdOnTheFlyJpegIsNowThere" event arrives for that position.
 */
package com.solrelix.inkive.activity.main

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager

import com.solrelix.dorderio.R
import com.solrelix.inkive.ApiConfig
import com.solrelix.inkive.activity.PickFormatActivity
import com.solrelix.inkive.activity.adapter.Recycler.PagesAdapter
import com.solrelix.inkive.activity.adapter.Recycler.SpacingDecoration
import com.solrelix.inkive.model.AGProject
import com.solrelix.inkive.model.AGProjectPage
import com.solrelix.inkive.model.AgPhoto
import com.solrelix.inkive.model.CommandEvent
import com.solrelix.inkive.network.ApiRequest2
import com.solrelix.inkive.network.MethodType
import com.solrelix.inkive.singleton.ActivityTracker
import com.solrelix.inkive.utilities.DisplayUtils
import com.solrelix.inkive.utilities.ErrorReporter
import com.solrelix.inkive.utilities.LoadingDialog
import com.solrelix.inkive.utilities.MessageUtils
import com.solrelix.inkive.utilities.PagePinger
import com.solrelix.inkive.utilities.PagePingerFactory
import com.squareup.okhttp.FormEncodingBuilder

import de.greenrobot.event.EventBus

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_edgeless_editor.webView
import kotlinx.android.synthetic.main.activity_page_order.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.onClick
import org.jetbrains.anko.selector
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class PageOrderActivity : AppCompatActivity(), PageActionListener {
    /**
     * Stores the argument even when it is null. With a project and an existing adapter, it swaps
     * in the project's pages and redraws every cell. With no adapter yet, it builds one, passing
     * this activity as both context and listener, along with the RecyclerView. A null project
     * leaves the list untouched and only shows a toast and reports an error.
     */
    fun loadProject2(agProject: AGProject?) {
        project = agProject
        if(agProject != null) {
            tvProjectName.text = agProject.name
            if(rvPages.adapter != null) {
                val adapter = rvPages.adapter as PagesAdapter
                adapter.pages = agProject.pages
                rvPages.adapter.notifyDataSetChanged()
            } else {
                println("rvPages.width: ${rvPages.width}")
                println("rvPages.measuredWidth: ${rvPages.measuredWidth}")

                val adapter = PagesAdapter(this, agProject.pages, this, rvPages)
                rvPages.adapter = adapter
            }
        } else {
            MessageUtils.showToast(this, R.string.we_could_not_process_your_request_at_this_time)
            ErrorReporter.report(Exception("Page order activity with null agProject - loadProject()"))
        }
    }

    //===========================================================================
    //  Member vars
    //===========================================================================

    private val logTag = PageOrderActivity::class.java.simpleName
    /**
     * Current project; many handlers dereference it with !!, so they assume loadProject2 has
     * already run with a non-null value.
     */
    var project: AGProject? = null

    /**
     * An entry is added by onPageLoadFailed and removed by the jpeg-ready event; a second failure
     * for the same URL replaces the earlier pinger.
     */
    private val pingers = mutableMapOf<String, PagePinger>() // Key: timestmped url value: pp
    private var photos: ArrayList<AgPhoto> = ArrayList<AgPhoto>()


    /**
     * Set in setupRecyclerView from a dimension resource.
     */
    private var pageViewWidth: Float = 0f      // in px
    /**
     * Half of the screen width left over by one page view, for example (1080 - 600) / 2 = 240 px.
     */
    private var sidePadding: Float = 0f        // in px per side
    private var pageScrollX: Float = 0f

    //===========================================================================
    //  Activity Lifecycle...
    //===========================================================================



    override fun onNewIntent(intent: Intent?) {
        println("PAGE ORDER ON NEW INTENT: ${this}")
        // A missing extra yields null, which loadProject2 reports instead of clearing the list.
        val project = intent?.getParcelableExtra<AGProject>("argAgProject")
        loadProject2(project)
        super.onNewIntent(intent)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered only in onDestroy, so events still arrive while the
        // activity is stopped.
        EventBus.getDefault().register(this)

        println("PAGE ORDER ON CREATE: ${this}")

        setContentView(R.layout.activity_page_order)

        supportActionBar?.hide()
        btnBack.onClick { onBackPressed() }

        // Set up the page list and load the project once the view is attached
        rvPages.post {
            // The layout manager and decoration are set before loadProject2 attaches the first
            // adapter.
            setupRecyclerView(this)
            loadProject2(intent.getParcelableExtra<AGProject>("argAgProject"))
        }

        // These handlers throw if tapped before the posted block has loaded a project.
        val onSettings = { startActivity<ProjectSettingsActivity> ("argAgProject" to project!!) }
        tvProjectName.onClick { onSettings() }
        btnSettings.onClick {  onSettings() }
        btnPrivacy.onClick  { onSettings() }

        btnTeam.onClick { startActivity<TeamActivity> ("argAgProject" to project!!) }
        btnShare.onClick {
            // Choice 0 only explains, in an alert, how to share a single design; choice 1 shares
            // the whole project.
            selector("What would you like to share?", listOf("The design", "The project")) { i ->
                when (i) {
                    0 -> {
                        alert(R.string.press_the_share_button_under_the_design_you_would_like_to_share) {
                            positiveButton(R.string.OK) {}
                        }.show()
                    }
                    1 -> {
                        MessageUtils.shareProject(this, project!!)
                    }
                }
            }
        }

        // A weak reference lets other components reach this activity without keeping it alive
        // after it is destroyed.
        ActivityTracker.setPageOrderRef(WeakReference(this))

        println("WEAK REF ID: ${ActivityTracker.pageOrderRef.get()!!.project?.id}")

        fabAddPage.onClick { startActivity<PickFormatActivity>() }
    }


    /**
     * Going back from here also tears down any tracked editor activity. It empties and blanks the
     * editor's WebView, frees memory and pauses timers (pauseTimers affects every WebView in the
     * process), then finishes the editor and clears the reference.
     */
    override fun onBackPressed() {
        val editorActivity = ActivityTracker.editorRef.get()

        if(editorActivity != null) {
            editorActivity.webView.removeAllViews()

            if(editorActivity.webView != null) {
                editorActivity.webView.loadUrl("about:blank")
                editorActivity.webView.freeMemory()
                editorActivity.webView.pauseTimers()
            }
        }

        ActivityTracker.editorRef.get()?.finish()
        ActivityTracker.editorRef.clear()
        super.onBackPressed()
    }

    /**
     * EventBus calls this by name on the main thread for each posted CommandEvent, including the
     * ones this activity posts itself.
     */
    fun onEventMainThread(event: CommandEvent) {
        when(event.command) {
            "cmdOnTheFlyJpegIsNowThere" -> {
                rvPages.adapter.notifyItemChanged(event.position)
                println("pingers.size b4: ${pingers.size}")
                // The pinger is found through the page at the event's position in the current
                // project, so the position must still match the list.
                pingers.remove(project!!.pages[event.position].timestampedUrl())
                println("pingers.size after: ${pingers.size}")

            }
            "cmdNewAgProject" -> {
                loadProject2(event.project)
            }
            "cmdDeleteAgProject"  -> {
                // Another project's deletion is ignored; only the shown project closes this
                // screen.
                val projectID = event.project!!.id
                if(projectID == project!!.id)
                    onBackPressed()
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        println("PAGE ORDER ACTIVITY ON STOP: ${this}")
    }

    override fun finish() {
        super.finish()
        println("PAGE ORDER ACTIVITY FINISH: ${this}")
    }

    override fun onDestroy() {
        super.onDestroy()
        println("PAGE ORDER ON DESTROY: ${this}")
        EventBus.getDefault().unregister(this)
    }

    /**
     * Page numbers are 1-based: index 2 opens page 3. REORDER_TO_FRONT brings an existing editor
     * forward instead of stacking a new one. If an editor is already tracked, its active WebView
     * is also told through the bridge to move to that page.
     */
    override fun openEditor(pageIndex: Int) {
        val pageNumber = pageIndex + 1
        val url = ApiConfig.baseUrl + "editor/" + "?id=" + project?.id + "&p=" + pageNumber + "&clean=true"

        val intent = Intent(this, EdgelessEditorActivity::class.java)
        intent.putExtra("argAgProject", project)
        intent.putExtra("argWebViewActivityType", 1)
        intent.putExtra("argEditorCurrentPage", pageNumber)
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)

        val editor = ActivityTracker.editorRef.get()

        if(editor != null) {
            val webView = editor.activeWebView
            if (webView != null) {
                WebViewUtils.callBridge(webView, "page", "move_to", "{'page_number' : $pageNumber}")
            }
        }


    }

    /**
     * Deleting the last remaining page means deleting the whole project, which is handed to
     * MessageUtils.deleteProject without this dialog.
     */
    override fun deletePage(pageIndex: Int) {



        if(project!!.pages.size == 1) {
            MessageUtils.deleteProject(this, project!!)
            return
        }

        alert(R.string.are_you_sure_you_would_like_to_delete_this_design, R.string.delete_design_q) {
            positiveButton(R.string.yes) {

                // After confirmation, the editor's cache is cleared before the request goes out.
                val editor = ActivityTracker.editorRef.get()

                if (editor != null) {
                    val webView = editor.activeWebView
                    if (webView != null) {
                        WebViewUtils.callBridge(webView, "cache", "clear")
                    }
                }

                // On success, it removes the page, renumbers the rest as 1-based strings, animates
                // the removal and decrements pageCount. For example, deleting index 1 of pages
                // "1","2","3" leaves "1","2". Any other reply only shows a toast.
                val loadPagesFinishedHandler =  { data: JSONObject? ->
                    if (data != null && data!!.has("status") && data.getString("status") == "success") {
                        println("Removed cell at index: $pageIndex")

                        val adapter = rvPages.adapter as PagesAdapter

                        // Clear out

                        adapter.pages.removeAt(pageIndex)

                        for(i in 0..adapter.pages.size - 1) {
                            adapter.pages[i].pageNumber = (i + 1).toString()
                        }

                        rvPages.adapter.notifyItemRemoved(pageIndex)
                        project!!.pageCount--

                        EventBus.getDefault().post(CommandEvent("cmdNewAgProject", project, 0))
                    } else {
                        MessageUtils.showToast(this@PageOrderActivity, R.string.we_could_not_process_your_request_at_this_time)
                    }
                }

                val progress = LoadingDialog.create(this@PageOrderActivity, R.string.processing)
                progress.show()

                val mm = FormEncodingBuilder()
                val form = mm.add("scrapbookId", project!!.id).add("page", (pageIndex + 1).toString()).build()
                // The form carries the project id and the 1-based page. The callback dismisses the
                // progress dialog before handling the reply, so the dialog closes on failure too.
                val request = ApiRequest2(this@PageOrderActivity, "api/page/page", form, method = MethodType.DELETE) { data: JSONObject? ->
                    progress.dismiss()
                    loadPagesFinishedHandler(data)
                }
            }
            negativeButton(R.string.cancel) {}
        }.show()


    }

    /**
     * Runs without a confirmation dialog; the editor's cache is cleared before the request.
     */
    override fun duplicatePage(pageIndex: Int) {
        val editor = ActivityTracker.editorRef.get()
        if(editor != null) {
            val webView = editor.activeWebView
            if (webView != null) {
                WebViewUtils.callBridge(webView, "cache", "clear")
            }
        }

        val loadPagesFinishedHandler =  { data: JSONObject? ->
            if(data != null && data!!.has("status") && data!!.getString("status") == "success") {
                val adapter = rvPages.adapter as PagesAdapter
                // On success, a copy of the page is inserted right after the original and every
                // page is renumbered. For example, duplicating index 0 of "1","2" gives
                // "1","2","3", with the copy at "2". The list then scrolls to the copy.
                adapter.pages.add(pageIndex + 1, adapter.pages[pageIndex].copy())

                // Fix page numbers
                for(i in 0..adapter.pages.size - 1) {
                    adapter.pages[i].pageNumber = (i + 1).toString()
                }

                // Animate insertion
                rvPages.adapter.notifyItemInserted(pageIndex+1)
                rvPages.smoothScrollToPosition(pageIndex+1)

                // Adjust page count
                project!!.pageCount++

                // Fire event
                EventBus.getDefault().post(CommandEvent("cmdNewAgProject", project, 0))

            } else {
                MessageUtils.showToast(this@PageOrderActivity, R.string.we_could_not_process_your_request_at_this_time)
            }


        }
        // Start spinning wheel here

        val progress = LoadingDialog.create(this, R.string.processing)
        progress.show()

        val mm = FormEncodingBuilder()
        val form = mm.add("scrapbook_id", project!!.id).add("page", (pageIndex + 1).toString()).build()
        val request = ApiRequest2(this, "api/page/page_copy", form) { data: JSONObject? ->
            progress.dismiss()
            loadPagesFinishedHandler(data)
        }



    }
    /**
     * Rebinds the current project into the existing adapter so every cell redraws.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        loadProject2(project)
    }

    override fun showPage(pageIndex: Int) {
        // The index comes from the adapter and is read from the project's own page list.
        val page = project!!.pages[pageIndex]
        ActivityTracker.showPage(this, page)
    }

    override fun sharePage(pageIndex: Int) {
        MessageUtils.sharePage(this, project!!, pageIndex)
    }

    override fun onPageLoadFailed(agProjectPage: AGProjectPage) {
        println("onPageLodFailed: ${agProjectPage.timestampedUrl()}")
        // The pinger gets the page's 1-based number from its position in the project; indexOf
        // returns -1 for a page not in the list, giving 0.
        val pingSystem = PagePingerFactory.create(this, agProjectPage, project!!.pages.indexOf(agProjectPage) + 1)

        val url = agProjectPage.timestampedUrl()
        pingers[url] = pingSystem
    }


    companion object {
        /**
         * Lays the list out horizontally with 10 dp between items. It also computes the page width
         * and side padding from the current screen width and resets the scroll offset. An item
         * view cache size of 0 keeps no off-screen views in that cache, so cells are rebound when
         * they scroll back in.
         */
        private fun setupRecyclerView(activity: PageOrderActivity) {
            activity.rvPages.layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
            activity.rvPages.addItemDecoration(SpacingDecoration(DisplayUtils.dp(10f)))

            val display = activity.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val width = size.x

            // retrieve cell view width from XML resource
            activity.pageViewWidth = activity.resources.getDimension(R.dimen.page_order_view_width)

            // calc side padding
            activity.sidePadding = (width - activity.pageViewWidth) / 2

            activity.pageScrollX = 0f

            activity.rvPages.setItemViewCacheSize(0)
        }
    }

}
