/*
 * Callback for margin changes that aligns elements using the alignment and reference chosen
 * elsewhere, all held in shared Ref holders.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

internal class AlignElementsAction(
    private val margin: Ref.FloatRef,
    private val alignment: Ref.ObjectRef<DesignEditorActivity.Alignment?>,
    private val activity: DesignEditorActivity,
    private val relativeTo: Ref.ObjectRef<DesignEditorActivity.AlignRelativeTo>
) : Function2<Float, Boolean, Unit> {

    override fun invoke(newMargin: Float, finalMargin: Boolean) {
        margin.element = newMargin
        // An alignment must be picked before anything moves; with a null alignment the new margin
        // is only stored for later use.
        alignment.element?.let { alignment ->
            activity.alignElements(alignment, relativeTo.element, margin.element)
        }
    }
}
