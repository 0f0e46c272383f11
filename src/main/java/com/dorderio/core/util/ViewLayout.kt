package com.dorderio.core.util

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnAttach
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

fun View.setPadding(px: Int) = setPadding(px, px, px, px)

fun View.setTopPadding(px: Int) = setPadding(paddingLeft, px, paddingRight, paddingBottom)

fun View.setPaddingTop(px: Int) = setTopPadding(px)

fun View.setBottomPadding(px: Int) = setPadding(paddingLeft, paddingTop, paddingRight, px)

fun View.setPaddingLeft(px: Int) = setPadding(px, paddingTop, paddingRight, paddingBottom)

fun View.setPaddingRight(px: Int) = setPadding(paddingLeft, paddingTop, px, paddingBottom)

fun ViewGroup.MarginLayoutParams.setMargin(px: Int) = setMargins(px, px, px, px)

/** Gives this view [px] of end margin once attached: a menu's action view has no layout params before that. */
fun View.setMarginEnd(px: Int) = doOnAttach { updateLayoutParams<ViewGroup.MarginLayoutParams> { marginEnd = px } }

/** Puts [px] pixels of space around each item of this list. */
fun RecyclerView.setSpacing(px: Int) = addItemDecoration(object : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(px, px, px, px)
    }
})

/** Runs [block] once this view is laid out and [fragment], when given, is alive. */
fun <V : View> V.onGlobalLayout(fragment: Fragment?, block: V.() -> Unit) {
    addLayoutListener(fragment, null, false, block)
}

/** Runs [block] once this view is laid out and [fragment], when given, is alive. */
fun <V : View> V.onLayoutChanged(fragment: Fragment?, block: V.() -> Unit) {
    addLayoutListener(fragment, null, false, block)
}

/** Runs [block] once this view is laid out, [predicate] holds and [fragment], when given, is alive. */
fun <V : View> V.onLayoutChangedWhen(fragment: Fragment?, predicate: (V) -> Boolean, block: V.() -> Unit) {
    addLayoutListener(fragment, predicate, false, block)
}

fun View.setPaddingBottom(px: Int) = setBottomPadding(px)
