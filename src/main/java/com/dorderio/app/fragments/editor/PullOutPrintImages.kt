/*
 * Shows the image-quality step of a print order in a pull-out picker, driven by the three-state
 * imageQualityPassed: null while a check is pending, then true or false once a result arrives.
 * onCreateView asks for a check only when no result is known. Check events update that state on
 * the main thread, and updateUi redraws the status box, buttons and icon from it and then reports
 * the content height. The result outlives recreation through the saved-state key "PASSED".
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.activity.ActionClickListener
import com.dorderio.app.model.Event
import com.dorderio.app.model.PrintOrder
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.formatString
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.changeVisibility
import com.dorderio.core.util.getUi
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.tintImage
import com.dorderio.core.view.Button
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextView
import com.google.gson.reflect.TypeToken

class PullOutPrintImages : com.dorderio.core.fragment.ScreenFragment() {
    companion object {
    }

    override val screen = Screen.PULL_OUT_PRINT_IMAGES

    val viewCache = mutableMapOf<Int, View?>()

    // Looks a view up once and keeps it until the view cache is cleared
    fun findChildView(id: Int) = viewCache[id].takeIf { it != null } ?:
            view?.findViewById<View?>(id)?.also { viewCache[id] = it }

    var pickerHeight = 0
    lateinit var order: PrintOrder
    /**
     * Null means no result yet and shows the loading look, true means high quality, false low
     * quality; updateUi and the event handling branch on these three values.
     */
    var imageQualityPassed: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        order = arguments?.getUi("argPrintOrder", ImagesOrderTypeToken()) ?: PrintOrder()
        // A saved result is restored only when the key exists; with no key or no saved state the
        // field keeps its current value, which is null on a new instance.
        imageQualityPassed = savedInstanceState?.run {
            if (containsKey("PASSED")) getBoolean("PASSED") else imageQualityPassed
        } ?: imageQualityPassed
    }

    override fun layoutId() = R.layout.fragment_pull_out_print_images

    override fun onCreateView(savedInstanceState: Bundle?) {
        (findChildView(R.id.tvStep) as TextView).apply {
            text = formatString(
                R.string.step_d1_of_d2,
                arguments?.getInt("argPrintStepCurrent", 1) ?: 1,
                arguments?.getInt("argPrintStepTotal", 3) ?: 3
            )
        }

        updateUi()

        // A restored result skips the check, so recreating the screen after a finished check does
        // not start another one.
        if (imageQualityPassed == null)
            Event("cmdCheckImageQuality", id = order.design!!.pageIds!!.toLongArray()).send(0L)

        // Skip button
        val bSkip = findChildView(R.id.bSkip) as Button
        bSkip.setOnClickListener(ActionClickListener(13))
    }

    /**
     * Can be called repeatedly, because each branch sets the visibility of the icon, Skip and
     * Continue itself rather than relying on the previous state.
     */
    fun updateUi() {
        findChildView(R.id.progressLoading)?.let {
            changeVisibility(if (imageQualityPassed == null) View.VISIBLE else View.GONE, it)
        }

        if (imageQualityPassed != null)
            findChildView(R.id.progressLoading)?.visibility = View.GONE

        (findChildView(R.id.rlStatus) as RelativeLayout?)?.setBackgroundResource(
            when (imageQualityPassed) {
                // Low quality: Continue becomes a fix action with ActionClickListener(12), Skip is
                // shown beside it, and the icon is an error-tinted exclamation mark.
                false -> {
                    (findChildView(R.id.ivIcon) as ImageView?)?.visibility = View.VISIBLE
                    (findChildView(R.id.bSkip) as Button?)?.visibility = View.VISIBLE
                    (findChildView(R.id.bContinue) as Button?)?.visibility = View.VISIBLE

                    (findChildView(R.id.bContinue) as Button?)?.setOnClickListener(ActionClickListener(12))

                    (findChildView(R.id.bContinue) as Button?)?.setText(R.string.fix)

                    (findChildView(R.id.tvMessage) as TextView?)?.setText(R.string.your_images_are_low_quality_and_will_look_blurry_or_pixelated_when_printed)
                    (findChildView(R.id.ivIcon) as ImageView?)?.let { tintImage(colorOf(this, R.color.error), it) }
                    (findChildView(R.id.ivIcon) as ImageView?)?.setImageResource(R.drawable.ic_exclamation_24dp)

                    R.drawable.rectangle_failure_rounded
                }
                // High quality: Skip is hidden, and Continue gets EditorClickListener(this, 4),
                // the continue label and a green done icon.
                true -> {
                    (findChildView(R.id.ivIcon) as ImageView?)?.visibility = View.VISIBLE
                    (findChildView(R.id.bSkip) as Button?)?.visibility = View.GONE
                    (findChildView(R.id.bContinue) as Button?)?.visibility = View.VISIBLE

                    (findChildView(R.id.bContinue) as Button?)?.setOnClickListener(EditorClickListener(this, 4))

                    (findChildView(R.id.bContinue) as Button?)?.setText(R.string.action_continue)

                    (findChildView(R.id.tvMessage) as TextView?)?.setText(R.string.your_images_are_high_quality_and_will_look_clear_and_sharp_when_printed)
                    (findChildView(R.id.ivIcon) as ImageView?)?.let { tintImage(colorOf(this, R.color.green), it) }
                    (findChildView(R.id.ivIcon) as ImageView?)?.setImageResource(R.drawable.ic_done_24dp)

                    R.drawable.rectangle_success_rounded
                }
                // Pending: the icon and Continue are INVISIBLE rather than GONE, so they keep
                // their space while the loading text shows.
                null -> {
                    (findChildView(R.id.ivIcon) as ImageView?)?.visibility = View.INVISIBLE
                    (findChildView(R.id.bSkip) as Button?)?.visibility = View.GONE
                    (findChildView(R.id.bContinue) as Button?)?.visibility = View.INVISIBLE

                    (findChildView(R.id.tvMessage) as TextView?)?.setText(R.string.loading)

                    R.drawable.rectangle_gray_rounded_8dp
                }
            }
        )

        if (imageQualityPassed == null) {
            val contentHolder = findChildView(R.id.rlContent) as RelativeLayout?

            contentHolder?.apply {
                onLaidOut(this@PullOutPrintImages) {
                    val newHeight = height

                    if (newHeight != pickerHeight) {
                        pickerHeight = newHeight
                        Event("cmdSetPullOutPickerHeight", newHeight).send(0L)
                    }
                }
            }
        } else {
            // With a result, the height is read 100 ms later, after the changed text and buttons
            // above have had time to lay out; if the view is gone by then, the lookup yields null
            // and nothing is sent.
            runDelayed(100L) {
                val contentHolder = findChildView(R.id.rlContent) as RelativeLayout?
                val newHeight = contentHolder?.height

                // For example, a loading height of 300 followed by a result height of 420 sends
                // 420, and a second redraw at 420 sends nothing.
                if (newHeight != null && newHeight != pickerHeight) {
                    pickerHeight = newHeight
                    Event("cmdSetPullOutPickerHeight", newHeight).send(0L)
                }
            }
        }
    }

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdCheckImageQualityStarted" -> {
                if (isAlive(this)) {
                    // A new check never clears a passing result; only a missing or failed result
                    // returns to the loading look.
                    if (imageQualityPassed != true) {
                        findChildView(R.id.progressLoading)?.let { changeVisibility(View.VISIBLE, it) }
                        (findChildView(R.id.ivIcon) as ImageView?)?.visibility = View.INVISIBLE

                        if (imageQualityPassed == false) {
                            // A new check started after a failed one, so show the loading state again
                            imageQualityPassed = null
                            updateUi()
                        }
                    }
                }
            }

            "cmdCheckImageQualityFinished" -> {
                if (isAlive(this)) {
                    Event("cmdPrintPullOutPickerStillAlive").send(0L)
                    // Any value other than true, including a missing one, counts as a failure.
                    imageQualityPassed = event.value == true
                    updateUi()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // When there is no result, the key is removed, so onCreate falls back to null and
        // onCreateView starts a new check.
        imageQualityPassed?.also {
            outState.putBoolean("PASSED", it)
        } ?: outState.remove("PASSED")
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * The cache is cleared once the view is gone, so a recreated view is looked up afresh.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    class ImagesOrderTypeToken : TypeToken<PrintOrder>()
}
