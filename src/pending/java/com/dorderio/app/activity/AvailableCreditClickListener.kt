/*
 * Adapts AvailableCreditActivity.onCreditImage to a two-argument function of an ImageView and a
 * Boolean, fixing the credit's data when the listener is built so each call supplies only the view
 * and flag.
 */
package com.dorderio.app.activity

import android.widget.ImageView

import com.dorderio.app.model.Page
import com.dorderio.app.model.PlaceholderTemplate

import kotlin.jvm.internal.Ref

import kotlin.jvm.functions.Function2 as o

/**
 * Captures one credit's state and passes it, with the image view and enabled flag, to
 * AvailableCreditActivity.onCreditImage.
 */
class AvailableCreditClickListener(val title: String, val credit: PlaceholderTemplate, val creditType: Page, val minCost: Double?, val maxCost: Double?, val count: Int, val countRef: Ref.IntRef, val flagRef: Ref.IntRef, val position: Int, val availableCreditActivity: AvailableCreditActivity, val label: String, val code: Int) : o<ImageView, Boolean, Any?> {
    /**
     * Both Ref.IntRef holders are shared by reference, so changes onCreditImage makes to them
     * remain visible to the listener's creator.
     */
    override fun invoke(iv: ImageView, enabled: Boolean) = AvailableCreditActivity.onCreditImage(title, credit, creditType, minCost, maxCost, count, countRef, flagRef, position, availableCreditActivity, label, code, iv, enabled)
}
