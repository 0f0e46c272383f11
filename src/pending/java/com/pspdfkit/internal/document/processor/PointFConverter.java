/*
 * Adapts PointMapping.mapPoint into a Kotlin one-argument function, casting each input to PointF;
 * the int constructor ignores its argument.
 */
package com.pspdfkit.internal.document.processor;

import android.graphics.PointF;

import kotlin.jvm.functions.Function1;

public final class PointFConverter implements Function1 {
    public PointFConverter() {}

    @Override
    public final Object invoke(Object pointF) {
        return PointMapping.mapPoint((PointF) pointF);
    }

    public PointFConverter(int ignored) {}
}
