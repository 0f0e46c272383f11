/*
 * Base for laying out a document's pages inside a DocumentView: subclasses supply page geometry,
 * scrolling and zooming, while this class keeps view size, zoom limits, page count and spacing and
 * handles resizing, debounced scroll callbacks and view-state restoring. On a size change,
 * onViewSizeChanged records how far the view moved and its new size, lets the layout update, then
 * posts updateScrollPosition, which zooms to the shifted visible rect and restarts the 50 ms
 * debounce that ends in onScrollDebounced. restoreViewState holds a saved LayoutViewState and
 * queues applyViewState until the owner calls runPendingActions; while it is held, getViewState
 * returns it and isIdle stays false.
 */
package com.pspdfkit.internal.views.document.manager;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Scroller;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.document.DocumentLayoutConfig;
import com.pspdfkit.internal.utilities.ColorUtils2;
import com.pspdfkit.internal.utilities.MatrixUtils;
import com.pspdfkit.internal.utilities.threading.RxExtensionsKt;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.utils.Size;

import fd.ThreadSchedulers;

import id.ScrollAction;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class DocumentLayoutManager {
    private static final boolean assertionsOff = true;
    /**
     * Movement of the view's left and top edges since the previous onViewSizeChanged, applied once
     * by updateScrollPosition.
     */
    protected int deltaX;
    protected int deltaY;
    @NonNull
    protected final DocumentView documentView;
    protected List<Size> pageSizes;
    @Nullable
    protected LayoutViewState viewState;
    /**
     * One cold timer shared by every schedule. Each subscription starts its own 50 ms countdown on
     * the computation scheduler and delivers on the main thread.
     */
    private final Completable scrollDebouncer = Completable.timer(50, TimeUnit.MILLISECONDS, ThreadSchedulers.computation()).observeOn(ThreadSchedulers.mainThread());
    /**
     * Kept as one field so every subscription to the debouncer runs the same callback into
     * onScrollDebounced.
     */
    private final ScrollAction scrollCallback = new ScrollAction() {
        @Override
        public final void run() {
            DocumentLayoutManager.this.onScrollDebounced();
        }
    };
    /**
     * Last seen left edge of the document view, the baseline for the next deltaX.
     */
    @IntRange(from = 0)
    protected int lastLeft = 0;
    @IntRange(from = 0)
    protected int lastTop = 0;
    /**
     * Cleared once the posted resize update has run; reported by isLayoutPending.
     */
    protected boolean layoutPending = false;
    /**
     * Subscription of the newest debounce timer; a live one makes isIdle report false.
     */
    @Nullable
    private Disposable scrollDisposable = null;
    /**
     * Work deferred until runPendingActions, filled by restoreViewState and addPendingAction.
     */
    private final List<Runnable> pendingActions = new ArrayList<>();
    @NonNull
    protected final PdfDocument document;
    protected final float maximumZoom;
    protected final float minimumZoom;
    protected final int pageCount;
    @NonNull
    protected final DocumentLayoutConfig documentLayout;
    protected final float pageSpacing;
    protected int viewHeight;
    protected int viewWidth;

    public abstract boolean canScrollTo(int x, int y, boolean strict);

    public abstract boolean canZoomBy(float scale, float focusX, float focusY);

    public abstract boolean canZoomTo(float zoom, float focusX, float focusY);

    public abstract void animateScrollZoom(int x, int y, @IntRange(from = 0) int pageIndex, float zoom, long duration);

    public abstract void animateScrollZoomDuration(int x, int y, @IntRange(from = 0) int pageIndex, float zoom, long duration, long delay);

    public abstract int getContentHeight();

    public abstract int getContentWidth();

    @IntRange(from = 0)
    public abstract int getCurrentPageIndex();

    public abstract int getFirstVisiblePageIndex();

    public abstract int getLastVisiblePageIndex();

    public abstract int getScrollRangeX();

    public abstract int getScrollRangeY();

    @IntRange(from = -1)
    public abstract int getNearestPageIndex(@IntRange(from = -1) int pageIndex);

    public abstract int getPageDocumentTop(@IntRange(from = 0) int pageIndex);

    public abstract int getPageIndexAt(int x, int y);

    public abstract int getPageIndexAtPoint(int x, int y);

    public abstract int getPageOffsetX(@IntRange(from = 0) int pageIndex);

    public abstract int getPageOffsetY(@IntRange(from = 0) int pageIndex);

    public abstract Size getPageSize(@IntRange(from = 0) int pageIndex);

    public abstract int getPageWidthAt(@IntRange(from = 0) int pageIndex);

    public abstract int getZoomedPageHeight(@IntRange(from = 0) int pageIndex);

    public abstract float getZoomForPage(@IntRange(from = 0) int pageIndex);

    public abstract boolean isAnimating();

    public abstract boolean isPointVisible(int x, int y);

    public abstract boolean isPositionValid(int x, int y);

    public abstract boolean isScrolling();

    public abstract boolean isZoomAnimating();

    public abstract void scrollToPosition(int x, int y, int pageIndex);

    public abstract void scrollToRect(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration);

    public abstract void scrollToRectAndZoom(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration, boolean zoomOut);

    public abstract void scrollToRectWithOffset(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration);

    public abstract void zoomToRect(@NonNull RectF rect, long duration);

    public abstract void setCurrentPage(@IntRange(from = 0) int pageIndex);

    public abstract void setPageScroll(@IntRange(from = 0) int pageIndex, boolean animated);

    public abstract void setSelection(@NonNull PageView pageView);

    public abstract void setSelectionAt(@NonNull PageView pageView, int x, int y);

    public abstract void setZoom(float zoom);

    public abstract void setZoomEnabled(boolean enabled);

    public abstract void setScrollEnabled(boolean enabled);

    public abstract void updateLayout();

    @NonNull
    public abstract RectF toDocumentRect(@NonNull RectF rect);

    public DocumentLayoutManager(@NonNull DocumentView documentView, int viewWidth, int viewHeight, float pageSpacing, float minimumZoom, float maximumZoom, int pageCount, @NonNull DocumentLayoutConfig documentLayout) {
        if (!assertionsOff && documentView.getDocument() == null) {
            throw new AssertionError();
        }
        this.documentView = documentView;
        this.document = documentView.getDocument();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.pageSpacing = pageSpacing;
        this.minimumZoom = minimumZoom;
        this.maximumZoom = maximumZoom;
        this.pageCount = pageCount;
        this.documentLayout = documentLayout;
    }

    /**
     * True only while a debounce subscription exists and its timer has not yet fired or been
     * disposed.
     */
    private boolean isScrollScheduled() {
        Disposable disposable = this.scrollDisposable;
        return (disposable == null || disposable.isDisposed()) ? false : true;
    }

    /**
     * Runs from the Runnable posted in onViewSizeChanged, so it sees the layout computed after
     * updateLayout.
     */
    private void updateScrollPosition() {
        RectF viewRect = getViewRect();
        // Shifts the visible rect by how far the view moved; for example the left edge going from
        // 0 to 40 gives deltaX 40 and moves the rect 40 pixels right.
        viewRect.left += this.deltaX;
        viewRect.top += this.deltaY;
        // Width and height come from the new view size, not from the old rect, so a resized view
        // gets a rect of its own size.
        viewRect.right = viewRect.left + this.viewWidth;
        viewRect.bottom = viewRect.top + this.viewHeight;
        // A zero duration applies the zoom at once, without animation.
        zoomToRect(viewRect, 0L);
        this.layoutPending = false;
        scheduleScrollUpdate();
    }

    /**
     * Disposing the previous subscription first means only the newest timer fires: three calls 20
     * ms apart lead to a single onScrollDebounced, 50 ms after the last call.
     */
    public void scheduleScrollUpdate() {
        RxExtensionsKt.dispose(this.scrollDisposable);
        Completable debouncer = this.scrollDebouncer;
        ScrollAction scrollAction = this.scrollCallback;
        this.scrollDisposable = debouncer.subscribe(scrollAction, Functions.f);
    }

    /**
     * Runs on the main thread, 50 ms after the last scheduleScrollUpdate.
     */
    public void onScrollDebounced() {
        setZoomEnabled(true);
    }

    public void notifyLayoutChanged() {
        updateLayout();
    }

    public float getPageSpacing() {
        return this.pageSpacing;
    }

    @NonNull
    public DocumentView getDocumentView() {
        return this.documentView;
    }

    /**
     * Order matters: view deltas and size are stored first, onScrollChanged receives the size
     * change, then updateLayout recomputes the pages, and only afterwards does the posted
     * updateScrollPosition read the new layout.
     */
    public void onViewSizeChanged(int w, int h) {
        this.deltaX = this.documentView.getLeft() - this.lastLeft;
        this.deltaY = this.documentView.getTop() - this.lastTop;
        this.lastLeft = this.documentView.getLeft();
        this.lastTop = this.documentView.getTop();
        // Size change as new minus old, for example 1080 to 1200 wide gives dw 120; the base
        // onScrollChanged ignores it.
        int dw = w - this.viewWidth;
        int dh = h - this.viewHeight;
        this.viewWidth = w;
        this.viewHeight = h;
        onScrollChanged(dw, dh);
        notifyLayoutChanged();
        this.documentView.post(new Runnable() {
            @Override
            public final void run() {
                DocumentLayoutManager.this.updateScrollPosition();
            }
        });
    }

    @NonNull
    public RectF getScrolledRect(@IntRange(from = 0) int page) {
        RectF rect = new RectF();
        rect.left = this.documentView.getScrollX() - getPageOffsetX(page);
        rect.top = this.documentView.getScrollY() - getPageOffsetY(page);
        rect.right = rect.left + this.viewWidth;
        rect.bottom = rect.top + this.viewHeight;
        return rect;
    }

    public float getMaximumZoom() {
        return this.maximumZoom;
    }

    public float getMinimumZoom() {
        return this.minimumZoom;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    /**
     * While a restored state is still held, it is returned instead of the current position, so
     * saving again mid-restore keeps the state being restored.
     */
    @NonNull
    public LayoutViewState getViewState() {
        LayoutViewState layoutViewState = this.viewState;
        return layoutViewState == null ? new LayoutViewState(getDocumentVisibleRect(), getCurrentPageIndex(), getZoomForPage(getCurrentPageIndex())) : layoutViewState;
    }

    @NonNull
    public RectF getVisibleRect() {
        return getScrolledRect(getCurrentPageIndex());
    }

    /**
     * Takes the visible rect of the current page and maps it through that page's matrix, the same
     * matrix applyViewState uses to map a saved rect back.
     */
    @NonNull
    public RectF getDocumentVisibleRect() {
        RectF documentVisibleRect = getVisibleRect();
        MatrixUtils.transformRect(documentVisibleRect, getPageMatrix(getCurrentPageIndex(), null));
        return documentVisibleRect;
    }

    @NonNull
    public RectF getViewRect() {
        return getVisibleRect();
    }

    /**
     * Idle means no scroll or zoom animation, no live debounce timer, no queued pending action and
     * no held view state.
     */
    public boolean isIdle() {
        return (isAnimating() || isZoomAnimating() || isScrollScheduled() || !this.pendingActions.isEmpty() || this.viewState != null) ? false : true;
    }

    public boolean hasViewState() {
        return this.viewState != null;
    }

    public boolean isLayoutPending() {
        return this.layoutPending;
    }

    /**
     * Does nothing here; onViewSizeChanged calls it with the size change for subclasses that
     * override it.
     */
    public void onScrollChanged(int dx, int dy) {
    }

    /**
     * The fixed 500 goes into the delay parameter of animateScrollZoomDuration.
     */
    public void smoothScrollTo(int scrollX, int scrollY, @IntRange(from = 0) int pageIndex, float zoomLevel, long durationMs) {
        animateScrollZoomDuration(scrollX, scrollY, pageIndex, zoomLevel, durationMs, 500L);
    }

    public void scrollToPage(@IntRange(from = 0) int pageIndex) {
        setPageScroll(pageIndex, false);
    }

    /**
     * Reuses the given matrix after resetting it, or creates one, and always returns the one it
     * filled.
     */
    @NonNull
    public Matrix getPageMatrix(@IntRange(from = 0) int pageIndex, @Nullable Matrix matrix) {
        if (matrix != null) {
            matrix.reset();
        } else {
            matrix = new Matrix();
        }
        // Scale is zoomed page height over the page's height in the document; a 792-unit page
        // drawn 1584 pixels high gives scale 2.
        float height = getZoomedPageHeight(pageIndex);
        float scale = height / this.document.getPageSize(pageIndex).height;
        // Flips y and shifts by the zoomed height, so with the numbers above y 0 maps to 1584 and
        // y 792 maps to 0.
        matrix.setScale(scale, -scale);
        matrix.postTranslate(0.0f, height);
        return matrix;
    }

    /**
     * Jumps to the saved page without animation now; the precise position is applied later, once
     * runPendingActions runs.
     */
    public void restoreViewState(@NonNull final LayoutViewState viewState) {
        this.viewState = viewState;
        scrollToPage(viewState.pageIndex);
        addPendingAction(new Runnable() {
            @Override
            public final void run() {
                DocumentLayoutManager.this.applyViewState(viewState);
            }
        });
    }

    /**
     * Runs actions in insertion order, then clears them; an action must not call addPendingAction,
     * since adding to the ArrayList while it is being iterated throws
     * ConcurrentModificationException.
     */
    public void runPendingActions() {
        for (Runnable runnable : this.pendingActions) {
            runnable.run();
        }
        this.pendingActions.clear();
    }

    /**
     * Centers a rect of the view size divided by the saved zoom on the saved center; with
     * viewWidth 1080 and zoom 2 the rect is 540 wide, 270 to each side, then scrolled to with no
     * animation.
     */
    private void applyViewState(LayoutViewState layoutViewState) {
        PointF center = ColorUtils2.centerOf(layoutViewState.visibleRect);
        MatrixUtils.transformPoint(center, getPageMatrix(layoutViewState.pageIndex, null));
        float centerX = center.x;
        // The cast truncates, so an odd result loses a pixel before halving.
        int visibleWidth = (int) (this.viewWidth / layoutViewState.zoom);
        float halfWidth = visibleWidth / 2.0f;
        float centerY = center.y;
        int visibleHeight = (int) (this.viewHeight / layoutViewState.zoom);
        float halfHeight = visibleHeight / 2.0f;
        scrollToRectWithOffset(toDocumentRect(new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight)), layoutViewState.pageIndex, 0L);
        // Only the state still held is cleared and reported; if a newer restoreViewState replaced
        // it, this older action scrolls but leaves the newer state in place.
        if (this.viewState == layoutViewState) {
            this.viewState = null;
            this.documentView.onViewStateRestored(layoutViewState);
        }
    }

    public void addPendingAction(@NonNull Runnable action) {
        this.pendingActions.add(action);
    }

    /**
     * Bounds span the whole int range, so the Scroller never clamps the fling; limiting it to the
     * content is up to the caller.
     */
    public static void fling(Scroller scroller, int startX, int startY, int velocityX, int velocityY) {
        scroller.fling(startX, startY, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Drops the distance when it points against the velocity or when the speed is below 32 times
     * scale; at scale 2 the threshold is 64, so velocity 50 gives 0, velocity 100 with distance 30
     * gives 30, and velocity -100 with distance 30 gives 0.
     */
    public static int computeScrollDelta(float scale, int velocity, int distance) {
        // A zero velocity has signum 0, which differs from any nonzero distance, so it always
        // yields 0 there.
        boolean oppositeSigns = Math.signum((float) velocity) != Math.signum((float) distance);
        boolean belowThreshold = Math.abs(velocity) < 32.0f * scale;
        if (oppositeSigns || belowThreshold) {
            return 0;
        }
        return distance;
    }

    /**
     * Saved view position: the visible rect in the coordinates produced by getDocumentVisibleRect,
     * the page it belongs to and the zoom at save time.
     */
    public static class LayoutViewState implements Parcelable {
        public static final Parcelable.Creator<LayoutViewState> CREATOR = new Parcelable.Creator<LayoutViewState>() {
            @Override
            public LayoutViewState createFromParcel(Parcel parcel) {
                return new LayoutViewState(parcel);
            }

            @Override
            public LayoutViewState[] newArray(int size) {
                return new LayoutViewState[size];
            }
        };
        public final int pageIndex;
        @NonNull
        public final RectF visibleRect;
        public final float zoom;

        @Override
        public int describeContents() {
            return 0;
        }

        public LayoutViewState(@NonNull RectF rectF, @IntRange(from = 0) int pageIndex, float zoom) {
            this.visibleRect = rectF;
            this.zoom = zoom;
            this.pageIndex = pageIndex;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("ViewState{visibleRectCenter=");
            builder.append(new PointF(this.visibleRect.centerX(), this.visibleRect.centerY()));
            builder.append(", currentZoom=");
            builder.append(this.zoom);
            builder.append(", currentPageIndex=");
            return androidx.activity.a_2.a(builder, this.pageIndex, '}');
        }

        /**
         * Writes the rect, the page index, then the zoom, the same order the Parcel constructor
         * reads them back.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.visibleRect, flags);
            dest.writeInt(this.pageIndex);
            dest.writeFloat(this.zoom);
        }

        public LayoutViewState(@NonNull Parcel in) {
            this.visibleRect = (RectF) in.readParcelable(RectF.class.getClassLoader());
            this.pageIndex = in.readInt();
            this.zoom = in.readFloat();
        }
    }
}
