/*
 * Shows the bleed step of a print order in a pull-out picker: it reads the order from the fragment
 * arguments, shows the step number, restores the mirror-edges checkbox and asks for a bleed check
 * of the design's pages. Whenever the content holder is laid out with a new height, that height is
 * sent as an event so the picker can resize. View lookups go through a cache that is emptied when
 * the view is destroyed.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.PrintOrder
import com.dorderio.core.base.formatString
import com.dorderio.core.util.getUi
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.view.Button
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.TextView
import com.google.gson.reflect.TypeToken

class PullOutPrintBleed : com.dorderio.core.fragment.ScreenFragment() {

    override val screen = Screen.PULL_OUT_PRINT_BLEED

    /**
     * Holds the views found by findChildView, keyed by id; it must be cleared when the view is
     * destroyed, or lookups on a recreated view would return the old views.
     */
    val viewCache = mutableMapOf<Int, View?>()

    // Looks a view up once and keeps it until the view cache is cleared
    fun findChildView(id: Int) = viewCache[id].takeIf { it != null } ?:
            view?.findViewById<View?>(id)?.also { viewCache[id] = it }

    /**
     * The last height sent with cmdSetPullOutPickerHeight; from 0, a first layout of 480 sends 480
     * and a later layout of 480 sends nothing.
     */
    var pickerHeight = 0
    lateinit var order: PrintOrder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        order = arguments?.getUi("argPrintOrder", BleedOrderTypeToken()) ?: PrintOrder()
    }

    override fun layoutId() = R.layout.fragment_pull_out_print_bleed

    override fun onCreateView(savedInstanceState: Bundle?) {
        (findChildView(R.id.tvStep) as TextView).apply {
            text = formatString(
                R.string.step_d1_of_d2,
                arguments?.getInt("argPrintStepCurrent", 2) ?: 2,
                arguments?.getInt("argPrintStepTotal", 3) ?: 3
            )
        }

        val contentHolder = findChildView(R.id.rlContent) as RelativeLayout?

        contentHolder?.apply {
            onLaidOut(this@PullOutPrintBleed) {
                val newHeight = height

                if (newHeight != pickerHeight) {
                    pickerHeight = newHeight
                    Event("cmdSetPullOutPickerHeight", newHeight).send(0L)
                }
            }
        }

        // Set from arguments only on first creation, so a recreated checkbox keeps its restored
        // state; the listener is attached afterwards, so this initial value does not fire it.
        if (savedInstanceState == null)
            (findChildView(R.id.cbMirrorEdges) as CheckBox).isChecked = arguments?.getBoolean("argPrintMirrorEdges") == true

        (findChildView(R.id.cbMirrorEdges) as CheckBox).setOnCheckedChangeListener(EditorCheckedChangeListener(0))

        checkBleed()

        // Continue button
        val bContinue = findChildView(R.id.bContinue) as Button
        bContinue.setOnClickListener(EditorClickListener(this, 3))
    }

    // Requests a bleed check for the order's design
    fun checkBleed() {
        // Both the design and its pageIds must be non-null here, or this throws.
        val pageIds = order.design!!.pageIds!!
        Event("cmdCheckBleed", id = pageIds.toLongArray()).send(0L)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    class BleedOrderTypeToken : TypeToken<PrintOrder>()
}
