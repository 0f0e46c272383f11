/*
 * Opens a popover anchored to the pressed Add button and fills its pager with one item for each
 * add option the account may use. Each option's view is moved out of one inflated source layout
 * into a page half chosen by its running index, and is wired to hide the popover and run its
 * action. The adapter's page count then follows the item total. With no options, the popover is
 * hidden again and a message is shown.
 */
package com.dorderio.app.activity.main

import android.graphics.Point
import androidx.annotation.IdRes
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import android.view.View
import android.view.ViewGroup
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.utilities.AccountState
import com.dorderio.app.utilities.Logger
import com.dorderio.app.widget.PopoverRelativeView
import com.dorderio.app.widget.PopoverPagerAdapter
import com.dorderio.core.base.dpPx
import com.dorderio.core.base.isRightToLeft as isRtl
import com.dorderio.core.util.Toaster
import com.dorderio.core.util.debug
import com.dorderio.core.util.inflate
import me.relex.circleindicator.CircleIndicator
import com.dorderio.core.util.find
import kotlin.math.ceil
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlin.math.floor

/** Represents a click on 'Add' button of the editor toolbar. */
internal class AddPopoverAction(private val activity: DesignEditorActivity) : ((View) -> Unit) {

    override fun invoke(v: View) {
        activity.run {
            Logger.event("Editor: Add Pressed")

            // Show a popover with a pager of the available add options in it
            val vAddPopover = PopoverRelativeView(this)
            ViewCompat.setElevation(vAddPopover, 32f.dpPx)
            vAddPopover.setContentSizeForViewInPopover(Point(178.dpPx, 88f.dpPx.toInt()))
            // Phones always get direction 2, and tablets get 4 or 8 depending on whether the
            // layout runs right to left.
            val direction = if (!isTablet()) 2 else if (isRtl) 4 else 8
            vAddPopover.show(findViewById<ViewGroup>(com.solrelix.dorderio.R.id.rlEditorView), PopoverRelativeView.anchorOf(v), direction)

            val vpPager = vAddPopover.find<ViewPager>(R.id.vpPager).apply {
                // Mirror the pager for right-to-left layouts
                if (isRtl) rotationY = 180f
            }
            val adapter = PopoverPagerAdapter(this@run, vpPager)
            vpPager.adapter = adapter
            vpPager.offscreenPageLimit = 5

            var indexOfElement = 0
            @IdRes var resId: Int
            val vItemSource: View = inflate(R.layout.editor_add_popover_item_source)
            // Pages hold 6 items, 3 in the top half and 3 in the bottom half
            fun addItemToPopover(@IdRes resId: Int, indexOfElement: Int, vItemSource: View, next: () -> Unit): Int {
                debug("processing position: $indexOfElement")
                // Six items fill a page, so index 7 gives floor(7/6) = 1, which is the page tagged
                // popoverPage1.
                val vPage = vpPager.findViewWithTag<View>("popoverPage${floor(indexOfElement / 6.0).toInt()}")
                debug("vPage: $vPage")
                // floor(index/3) alternates between the halves. Index 7 gives 2, which is even, so
                // it goes in the top half. Index 9 gives 3, so it goes in the bottom half.
                val vHalf = vPage.find<ViewGroup>(if (floor(indexOfElement / 3.0) % 2.0 == 0.0) R.id.llTopHalf else R.id.llBottomHalf)
                vItemSource.find<View>(resId).run {
                    // AccountState.detach runs before addView, because Android's addView throws if
                    // the view still has a parent.
                    AccountState.detach(this)
                    vHalf.addView(this)
                    setOnClickListener {
                        vAddPopover.hide(true)
                        next()
                        Logger.event("Editor: Add: ${activity.resources.getResourceName(resId)}")
                    }
                }
                // Returns the next free index. Callers store it in indexOfElement, so only options
                // that were added advance the count.
                return indexOfElement + 1
            }

            if (canUseFunction("text_add")) {
                resId = R.id.llAddText
                indexOfElement = addItemToPopover(resId, indexOfElement, vItemSource) { lifecycleScope.launch { PickTextAction(this@run, false, false)() } }
            }
            if (canUseFunction("image_add")) {
                resId = R.id.llAddPhotos
                indexOfElement = addItemToPopover(resId, indexOfElement, vItemSource) { if (templateId != null) showAlertDialog { resetPage() } else resetPage() }
            }
            // && binds tighter than ||, so Elements appears if vector add is allowed together with
            // the vector function, or if logo add or icon add is allowed.
            if (canUseFunction("vector_add") && canUseFunction("function_use_dorderio_vector") || canUseFunction("logo_add") || canUseFunction("icon_add")) {
                resId = R.id.llAddElements
                indexOfElement = addItemToPopover(resId, indexOfElement, vItemSource) {
                    clearPendingScreen()
                    showScreen(Screen.PULL_OUT_ELEMENT_PICKER)
                }
            }

            // ceil rounds up, so 3 items give 1 page and 7 items give 2.
            val desiredPageCount = ceil(indexOfElement / 6.0).toInt()

            if (adapter.pageCount != desiredPageCount) {
                adapter.pageCount = desiredPageCount
                adapter.notifyDataSetChanged()
            }

            vAddPopover.find<CircleIndicator>(R.id.ciIndicator).setViewPager(vpPager)

            // The popover was already shown above, so with zero items it is hidden again without
            // animation.
            if (indexOfElement == 0) {
                Toaster.show(this, R.string.you_can_not_add_any_elements_to_this_design)
                vAddPopover.hide(false)
                return
            }
        }
    }
}
