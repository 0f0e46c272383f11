/*
 * Builds an editor screen with a WebView showing a fixed page, a single-line RecyclerView of
 * sixteen formatting actions, and a numeric wheel that four views can rebuild. onCreate sets
 * everything up and then calls updateLayoutForOrientation, which onConfigurationChanged also
 * calls. That method uses top and bottom bars in portrait and left and right bars otherwise, and
 * turns the action list to match. setupWheel shares the wheelView field and the WebView's layout
 * params with it. It removes any earlier wheel, adds a horizontal or vertical wheel beside the
 * WebView, and gives the WebView a margin for it.
 */
package com.solrelix.inkive.activity.main

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import com.solrelix.dorderio.R
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.activity.adapter.Recycler.ActionListAdapter
import com.solrelix.inkive.activity.adapter.Recycler.SpacingDecoration
import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.model.AgElementAction
import com.solrelix.inkive.model.AgElementActionType
import com.solrelix.inkive.utilities.AppUtils
import com.solrelix.inkive.utilities.MessageUtils
import com.solrelix.inkive.widget.OnItemSelectedListener
import com.solrelix.inkive.widget.RecyclerItemClickListener
import com.solrelix.inkive.widget.spinnerwheel.AbstractWheel
import com.solrelix.inkive.widget.spinnerwheel.SpinnerWheelListener
import com.solrelix.inkive.widget.spinnerwheel.WheelHorizontalView
import com.solrelix.inkive.widget.spinnerwheel.WheelVerticalView
import com.solrelix.inkive.widget.spinnerwheel.adapters.NumericWheelAdapter
import kotlinx.android.synthetic.main.activity_clean_editor.*
import org.jetbrains.anko.g
import org.jetbrains.anko.i
import org.jetbrains.anko.j

class CleanEditorActivity: AppCompatActivity() {
    private val tag = CleanEditorActivity::class.java.simpleName
    /**
     * Holds the wheel currently added to rlTopLayout, or null when there is none, so setupWheel
     * can find and remove it before building another.
     */
    internal var wheelView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_clean_editor)

        val webview = findViewById<WebView>(ViewIds.webView)
        webview.loadUrl("http://www.editor-demo.example/")
        // Each of these four views hands j.a a lambda that calls setupWheel, so all of them
        // rebuild the wheel the same way.
        j.a(ivEditorHelpL) {
            setupWheel()
        }
        j.a(ivEditorHelpP) {
            setupWheel()
        }
        j.a(ivEditorAddL) {
            setupWheel()
        }
        j.a(ivEditorAddP) {
            setupWheel()
        }

        // postDelayed holds off hiding rlLoadingScreen by 1000 ms, so the loading screen stays up
        // while the rest of onCreate and the first frames run.
        rlLoadingScreen.postDelayed({
            AppUtils.setVisibleAnimated(rlLoadingScreen, false, 200, false)
        }, 1000)

        // Sixteen sample actions cycle through bold, italic, center and left justification, and
        // the last one uses right justification instead; ActionListAdapter receives them in this
        // order.
        val agElementActionsList = arrayListOf(
                AgElementAction(AgElementActionType.agElementActionBold, AgElement("action1")),
                AgElementAction(AgElementActionType.agElementActionItalic, AgElement("action2")),
                AgElementAction(AgElementActionType.agElementActionJustifyCenter, AgElement("action3")),
                AgElementAction(AgElementActionType.agElementActionJustifyLeft, AgElement("action4")),
                AgElementAction(AgElementActionType.agElementActionBold, AgElement("action5")),
                AgElementAction(AgElementActionType.agElementActionItalic, AgElement("action6")),
                AgElementAction(AgElementActionType.agElementActionJustifyCenter, AgElement("action7")),
                AgElementAction(AgElementActionType.agElementActionJustifyLeft, AgElement("action8")),
                AgElementAction(AgElementActionType.agElementActionBold, AgElement("action9")),
                AgElementAction(AgElementActionType.agElementActionItalic, AgElement("action10")),
                AgElementAction(AgElementActionType.agElementActionJustifyCenter, AgElement("action11")),
                AgElementAction(AgElementActionType.agElementActionJustifyLeft, AgElement("action12")),
                AgElementAction(AgElementActionType.agElementActionBold, AgElement("action13")),
                AgElementAction(AgElementActionType.agElementActionItalic, AgElement("action14")),
                AgElementAction(AgElementActionType.agElementActionJustifyCenter, AgElement("action15")),
                AgElementAction(AgElementActionType.agElementActionJustifyRight, AgElement("action16")),
        )

        // A span count of 1 with HORIZONTAL gives one scrolling row. updateLayoutForOrientation
        // later casts this manager back to GridLayoutManager to turn it into a single column.
        val gridLayoutManager = GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false)
        val recyclerView = findViewById<RecyclerView>(ViewIds.rvSelectionActions)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.setHasFixedSize(true)
        val spacingInPixels = i.a(recyclerView.context, 2)
        recyclerView.addItemDecoration(SpacingDecoration((spacingInPixels)))

        recyclerView.adapter = ActionListAdapter(this, agElementActionsList)
        // RecyclerItemClickListener reports only a position, and the handler just shows that
        // number as a message without reading the action list.
        recyclerView.addOnItemTouchListener(RecyclerItemClickListener(this, object : OnItemSelectedListener {
            override fun onItemSelected(position: Int) {
                MessageUtils.showMessage(recyclerView.context, "position: " + position)
            }
        }))
        recyclerView.adapter?.run {
            notifyDataSetChanged()
        }

        // handle layout change
        updateLayoutForOrientation(resources.configuration.orientation)
    }

    /**
     * Called when the activity handles a configuration change itself instead of being recreated. A
     * null newConfig yields a null orientation, which falls to the non-portrait branch.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        updateLayoutForOrientation(newConfig?.orientation)
    }

    /**
     * Only ORIENTATION_PORTRAIT takes the first branch, so landscape, undefined and null all get
     * the side-bar layout. Each branch builds fresh LayoutParams for webView, and these start with
     * zero margins, so any margin setupWheel applied is replaced.
     */
    private fun updateLayoutForOrientation(orientation: Int?) {

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            val lpForWebView = RelativeLayout.LayoutParams(g.a(), g.a())
            lpForWebView.addRule(RelativeLayout.ABOVE, R.id.rlEditorBottomBar)
            lpForWebView.addRule(RelativeLayout.BELOW, R.id.rlEditorTopBar)
            lpForWebView.bottomMargin = i.a(this, 40)
            webView.layoutParams = lpForWebView
            rlEditorBottomBar.visibility = View.VISIBLE
            rlEditorTopBar.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the hidden bars in the layout, so they still take
            // up their space.
            rlEditorRightBar.visibility = View.INVISIBLE
            rlEditorLeftBar.visibility = View.INVISIBLE

            // The actions bar swaps its width and height values between the two branches, matching
            // the row or column direction set on the list below.
            val lpForActionsBar = flElementActionsBar.layoutParams
            lpForActionsBar.width = g.a()
            lpForActionsBar.height = i.a(this)

            // The cast relies on the GridLayoutManager installed in onCreate, and any other
            // manager would throw ClassCastException here.
            val rvLayoutMange = rvSelectionActions.layoutManager
            (rvLayoutMange as GridLayoutManager).orientation = GridLayoutManager.HORIZONTAL

        } else {
            val lpForWebView = RelativeLayout.LayoutParams(g.a(), g.a())
            lpForWebView.addRule(RelativeLayout.LEFT_OF, R.id.rlEditorRightBar)
            lpForWebView.addRule(RelativeLayout.RIGHT_OF, R.id.rlEditorLeftBar)
            webView.layoutParams = lpForWebView
            rlEditorBottomBar.visibility = View.INVISIBLE
            rlEditorTopBar.visibility = View.INVISIBLE
            rlEditorRightBar.visibility = View.VISIBLE
            rlEditorLeftBar.visibility = View.VISIBLE

            val lpForActionsBar = flElementActionsBar.layoutParams
            lpForActionsBar.width = i.a(this)
            lpForActionsBar.height = g.a()

            val rvLayoutMange = rvSelectionActions.layoutManager
            (rvLayoutMange as GridLayoutManager).orientation = GridLayoutManager.VERTICAL
        }
    }

    /**
     * Replaces any existing wheel with a new one placed for the current orientation, then
     * reapplies the WebView's params so the new margin takes effect.
     */
    private fun setupWheel() {

        // remove the existing wheel
        if (wheelView != null) {
            // reset the bottom margin
            val lpForWebView = webView.layoutParams as RelativeLayout.LayoutParams
            lpForWebView.bottomMargin = 0
            webView.layoutParams = lpForWebView

            if (wheelView != null) {
                // remove it
                val parent = wheelView!!.parent as ViewGroup
                parent.removeView(wheelView)
                wheelView = null
            }
        }

        // continue based on orientation
        val lpForWebView = webView.layoutParams as RelativeLayout.LayoutParams
        val lpForWheelView: RelativeLayout.LayoutParams
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            lpForWebView.bottomMargin = i.a(this, 40)

            // In portrait a horizontal wheel sits directly above the bottom bar, in the space
            // opened by the WebView's new bottom margin.
            wheelView = WheelHorizontalView(this)
            lpForWheelView = RelativeLayout.LayoutParams(g.a(), i.a(this, 40))
            lpForWheelView.addRule(RelativeLayout.ABOVE, com.solrelix.dorderio.R.id.rlEditorBottomBar)
        } else {
            lpForWebView.leftMargin = i.a(this, 40)

            // Otherwise a vertical wheel sits right of the left bar, and the WebView gets a left
            // margin instead.
            wheelView = WheelVerticalView(this)
            lpForWheelView = RelativeLayout.LayoutParams(i.a(this, 40), g.a())
            lpForWheelView.addRule(RelativeLayout.RIGHT_OF, com.solrelix.dorderio.R.id.rlEditorLeftBar)
        }
        wheelView!!.layoutParams = lpForWheelView
        rlTopLayout.addView(wheelView)

        // Both wheel classes are treated as AbstractWheel, so the adapter and listener setup below
        // serves both orientations.
        val wheel = wheelView as AbstractWheel
        // The adapter covers 0 to 120 and gets setupItems and refreshItems before it is assigned
        // to the wheel.
        val adapter = NumericWheelAdapter(this, 0, 120)
        adapter.setupItems()
        adapter.refreshItems()
        wheel.viewAdapter = adapter

        wheel.visibleItems = 10
        wheel.currentItem = 9

        wheel.addScrollingListener(object : SpinnerWheelListener {
            private val index = 0

            override fun onChanged(newValue: Int) {
            }
        })

        // Assigning the edited params back is what makes the margin chosen above take effect in
        // the next layout pass.
        webView.layoutParams = lpForWebView
    }
}
