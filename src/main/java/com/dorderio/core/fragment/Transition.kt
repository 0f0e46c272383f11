/*
 * Picks the animations a fragment transaction uses. OPEN and FADE use the platform's standard
 * transitions and ignore their zero resource ids. The other values pass their four slide
 * animations to setCustomAnimations, where the last two play when the back stack is popped.
 * Horizontal slides swap their forward and pop pairs in right-to-left layouts.
 */
package com.dorderio.core.fragment

import com.solrelix.dorderio.R
import androidx.annotation.AnimRes
import androidx.annotation.AnimatorRes
import androidx.fragment.app.FragmentTransaction
import com.dorderio.core.base.isRtl

enum class Transition(
    @AnimRes @AnimatorRes private val enter: Int,
    @AnimRes @AnimatorRes private val exit: Int,
    @AnimRes @AnimatorRes private val popEnter: Int,
    @AnimRes @AnimatorRes private val popExit: Int
) {
    OPEN(0, 0, 0, 0),
    FADE(0, 0, 0, 0),
    RIGHT(
        R.anim.slide_in_right,
        R.anim.slide_out_left,
        R.anim.slide_in_left,
        R.anim.slide_out_right
    ),
    LEFT(
        R.anim.slide_in_left,
        R.anim.slide_out_right,
        R.anim.slide_in_right,
        R.anim.slide_out_left
    ),
    TOP(
        R.anim.slide_in_top,
        R.anim.slide_out_bottom,
        R.anim.slide_in_bottom,
        R.anim.slide_out_top
    ),
    BOTTOM(
        R.anim.slide_in_bottom,
        R.anim.slide_out_top,
        R.anim.slide_in_top,
        R.anim.slide_out_bottom
    );

    fun applyTransition(transaction: FragmentTransaction) {
        when (this) {
            OPEN -> transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            FADE -> transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            else -> {
                // Horizontal slides are mirrored for right-to-left layouts
                if (this in listOf(LEFT, RIGHT) && isRtl()) {
                    // For RIGHT this gives slide_in_left and slide_out_right forward, and
                    // slide_in_right and slide_out_left on pop, which is exactly LEFT. TOP and
                    // BOTTOM are never swapped.
                    transaction.setCustomAnimations(popEnter, popExit, enter, exit)
                } else {
                    transaction.setCustomAnimations(enter, exit, popEnter, popExit)
                }
            }
        }
    }
}
