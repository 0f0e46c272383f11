/*
 * A reaction-time game. Once the container has laid out, it gets as many bubble views as the
 * seekbar shows. After a random 2 to 5 second delay, one bubble's overlay lights up and the
 * nanosecond start time is recorded. Tapping that bubble measures the elapsed microseconds,
 * compares them with the best time stored per bubble count in user preferences, reports the result
 * by toast and analytics, and schedules the next target. selectedIndex, startTime and pendingInit
 * hold the round state shared by these steps.
 */
package com.dorderio.app.fragments.tour

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.widget.BubbleHost
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.formatDecimal
import com.dorderio.core.base.formatInteger
import com.dorderio.core.base.formatString
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.setLong
import com.dorderio.core.base.setupInsets
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.inflate
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.onLayoutChanged
import com.dorderio.core.util.onLayoutChangedWhen
import com.dorderio.core.util.toast
import kotlinx.android.synthetic.main.fragment_bubble_game.*
import java.util.Random
import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlin.math.sqrt

class BubbleGame : ScreenFragment(), BubbleHost, SeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override val screen = Screen.BUBBLE_GAME

    override val layoutId = R.layout.fragment_bubble_game

    override val bubbles = ArrayList<BubbleHost.Bubble>()

    /**
     * -1 means no target is lit; a click counts only when the tapped child's index equals this
     * value.
     */
    var selectedIndex = -1

    var startTime = 0L

    /**
     * The most recently scheduled activation; a delayed callback runs only if it is still this
     * one, so calling startGame again supersedes any earlier pending round.
     */
    var pendingInit: (() -> Unit)? = null

    fun addBubble(): Unit? = container?.let { container ->
        val b = createBubble(container, sqrt(random.nextDouble() * 4 + 1) / if (isTablet && isLandscape()) 20 else if (!isTablet && !isLandscape()) 8 else 14)
        container.inflate(R.layout.item_bubble, false).run {
            b.applyTo(layoutParams as ViewGroup.MarginLayoutParams)

            findViewById<View>(R.id.vSelector).apply {
                // Width and height use the same scaled size, so the selector stays square.
                layoutParams.width = (b.size * BubbleHost.sizeScale).toInt()
                layoutParams.height = (b.size * BubbleHost.sizeScale).toInt()
            }

            setOnClickListener {
                // The index is looked up at click time rather than captured, so it still matches
                // after earlier children are removed.
                val index = container.indexOfChild(it)

                if (index == selectedIndex) {
                    onBubbleHit()
                    // A tap on any bubble that is not lit does nothing; a hit immediately clears
                    // the target and schedules the next one.
                    startGame() // Next bubble
                }
            }

            container.addView(this)
        }
    }

    fun removeBubble(i: Int): Throwable? =
        try {
            container.removeViewAt(i)

            // min clamps the index, so if the list is shorter than the child count its last entry
            // is removed instead.
            bubbles.removeAt(min(i, bubbles.lastIndex))
            null
        } catch (t: Throwable) {
            // Cancellation is rethrown; any other failure is logged and returned instead of
            // thrown.
            if (t is CancellationException) throw t
            logThrowable(Log.ERROR, t)
            t
        }

    fun updateTimeText(
        total: Int = sbBubbles.progress,
        best: String? = userPrefs().getLong("prefsKeyTimeForBubbles$total", -1L).takeIf { it >= 0L }?.let { formatDecimal(it / 1_000_000.0) }
    ) {
        setTimeText(best, false)
    }

    fun setTimeText(best: String?, alreadyDoneInSession: Boolean) {
        // Orange marks a record set during this session.
        tvTime.setTextColor(if (alreadyDoneInSession) colorOf(R.color.orange) else Color.WHITE)
        tvTime.text = best
        ivTime.visibility = if (best != null) View.VISIBLE else View.GONE
        tvSeconds.text =
            if (best != null) formatString(R.string.s_seconds, "") else null
        tvHelp.visibility = if (best == null) View.VISIBLE else View.GONE
    }

    fun startGame() {
        if (selectedIndex > -1) {
            // Fading the old overlay and resetting the state means a tap before the next
            // activation is ignored.
            container?.getChildAt(selectedIndex)?.findViewById<View>(R.id.vOverlay)?.animate()?.alpha(0f)

            selectedIndex = -1
            startTime = 0L
        }

        if (sbBubbles.progress > 0) {
            if (container.childCount > 0) {
                val nextTarget = random.nextInt(container.childCount)

                val init = {
                    selectedIndex = nextTarget

                    container?.run {
                        getChildAt(nextTarget)?.findViewById<View>(R.id.vOverlay)?.alpha = 1f
                    }

                    startTime = System.nanoTime()
                }

                pendingInit = init

                // The delay falls between 2000 and 4999 ms.
                runDelayed(2000L + random.nextInt(3000).toLong()) { // Only one of these ever allowed to execute
                    if (pendingInit == init)
                        init()
                }
            } else {
                // Bubbles are added on layout, so wait until there are some
                container.onLayoutChangedWhen(this, { it.childCount > 0 }) { startGame() }
            }
        }
    }

    fun onBubbleHit() {
        // In microseconds
        val totalTime = (System.nanoTime() - startTime) / 1000
        val totalBubbles = sbBubbles.progress
        val seconds = formatDecimal(totalTime / 1_000_000.0)
        val prefs = userPrefs()
        val currentBest = prefs.getLong("prefsKeyTimeForBubbles$totalBubbles", -1L)

        // The first result for this bubble count is saved unconditionally and tracked as not a new
        // record.
        if (currentBest < 0L) {
            Analytics.track("Bubble hit", mapOf("total" to totalBubbles.toString(), "seconds" to seconds, "new_record" to false.toString()))
            toast(formatString(R.string.s_seconds, seconds))

            prefs.setLong("prefsKeyTimeForBubbles$totalBubbles", totalTime)

            updateTimeText(totalBubbles, seconds)
        } else if (totalTime < currentBest) {
            Analytics.track("Bubble hit", mapOf("total" to totalBubbles.toString(), "seconds" to seconds, "new_record" to true.toString()))
            toast(StringBuilder().apply {
                append(getString(R.string.new_record))
                append('\n')
                append(formatString(R.string.s_seconds, seconds))
            }.toString())

            prefs.setLong("prefsKeyTimeForBubbles$totalBubbles", totalTime)

            setTimeText(seconds, true)
        } else {
            toast(formatString(R.string.s_seconds, seconds))
            tvTime.setTextColor(Color.WHITE)
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            startGame()
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        bClose.setOnClickListener {
            destroy()
        }

        container.setupInsets()

        // Clears any existing children so the layout callback starts from an empty container.
        container.removeAllViews()

        container.onLayoutChanged(this) {
            (0 until sbBubbles.progress).forEach {
                addBubble()
            }
        }

        sbBubbles.setOnSeekBarChangeListener(this)

        updateTimeText()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        tvBubbles.text = formatInteger(progress)

        // The best time shown follows the seekbar while it is dragged, but the bubble count
        // changes only on release.
        updateTimeText()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Add N more as required
        while (container.childCount < seekBar.progress) {
            addBubble()
        }

        // Remove redundant ones
        while (container.childCount > seekBar.progress) {
            // Bubbles are removed from the end, which keeps the indices of the remaining ones
            // unchanged.
            removeBubble(container.childCount - 1)
        }

        startGame()
    }

    companion object {
        /**
         * A single generator shared by all instances, used for bubble sizes, target choice and
         * delays.
         */
        val random = Random()
    }
}
