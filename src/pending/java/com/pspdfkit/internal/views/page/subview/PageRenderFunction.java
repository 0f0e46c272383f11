/*
 * Binds a page state, canvas and tile subview once at construction, then lets a two-argument
 * continuation call draw tiles with them, forwarding the result of TileSubview.drawTiles
 * unchanged.
 */
package com.pspdfkit.internal.views.page.subview;

import android.graphics.Canvas;

import com.pspdfkit.internal.views.page.PageView;

import java.util.List;

import functions.ContinuationBlock;

/**
 * Passes the given page state, canvas and tile subview together with its arguments on to
 * {@link TileSubview#drawTiles}.
 */
public final class PageRenderFunction implements ContinuationBlock {

    public final PageView.PageBoundState pageBoundState;

    public final Canvas canvas;

    public final TileSubview tileSubview;

    public PageRenderFunction(PageView.PageBoundState pageBoundState, Canvas canvas, TileSubview tileSubview) {
        this.pageBoundState = pageBoundState;
        this.canvas = canvas;
        this.tileSubview = tileSubview;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be a List and the second a Float; any other type throws
        // ClassCastException before drawing starts.
        return TileSubview.drawTiles(this.pageBoundState, this.canvas, this.tileSubview, (List) obj, (Float) obj2);
    }
}
