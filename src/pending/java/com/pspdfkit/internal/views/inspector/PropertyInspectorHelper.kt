package com.pspdfkit.internal.views.inspector

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Matrix
import androidx.annotation.StyleRes
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeColorUtils
import com.pspdfkit.ui.PdfFragment

/**
 * Helper for property inspector view.
 */
public object PropertyInspectorHelper {
    private val propertyInspectorStyleable = R.styleable.pspdf__PropertyInspector

    private val propertyInspectorStyleAttr = R.attr.pspdf__propertyInspectorStyle

    private val propertyInspectorStyleRes = R.style.PSPDFKit_PropertyInspector

    /**
     * Gets [TypedArray] with the [PropertyInspectorView]'s styleable attributes set at the specified values or values
     * in the theme.
     *
     * Don't forget to [TypedArray.recycle] after using the returned [TypedArray].
     */
    @JvmStatic
    public fun getStyledAttributes(context: Context): TypedArray {
        // Passing no AttributeSet means values come only from the theme's
        // pspdf__propertyInspectorStyle attribute, falling back to the PSPDFKit_PropertyInspector
        // style.
        return context.theme.obtainStyledAttributes(null, propertyInspectorStyleable, propertyInspectorStyleAttr, propertyInspectorStyleRes)
    }

    /**
     * Gets default style resource for the given context.
     */
    @JvmStatic
    @StyleRes
    public fun getDefaultStyleRes(context: Context): Int {
        return ThemeColorUtils.resolveStyleRes(context, propertyInspectorStyleAttr, propertyInspectorStyleRes)
    }

    /**
     * Computes the page-to-view transformation of the fragment's current page with the zoom scale removed.
     */
    @JvmStatic
    public fun getPageToViewMatrix(fragment: PdfFragment, reuse: Matrix?): Matrix {
        val m = reuse ?: Matrix()
        val pageIndex = fragment.getPageIndex()
        val zoom = fragment.getZoomScale(pageIndex)
        fragment.getViewProjection().getPageToViewTransformation(pageIndex, m)
        // Dividing by the zoom undoes the zoom scale. At zoom 2, a page point that maps to view x
        // = 200 ends up at x = 100.
        m.postScale(1 / zoom, 1 / zoom)
        return m
    }
}
