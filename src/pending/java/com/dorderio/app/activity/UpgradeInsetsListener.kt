/*
 * Adapts UpgradeActivity.onWindowInsets to a function of a View and WindowInsetsCompat, fixing the
 * activity, content view, starting padding, image margins and callback at construction so each
 * insets dispatch supplies only the view and insets.
 */
package com.dorderio.app.activity

import android.view.View
import android.widget.ImageView

import androidx.core.view.WindowInsetsCompat

import kotlin.jvm.internal.Ref

import kotlin.jvm.functions.Function0 as a
import kotlin.jvm.functions.Function2 as o

/**
 * Holds captured padding, margins and Ref holders, and passes them with the view and insets to
 * UpgradeActivity.onWindowInsets.
 */
class UpgradeInsetsListener(val insetsRef: Ref.IntRef, val onInsets: a<*>, val activity: UpgradeActivity, val contentView: View, val paddingLeft: Int, val paddingTop: Int, val paddingRight: Int, val offsetRef: Ref.IntRef, val imageView: ImageView, val imageMarginLeft: Int, val imageMarginTop: Int, val imageMarginRight: Int, val imageMarginBottom: Int) : o<View, WindowInsetsCompat, Any?> {
    /**
     * Padding and margins are Int values fixed at construction, while insetsRef and offsetRef are
     * shared mutable holders, so anything onWindowInsets writes to them persists across calls.
     */
    override fun invoke(view: View, insets: WindowInsetsCompat) = UpgradeActivity.onWindowInsets(insetsRef, onInsets, activity, contentView, paddingLeft, paddingTop, paddingRight, offsetRef, imageView, imageMarginLeft, imageMarginTop, imageMarginRight, imageMarginBottom, view, insets)
}
