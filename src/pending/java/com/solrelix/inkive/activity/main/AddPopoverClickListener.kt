/*
 * Builds and shows a popover of add options anchored to the tapped view whenever it is invoked.
 * The popover is sized, shown inside the editor layout, then filled with a pager whose pages hold
 * the option rows. Some rows get their own click objects, each given this listener and the
 * popover. Others dismiss the popover directly or open a drawing tool picker that writes the
 * chosen tool into the web view.
 */
package com.solrelix.inkive.activity.main

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RelativeLayout
import com.solrelix.dorderio.R
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.utilities.DisplayUtils
import com.solrelix.inkive.widget.PopoverRelativeView
import me.relex.circleindicator.CircleIndicator
import org.jetbrains.anko.onClick
import org.jetbrains.anko.selector

internal class AddPopoverClickListener(private val activity: EdgelessEditorActivity) : (View) -> Unit {

    private fun showAddPopover(v: View)
    {
        val popover = PopoverRelativeView(activity as Context)
        // Content size is fixed in dp and converted to pixels, so it keeps the same physical size
        // across screen densities.
        popover.setContentSizeForViewInPopover(Point(DisplayUtils.dpToPx(175F), DisplayUtils.dpToPx(188F)))

        // arrow direction passed to the popover
        val orientation = when(activity.resources.configuration.orientation) {
            // Portrait and landscape each select their own value, and any other orientation falls
            // back to 15.
            Configuration.ORIENTATION_PORTRAIT -> 2
            Configuration.ORIENTATION_LANDSCAPE -> 8
            else -> 15
        }

        // The anchor is taken from the tapped view v, so the popover points at whichever view
        // triggered it.
        popover.show(activity.findViewById<RelativeLayout>(ViewIds.rlEditorView), PopoverRelativeView.anchorOf(v), orientation)

        val adapter: AddItemPagerAdapter = AddItemPagerAdapter(activity);
        var vp: ViewPager = popover.findViewById(R.id.vpPager);
        vp.adapter = adapter;
        // Keeps up to five pages on each side of the current one alive instead of letting the
        // pager destroy them.
        vp.offscreenPageLimit = 5;

        val indicator: CircleIndicator = popover.findViewById(R.id.ciIndicator);
        indicator.setViewPager(vp);

        // Each row lookup searches the pager, so a missing id there makes findViewById return
        // null.
        vp.findViewById<View>(R.id.llAddPhotos).onClick(AddPhotosClick(this, popover));
        vp.findViewById<View>(R.id.llAddBackground).onClick(AddBackgroundClick(this, popover));
        vp.findViewById<View>(R.id.llAddShape).onClick(AddShapeClick(this, popover));
        vp.findViewById<View>(R.id.llAddSticker).onClick(AddStickerClick(this, popover));
        vp.findViewById<View>(R.id.llAddText).onClick(AddTextClick(this, popover));

        vp.findViewById<View>(R.id.llAddTextBanner).onClick {
            activity.showTextBannerPicker()
            popover.dismiss()
        }

        vp.findViewById<View>(R.id.llAddDrawing).onClick {
            // The list order fixes the index mapping below: pen is 0 through line at 5.
            activity.selector(activity.getString(R.string.choose_a_tool), listOf(

                    activity.getString(R.string.tool_pen),
                    activity.getString(R.string.tool_square),
                    activity.getString(R.string.tool_rectangle),
                    activity.getString(R.string.tool_circle),
                    activity.getString(R.string.tool_ellipse),
                    activity.getString(R.string.tool_line))

            ) { index ->

                val tool = when(index){
                    // Any index outside 0 to 5 also falls back to the freehand path tool.
                    0 -> "fhpath"
                    1 -> "square"
                    2 -> "rect"
                    3 -> "circle"
                    4 -> "ellipse"
                    5 -> "line"
                    else -> "fhpath"
                }

                // Only the web view's tool_mode option changes; no shape is added here.
                WebViewUtils.setOption(activity.findViewById(ViewIds.webView), "tool_mode", tool);
            }

            // Runs right after the selector opens, not after a pick, so the popover closes before
            // the user chooses a tool.
            popover.dismiss()
        }

        vp.findViewById<View>(R.id.llAddOnlineImage).onClick {

            EdgelessEditorActivity.openOnlineImagePicker(activity, false, true, 1)
            popover.dismiss()
        }
    }

    override fun invoke(v: View) = showAddPopover(v)
}
