package com.dorderio.app.widget

import android.view.ViewGroup
import kotlin.math.hypot
import kotlin.math.min
import kotlin.random.Random

/**
 * A screen that scatters round bubbles over a container: each new bubble gets a spot of its own,
 * where it covers none of the bubbles already placed (when none is found after some tries, it may
 * overlap them).
 */
interface BubbleHost {
    /** A bubble: its diameter and the position of its top left corner in the container, in pixels. */
    class Bubble(val size: Float, val left: Int, val top: Int) {
        /** Sizes and places a bubble's view, a child of the container, by its margins. */
        fun applyTo(params: ViewGroup.MarginLayoutParams) {
            params.width = size.toInt()
            params.height = size.toInt()
            params.leftMargin = left
            params.topMargin = top
        }

        fun overlaps(other: Bubble): Boolean =
            hypot((left + size / 2.0) - (other.left + other.size / 2.0), (top + size / 2.0) - (other.top + other.size / 2.0)) <
                (size + other.size) / 2.0
    }

    /** The bubbles placed, in the order of the container's children. */
    val bubbles: MutableList<Bubble>

    /**
     * Places a new bubble whose diameter is [share] of the container's shorter side, and adds it to
     * [bubbles]. A container not laid out yet counts as the size of the screen, which it fills.
     */
    fun createBubble(container: ViewGroup, share: Double): Bubble {
        val laidOut = container.width > 0 && container.height > 0
        val width = if (laidOut) container.width else container.resources.displayMetrics.widthPixels
        val height = if (laidOut) container.height else container.resources.displayMetrics.heightPixels
        val size = (min(width, height) * share).toFloat()
        val place = { Bubble(size, Random.nextInt((width - size.toInt()).coerceAtLeast(1)), Random.nextInt((height - size.toInt()).coerceAtLeast(1))) }
        var bubble = place()
        repeat(50) {
            if (bubbles.none { it.overlaps(bubble) }) return bubble.also { bubbles.add(it) }
            bubble = place()
        }
        return bubble.also { bubbles.add(it) }
    }

    companion object {
        /** The share of a bubble's diameter that its selection ring takes. */
        const val sizeScale = 0.8f
    }
}
