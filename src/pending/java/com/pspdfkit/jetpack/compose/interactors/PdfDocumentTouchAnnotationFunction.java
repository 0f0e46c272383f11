package com.pspdfkit.jetpack.compose.interactors;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;

import le.r_2;

/**
 * Forwards five arguments in a fixed order (PdfDocument, Integer, MotionEvent, PointF and
 * Annotation) to DefaultListeners.onPageClick.
 */
public final class PdfDocumentTouchAnnotationFunction implements r_2 {
    public PdfDocumentTouchAnnotationFunction() {}

    @Override
    public final Object invoke(Object p02, Object p12, Object p22, Object p32, Object p42) {
        // Returns the listener's result; an argument in the wrong position fails its cast.
        return DefaultListeners.onPageClick((PdfDocument) p02, (Integer) p12, (MotionEvent) p22, (PointF) p32, (Annotation) p42);
    }

    public PdfDocumentTouchAnnotationFunction(int i) {}
}
