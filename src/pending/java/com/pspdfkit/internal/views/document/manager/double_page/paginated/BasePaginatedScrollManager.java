/*
 * Lays out a document as pages or spreads shown one at a time, where only the current spread
 * (currentPage and its partner from getNearestPageIndex) uses zoomLevel and the pan offsets
 * pageOffsetX/pageOffsetY. Every other page is drawn at defaultZoom and centered. There are two
 * scrollers. flingScroller moves the document view's scroll position between spreads, and scroller
 * moves the pan offsets inside the current spread. computeScroll runs on each animation frame: it
 * advances both scrollers, switches currentPage once scrolling lands on another spread, and lays
 * out the current pair again. Gestures run onDown, then onScaleBegin/onScale/onScaleEnd, then
 * onTouchEnd, which snaps to the nearest spread and recenters. Animated zooms go through
 * zoomAnimator, which reports back via onAnimationFinished.
 */
package com.pspdfkit.internal.views.document.manager.double_page.paginated;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.OverScroller;
import android.widget.Scroller;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.document.DocumentLayoutConfig;
import com.pspdfkit.internal.utilities.ColorUtils2;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.MatrixUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.DocumentLayoutManager;
import com.pspdfkit.internal.views.document.manager.double_page.DoublePageLayoutManager;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.internal.views.utils.ZoomAnimator;
import com.pspdfkit.utils.Size;

/**
 * Subclasses supply page spacing, the spread width used by onFling, the fling rule and the array
 * that recalculatePageOffsets fills.
 */
abstract class BasePaginatedScrollManager extends DoublePageLayoutManager {
    /**
     * Document scroll position captured in onDown at the start of each touch.
     */
    protected int savedScrollX;
    protected int savedScrollY;
    /**
     * Set false on every onDown and true once a pinch begins in onScaleBegin.
     */
    protected boolean gestureActive;
    protected final float initialScale;
    /**
     * Pinch focus at onScaleBegin, stored in page coordinates so that onScale can measure how far
     * the focus has moved on the page.
     */
    private final PointF zoomStartPoint;
    /**
     * Scratch point and matrix, reused by each onScale call so that no objects are allocated per
     * gesture event.
     */
    private final PointF zoomPoint;
    private final Matrix zoomMatrix;
    protected int currentPage;
    /**
     * Zoom of the current spread only; getPageScale reports defaultZoom for every other page.
     */
    protected float zoomLevel;
    /**
     * True from onScaleBegin until onScaleEnd, or until the zoom animation stops. While true,
     * offsets are taken from the scroller unclamped and the settled page is not recomputed.
     */
    private boolean zooming;
    /**
     * Asks computeScroll to pick the settled page again with findSettledPage after a pinch or zoom
     * animation ends.
     */
    private boolean snapPending;
    @NonNull
    protected OverScroller flingScroller;
    @NonNull
    private final Scroller scroller;
    @NonNull
    private final ZoomAnimator zoomAnimator;
    /**
     * Position of the current spread inside the view. It can be negative when the zoomed spread is
     * wider or taller than the view.
     */
    protected int pageOffsetX;
    protected int pageOffsetY;

    public BasePaginatedScrollManager(@NonNull final DocumentView view, final int viewWidth, final int viewHeight, final float defaultZoom, final float minZoom, final float maxZoom, final int spacing, final boolean dualPageMode, final boolean firstPageSingle, final boolean rightToLeft, @NonNull final DocumentLayoutConfig documentLayoutConfig) {
        super(view, viewWidth, viewHeight, defaultZoom, minZoom, maxZoom, spacing, dualPageMode, firstPageSingle, rightToLeft, documentLayoutConfig);
        this.initialScale = 1.0f;
        this.zoomStartPoint = new PointF();
        this.zoomPoint = new PointF();
        this.zoomMatrix = new Matrix();
        this.currentPage = 0;
        // zoomLevel must be set before the offsets below, because getScaledPageWidth(0) reads it
        // for the current spread.
        this.zoomLevel = this.defaultZoom;
        this.zooming = false;
        this.snapPending = false;
        final Context context = view.getContext();
        this.flingScroller = new OverScroller(context);
        this.scroller = new Scroller(context);
        this.zoomAnimator = new ZoomAnimator(view, this);

        final int spreadIndex = this.getSpreadIndex(documentLayoutConfig.getLayoutIndex(this.currentPage));
        switch (this.getPagePosition(spreadIndex)) {
            case LEFT:
                // A left page is centered together with its partner and the gap, so for view 1000,
                // page width 400, zoom 1 and gap 20 the offset is (1000-400-20)/2 = 290. A single
                // page is centered alone, giving (1000-400)/2 = 300. Both results are floored at
                // 0.
                this.pageOffsetX = (int) Math.max((viewWidth - this.getPageWidth(this.currentPage) * defaultZoom - this.pageGap) / 2.0f, 0.0f);
                break;
            default:
                this.pageOffsetX = Math.max((viewWidth - this.getScaledPageWidth(this.currentPage)) / 2, 0);
                break;
        }

        // Vertical offset centers the height from getPageHeight at defaultZoom, then adds half the
        // difference to the page's own scaled height.
        final int scaledHeight = (int) (this.getPageHeight(this.currentPage) * defaultZoom);
        final int heightDifference = (scaledHeight - this.getScaledPageHeight(this.currentPage)) / 2;
        this.pageOffsetY = Math.max(0, (viewHeight - scaledHeight) / 2) + heightDifference;
    }

    /**
     * Returns the centered coordinate on each axis where the spread fits, and keeps the current
     * offset on any axis where it is larger than the view. For view width 1000, a spread 600 wide
     * gives x = 200, while a spread 1200 wide keeps pageOffsetX.
     */
    private Point getCenteredPosition() {
        final int pageOffsetX = this.pageOffsetX;
        final int pageOffsetY = this.pageOffsetY;
        // The gap only counts when the current page has a partner.
        final int gap = this.isSinglePage(this.currentPage) ? 0 : this.pageGap;
        final int scaledWidth = (int) (this.getPageWidth(this.currentPage) * this.zoomLevel) + gap;
        final int scaledHeight = (int) (this.getPageHeight(this.currentPage) * this.zoomLevel);
        final int viewWidth = this.viewWidth;
        final int x = scaledWidth <= viewWidth ? (viewWidth - scaledWidth) / 2 : pageOffsetX;
        final int viewHeight = this.viewHeight;
        final int y = scaledHeight <= viewHeight ? (viewHeight - scaledHeight) / 2 : pageOffsetY;
        return new Point(x, y);
    }

    private boolean isZoomedOut() {
        return this.zoomLevel < this.defaultZoom;
    }

    /**
     * During a pinch the raw scroller position is applied. Otherwise it is clamped between
     * getMinScrollX/Y and getMaxScrollX/Y, so panning cannot pull the spread past the view edges.
     */
    private void updateScrollFromScroller() {
        if (this.zooming) {
            this.pageOffsetX = this.scroller.getCurrX();
            this.pageOffsetY = this.scroller.getCurrY();
        }
        else {
            this.pageOffsetX = MathUtils.clamp(this.scroller.getCurrX(), this.getMinScrollX(), this.getMaxScrollX());
            this.pageOffsetY = MathUtils.clamp(this.scroller.getCurrY(), this.getMinScrollY(), this.getMaxScrollY());
        }
    }

    /**
     * Brings the current spread back to a resting state. When zoomed below defaultZoom it animates
     * back to defaultZoom around the view center over 150 ms. Otherwise it starts a zero-duration
     * scroll that jumps the offsets to getCenteredPosition on the next frame.
     */
    private void settleScroll() {
        if (this.isAtCenteredPosition()) {
            return;
        }
        if (this.isZoomedOut()) {
            this.zoomAnimator.animateZoom(this.viewWidth / 2.0f, this.viewHeight / 2.0f, this.zoomLevel, this.defaultZoom, 150L);
        }
        else {
            final int pageOffsetX = this.pageOffsetX;
            final int pageOffsetY = this.pageOffsetY;
            final Point centeredPosition = this.getCenteredPosition();
            this.scroller.startScroll(pageOffsetX, pageOffsetY, centeredPosition.x - pageOffsetX, centeredPosition.y - pageOffsetY, 0);
            this.documentView.postInvalidateOnAnimation();
        }
    }

    /**
     * True for the current page and for its spread partner. This single test decides which pages
     * use zoomLevel and the pan offsets.
     */
    private boolean isCurrentSpread(@IntRange(from = 0L) final int n) {
        final int currentPage = this.currentPage;
        return n == currentPage || n == this.getNearestPageIndex(currentPage);
    }

    /**
     * True only when the document view's scroll equals the spread's stored x (getPageWidthAt) and
     * y (getPageDocumentTop) exactly.
     */
    private boolean isAtScrollPosition(@IntRange(from = 0L) final int n) {
        final int dx = this.getPageWidthAt(n) - this.documentView.getScrollX();
        final int dy = this.getPageDocumentTop(n) - this.documentView.getScrollY();
        return dx == 0 && dy == 0;
    }

    @Override
    public boolean onDown() {
        this.gestureActive = false;
        // layoutPending makes the next computeScroll recompute currentPage. Stopping the fling
        // lets a touch catch a moving page.
        this.layoutPending = true;
        this.flingScroller.forceFinished(true);
        this.savedScrollX = this.documentView.getScrollX();
        this.savedScrollY = this.documentView.getScrollY();
        return true;
    }

    @Override
    public void onLayoutChanged() {
        super.onLayoutChanged();
        this.recalculatePageOffsets();
    }

    /**
     * The min/max pairs below bound the pan offsets. When the spread is narrower than the view the
     * range is [0, view - spread], otherwise [view - spread, 0]. For example, view 1000 and spread
     * 1200 give [-200, 0], while a spread of 600 gives [0, 400]. The gap is included only when
     * there is a partner page.
     */
    public int getMaxScrollX() {
        return (int) Math.max(this.viewWidth - this.getPageWidth(this.currentPage) * this.zoomLevel - (this.isSinglePage(this.currentPage) ? 0 : this.pageGap), 0.0f);
    }

    public int getMaxScrollY() {
        return (int) Math.max(this.viewHeight - this.getPageHeight(this.currentPage) * this.zoomLevel, 0.0f);
    }

    public int getMinScrollX() {
        return (int) Math.min(this.viewWidth - this.getPageWidth(this.currentPage) * this.zoomLevel - (this.isSinglePage(this.currentPage) ? 0 : this.pageGap), 0.0f);
    }

    public int getMinScrollY() {
        return (int) Math.min(this.viewHeight - this.getPageHeight(this.currentPage) * this.zoomLevel, 0.0f);
    }

    /**
     * False whenever zoomed below defaultZoom, even if the offsets match the centered position.
     */
    public boolean isAtCenteredPosition() {
        final int pageOffsetX = this.pageOffsetX;
        final int pageOffsetY = this.pageOffsetY;
        final Point centeredPosition = this.getCenteredPosition();
        final boolean offCenter = pageOffsetX != centeredPosition.x || pageOffsetY != centeredPosition.y;
        return !this.isZoomedOut() && !offCenter;
    }

    /**
     * True when the spread under the current scroll position is exactly aligned with the view.
     */
    public boolean isScrolledToPage() {
        final int page = this.getPageIndexAt(this.documentView.getScrollX(), this.documentView.getScrollY());
        return this.isAtScrollPosition(this.getSpreadIndex(this.documentLayout.getLayoutIndex(page)));
    }

    /**
     * Fills the array from computePageOffsets. Entry 0 is 0, entry 1 is also 0 in dual mode, and
     * each later entry equals the entry two before it plus pageSpacing and spreadSpacing. With
     * dual mode and a step of 1020, five pages give [0, 0, 1020, 1020, 2040]. The final
     * setCurrentPage keeps the current zoom, because currentPage is always in its own spread.
     */
    public void recalculatePageOffsets() {
        final int pageCount = this.document.getPageCount();
        final int[] computePageOffsets = this.computePageOffsets(pageCount);
        final int pageSpacing = this.getPageSpacing();
        if (pageCount > 0) {
            computePageOffsets[0] = 0;
            int n = 1;
            if (pageCount > 1) {
                if (this.isDualPage) {
                    computePageOffsets[1] = 0;
                    n = 2;
                }
                for (; n < pageCount; n++) {
                    computePageOffsets[n] = computePageOffsets[Math.max(n - 2, 0)] + pageSpacing + this.spreadSpacing;
                }
            }
        }
        this.setCurrentPage(this.currentPage);
    }

    @Override
    public int getScaledPageHeight(@IntRange(from = 0L) final int n) {
        // A page of height 800 measures 1600 when it is in the current spread at zoomLevel 2, and
        // 800 elsewhere at defaultZoom 1.
        return (int) (this.pageSizes.get(n).height * (this.isCurrentSpread(n) ? this.zoomLevel : this.defaultZoom));
    }

    /**
     * Returns the spread's x from getPageWidthAt plus the page's offset inside the spread. In the
     * current spread a left or single page takes pageOffsetX; in other spreads it is centered at
     * defaultZoom.
     */
    @Override
    public int getPageLeft(@IntRange(from = 0L) final int n) {
        final int layoutIndex = this.documentLayout.getLayoutIndex(n);
        final boolean currentSpread = this.isCurrentSpread(n);
        int offset;
        switch (this.getPagePosition(layoutIndex)) {
            case LEFT: {
                offset = currentSpread ? this.pageOffsetX : (int) Math.max((this.viewWidth - this.getPageWidth(n) * this.defaultZoom - this.pageGap) / 2.0f, 0.0f);
                break;
            }
            case RIGHT: {
                // A right page starts after the left page of the same spread.
                final int previousIndex = layoutIndex - 1;
                final int previousPage = this.documentLayout.getPageIndex(previousIndex);
                // The partner's left is made relative to its own spread start, then its scaled
                // width is added. For example, an offset of 290 plus a width of 400 gives 690, and
                // adding the gap of 20 places the right page at 710.
                final int previousRight = this.getPageLeft(previousPage) - this.getPageWidthAt(previousIndex) + this.getScaledPageWidth(previousPage);
                offset = this.pageGap + previousRight;
                break;
            }
            default: {
                offset = currentSpread ? this.pageOffsetX : Math.max((this.viewWidth - this.getScaledPageWidth(n)) / 2, 0);
                break;
            }
        }
        return this.getPageWidthAt(layoutIndex) + offset;
    }

    @Override
    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Handled only when the view rests exactly on a spread. At defaultZoom the tap first asks the
     * tapped page, then its partner, for a zoom rectangle. Without one, the view zooms in 2.5
     * times around the tap, or zooms back to defaultZoom if it is already zoomed.
     */
    @Override
    public boolean onDoubleTap(final int n, final int n2) {
        if (!this.isScrolledToPage()) {
            return false;
        }
        this.layoutPending = false;
        final int nearestPageIndex = this.getNearestPageIndex(this.currentPage);
        if (this.zoomLevel == this.defaultZoom) {
            if (this.tryZoomIntoTap(this.currentPage, n, n2)) {
                return true;
            }
            if (nearestPageIndex != -1 && this.tryZoomIntoTap(nearestPageIndex, n, n2)) {
                return true;
            }
        }
        if (this.zoomLevel != this.defaultZoom) {
            final float pageWidth = this.getPageWidth(this.currentPage) + (this.isSinglePage(this.currentPage) ? 0 : this.pageGap);
            final float pageHeight = this.getPageHeight(this.currentPage);
            final int pageOffsetX = this.pageOffsetX;
            final int pageOffsetY = this.pageOffsetY;
            final float n3 = (this.viewWidth - pageWidth) / 2.0f;
            final float n4 = (this.viewHeight - pageHeight) / 2.0f;
            // Focus points for zooming back out come from ZoomAnimator.computeFocus, using the
            // page's centered span at zoom 1 and its current zoomed span. When the page is taller
            // than the view, the vertical focus is the tap itself.
            final int focusX = ZoomAnimator.computeFocus((int) n3, (int) (n3 + pageWidth), pageOffsetX, (int) (pageWidth * this.zoomLevel + pageOffsetX));
            final int focusY = ZoomAnimator.computeFocus((int) n4, (int) (n4 + pageHeight), pageOffsetY, (int) (this.zoomLevel * pageHeight + pageOffsetY));
            this.zoomAnimator.animateZoom(focusX, (pageHeight > this.viewHeight) ? (float) n2 : focusY, this.zoomLevel, this.defaultZoom, 150L);
        }
        else {
            // Clamps the tap so the page edges stay at or past the view edges after zooming. At
            // zoomLevel 1 the target is 2.5 and the factor is 2.5/1.5, so pageOffsetX 150 gives a
            // range of [250, 750] for view width 1000. A 2.5x zoom around x = 250 moves the left
            // edge from 150 to 250 - 100*2.5 = 0. If the range is empty, the view center is used.
            final float n5 = this.zoomLevel * 2.5f;
            final float n6 = this.pageOffsetX;
            final float n7 = n5 / (n5 - 1.0f);
            final int n8 = (int)(n6 * n7);
            final int n9 = this.viewWidth;
            final int n10 = n9 - n8;
            int n11;
            if (n8 >= n10) {
                n11 = n9 / 2;
            }
            else {
                n11 = MathUtils.clamp(n, n8, n10);
            }
            final int n12 = (int)(this.pageOffsetY * n7);
            final int n13 = this.viewHeight;
            final int n14 = n13 - n12;
            int n15;
            if (n12 >= n14) {
                n15 = n13 / 2;
            }
            else {
                n15 = MathUtils.clamp(n2, n12, n14);
            }
            this.zoomAnimator.animateZoom(n11, n15, this.zoomLevel, n5, 150L);
        }
        return true;
    }

    @Override
    public Size getPageSize(@IntRange(from = 0L) final int n) {
        return this.pageSizes.get(n);
    }

    /**
     * Starts a fling on the panning scroller from the current pan offsets, passing the given
     * values to DocumentLayoutManager.fling.
     */
    public void flingFromOffset(final int n, final int n2) {
        DocumentLayoutManager.fling(this.scroller, this.pageOffsetX, this.pageOffsetY, n, n2);
    }

    @Override
    public float getPageScale(@IntRange(from = 0L) final int n) {
        return this.isCurrentSpread(n) ? this.zoomLevel : this.defaultZoom;
    }

    /**
     * Only animates when the target is within 4 pages of the current one; a longer jump is
     * instant.
     */
    @Override
    public void prepareForPage(@IntRange(from = 0L) final int n) {
        this.scrollToPage(n, Math.abs(n - this.currentPage) <= 4);
    }

    public int getScaledPageWidth(@IntRange(from = 0L) final int n) {
        return (int) (this.pageSizes.get(n).width * (this.isCurrentSpread(n) ? this.zoomLevel : this.defaultZoom));
    }

    /**
     * Entering another spread first resets zoomLevel. It then derives the new offsets while
     * currentPage still points at the old spread, so getPageLeft/getPageTop take the centered
     * default-zoom branch. Afterwards the old page and its partner are measured again with exact
     * sizes, since they return to defaultZoom.
     */
    public void setCurrentPage(@IntRange(from = 0L) final int n) {
        final boolean currentSpread = this.isCurrentSpread(n);
        if (!currentSpread) {
            this.zoomLevel = this.defaultZoom;
            final int spreadIndex = this.getSpreadIndex(this.documentLayout.getLayoutIndex(n));
            final int spreadPage = this.documentLayout.getPageIndex(spreadIndex);
            final int anchorPage = this.getRowAnchorPage(n);
            this.pageOffsetX = this.getPageLeft(spreadPage) - this.getPageWidthAt(spreadIndex);
            this.pageOffsetY = this.getPageTop(anchorPage) - this.getPageDocumentTop(anchorPage);
        }
        final int currentPage = this.currentPage;
        this.currentPage = n;
        if (!currentSpread) {
            final PageView pageView = this.documentView.getPageView(currentPage);
            if (pageView != null) {
                this.measurePageView(pageView, 1073741824, 1073741824);
                this.layoutPageView(pageView);
            }
            final PageView partnerView = this.documentView.getPageView(this.getNearestPageIndex(currentPage));
            if (partnerView != null) {
                this.measurePageView(partnerView, 1073741824, 1073741824);
                this.layoutPageView(partnerView);
            }
        }
    }

    @Override
    public boolean isZooming() {
        return this.zooming;
    }

    /**
     * Picks which page of the current spread should be currentPage after panning. Above minimum
     * zoom, the first page is kept while its visible part covers more than half the view;
     * otherwise its partner is chosen. With view width 1000 and a scaled width of 1600, offset
     * -700 keeps the first page (1600 > 500 + 700), while offset -1200 picks the partner.
     */
    private int findSettledPage() {
        int page = this.getPageSpreadStart(this.currentPage);
        final int nearestPageIndex = this.getNearestPageIndex(page);
        // The 0.01 margin treats zooms barely above the minimum as unzoomed, so the spread start
        // is returned.
        if (nearestPageIndex != -1 && this.zoomLevel > this.getMinimumZoom() + 0.01f) {
            // Keep the first page of the spread while it covers more than half of the view.
            if (this.pageOffsetX > 0) {
                if (this.getScaledPageWidth(page) + this.pageOffsetX > this.viewWidth / 2) {
                    return page;
                }
            }
            else {
                final int scaledWidth = this.getScaledPageWidth(page);
                final int scrolledOut = -this.pageOffsetX;
                if (scaledWidth > this.viewWidth / 2 + scrolledOut) {
                    return page;
                }
            }
            page = nearestPageIndex;
        }
        return page;
    }

    public void stopScroll() {
        this.scroller.forceFinished(true);
    }

    /**
     * Mirrors getPageLeft vertically: the spread's document top plus either pageOffsetY (current
     * spread) or a centered offset at defaultZoom, adjusted by half the height difference.
     */
    @Override
    public int getPageTop(@IntRange(from = 0L) final int n) {
        final int layoutIndex = this.documentLayout.getLayoutIndex(n);
        final boolean currentSpread = this.isCurrentSpread(n);
        final int spreadHeight = (int) (this.getPageHeight(n) * (currentSpread ? this.zoomLevel : this.defaultZoom));
        final int heightDifference = (spreadHeight - this.getScaledPageHeight(n)) / 2;
        final int offset = (currentSpread ? this.pageOffsetY : Math.max(0, (this.viewHeight - spreadHeight) / 2)) + heightDifference;
        return this.getPageDocumentTop(layoutIndex) + offset;
    }

    /**
     * Because && binds before ||, the spread is panned whenever it is off center, and also when it
     * is scrolled to a page but canFlingFromPosition refuses. Panning is a zero-duration scroll
     * against the fling direction, zeroed on any axis where the zoomed spread fits the view.
     * Otherwise the document scroll jumps by the given amounts through flingScroller.
     */
    @Override
    public boolean onFling(final int n, final int n2) {
        if (!this.canFlingFromPosition(n, n2) && this.isScrolledToPage() || !this.isAtCenteredPosition()) {
            final int spreadWidth = this.getScaledSpreadWidth();
            final int n3 = (int) (this.getPageHeight(this.currentPage) * this.zoomLevel) < this.viewHeight ? 0 : n2;
            final int n4 = spreadWidth < this.viewWidth ? 0 : n;
            this.scroller.startScroll(this.pageOffsetX, this.pageOffsetY, -n4, -n3, 0);
        }
        else {
            this.flingScroller.startScroll(this.documentView.getScrollX(), this.documentView.getScrollY(), n, n2, 0);
        }
        this.documentView.postInvalidateOnAnimation();
        return true;
    }

    /**
     * Uses the zoom-aware scaled size of the page, with the measure modes the caller passes.
     */
    @Override
    public void measurePageView(@NonNull final PageView view, final int n, final int n2) {
        final int page = view.getState().getPageIndex();
        final int width = this.getScaledPageWidth(page);
        final int height = this.getScaledPageHeight(page);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, n), View.MeasureSpec.makeMeasureSpec(height, n2));
    }

    @Override
    public void layoutPageView(@NonNull final PageView view) {
        final int page = view.getState().getPageIndex();
        final int pageLeft = this.getPageLeft(page);
        final int pageTop = this.getPageTop(page);
        view.layout(pageLeft, pageTop, this.getScaledPageWidth(page) + pageLeft, this.getScaledPageHeight(page) + pageTop);
    }

    /**
     * Maps the point through the page matrix, then builds a view-sized rectangle scaled by the
     * zoom ratio around it. For zoom 1 to 2 and a 1000x1600 view, the rectangle is 500x800,
     * centered on the mapped point.
     */
    private void zoomToPoint(final int n, final int n2, final int n3, final float n4, final long n5) {
        final PointF pointF = new PointF(n, n2);
        MatrixUtils.mapPoint(pointF, this.getPageMatrix(n3, null));
        final float n6 = n4 / this.zoomLevel;
        final float n7 = this.viewWidth / n6;
        final float n8 = this.viewHeight / n6;
        this.zoomToRect(new RectF(pointF.x - n7 / 2.0f, pointF.y - n8 / 2.0f, pointF.x + n7 / 2.0f, pointF.y + n8 / 2.0f), n3, n5);
    }

    /**
     * setCurrentPage runs first so the target spread and its offsets are in place before
     * scrolling. The scroll starts from flingScroller's own position and is clamped to the
     * document's scroll range. If the view is already aligned, only settleScroll is needed.
     */
    @Override
    public void scrollToPage(@IntRange(from = 0L) final int n, final boolean b) {
        this.setCurrentPage(n);
        final int spreadIndex = this.getSpreadIndex(this.documentLayout.getLayoutIndex(n));
        if (!this.isAtScrollPosition(spreadIndex)) {
            final int currX = this.flingScroller.getCurrX();
            final int currY = this.flingScroller.getCurrY();
            final int targetX = MathUtils.clamp(this.getPageWidthAt(spreadIndex), 0, this.getMaximumScrollX());
            final int targetY = MathUtils.clamp(this.getPageDocumentTop(spreadIndex), 0, this.getMaximumScrollY());
            this.flingScroller.startScroll(currX, currY, targetX - currX, targetY - currY, b ? 150 : 0);
            this.documentView.postInvalidateOnAnimation();
        }
        else {
            this.settleScroll();
        }
    }

    @Override
    public void onTouchEnd(final boolean b) {
        // computeScroll is called here for its side effects, advancing the scrollers one step.
        // When the view is not resting centered and no pinch is active, it snaps to the closest
        // spread, unless onDown's layoutPending is still set.
        if ((!this.computeScroll() || !this.isAtCenteredPosition()) && !this.zooming) {
            if (this.layoutPending) {
                return;
            }
            this.scrollToPageOffset(this.getSpreadIndex(this.getClosestPageIndexAt(this.documentView.getScrollX(), this.documentView.getScrollY())), b);
            this.settleScroll();
        }
    }

    /**
     * Maps the rectangle through the page matrix, then zooms with clamping to the scroll bounds.
     */
    private void zoomToRectWithOffsetCurrent(final RectF rectF, final int n, final long n2) {
        final RectF rectF2 = new RectF();
        MatrixUtils.mapRect(rectF, rectF2, this.getPageMatrix(n, null));
        this.zoomToRect(rectF2, n, n2);
    }

    /**
     * Runs after the layout that follows scheduleZoomTo. For a non-default zoom it centers a
     * rectangle of view size divided by zoom on the stored center, clamps it to the page and zooms
     * instantly. The identity check keeps a newer scheduled state pending.
     */
    private void onScheduledZoomDone(final DocumentLayoutManager.LayoutViewState state) {
        if (state.zoom != this.defaultZoom) {
            final PointF center = ColorUtils2.toPointF(state.center);
            MatrixUtils.mapPoint(center, this.getPageMatrix(state.pageIndex, null));
            final float width = this.viewWidth;
            final float zoom = state.zoom;
            final float height = this.viewHeight / zoom;
            final float halfWidth = width / zoom / 2.0f;
            final float halfHeight = height / 2.0f;
            this.zoomToRect(this.getClampedRect(new RectF(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth, center.y + halfHeight)), 0L);
        }
        if (this.scheduledViewState == state) {
            this.scheduledViewState = null;
            this.documentView.onViewStateApplied(state);
        }
    }

    @Override
    public boolean onScaleBegin(final float n, final float x, final float y) {
        this.gestureActive = true;
        this.zooming = true;
        // The focus is stored in page coordinates by inverting the current page-to-view matrix.
        this.zoomStartPoint.set(x, y);
        this.documentView.getPageToViewMatrix(this.currentPage, this.zoomMatrix);
        MatrixUtils.mapPointInverse(this.zoomStartPoint, this.zoomMatrix);
        return this.zooming;
    }

    @Override
    public void onAnimationFinished(final boolean finished) {
        if (finished) {
            // zooming stays true while the animator still runs. snapPending lets the next
            // computeScroll pick the settled page.
            this.zooming = this.zoomAnimator.isAnimating();
            this.layoutPending = false;
            this.snapPending = true;
            this.refreshPageLayout();
        }
    }

    @Override
    public void zoomToRect(@NonNull final RectF rectF, @IntRange(from = 0L) final int n, final long n2) {
        this.zoomToRect(rectF, n, n2, true);
    }

    /**
     * Jumps to the page without animation and defers the zoom until layout has run, since the page
     * offsets are only valid then.
     */
    @Override
    public void scheduleZoomTo(@NonNull final DocumentLayoutManager.LayoutViewState state) {
        this.scheduledViewState = state;
        this.scrollToPage(state.pageIndex, false);
        this.runAfterLayout(() -> this.onScheduledZoomDone(state));
    }

    /**
     * Turns the page-local rectangle into spread coordinates and picks a focus with
     * ZoomAnimator.computeFocus. The target zoom fills the view width, so a rect 250 wide at zoom
     * 1 in a 1000-wide view gives 4. Right pages subtract the gap from the offset and add it back
     * to the focus, scaled by the target zoom.
     */
    public void zoomIntoRect(@NonNull final RectF rectF, @IntRange(from = 0L) final int n, final long n2) {
        final int layoutIndex = this.documentLayout.getLayoutIndex(n);
        final boolean isRightPage = this.getPagePosition(layoutIndex) == PagePosition.RIGHT;
        final int offsetX = this.getPageLeft(n) - this.getPageWidthAt(layoutIndex) - (isRightPage ? this.pageGap : 0);
        final int offsetY = this.getPageTop(n) - this.getPageDocumentTop(layoutIndex);
        final int focusX = ZoomAnimator.computeFocus((int) rectF.left + offsetX, (int) rectF.right + offsetX, 0, this.viewWidth);
        final int focusY = ZoomAnimator.computeFocus((int) rectF.top + offsetY, (int) rectF.bottom + offsetY, 0, this.viewHeight);
        final float targetZoom = this.zoomLevel * this.viewWidth / rectF.width();
        this.zoomAnimator.animateZoom(focusX + (isRightPage ? this.pageGap / targetZoom : 0.0f), focusY, this.zoomLevel, targetZoom, n2);
    }

    @Override
    public boolean computeScroll() {
        // Each frame, it first re-picks the settled page once a touch or pinch ends. A running
        // fling then moves the document scroll, clamped to the scroll range. Landing aligned on
        // another spread switches currentPage. Otherwise a running pan scroller updates the
        // offsets and lays out the current pair again. A true result means motion is still in
        // progress.
        if ((!this.zooming || this.snapPending) && this.layoutPending) {
            this.snapPending = false;
            this.currentPage = this.findSettledPage();
        }
        if (this.flingScroller.computeScrollOffset()) {
            final int scrollX = MathUtils.clamp(this.flingScroller.getCurrX(), 0, this.getMaximumScrollX());
            final int scrollY = MathUtils.clamp(this.flingScroller.getCurrY(), 0, this.getMaximumScrollY());
            this.documentView.scrollTo(scrollX, scrollY);
            this.documentView.setCurrentPageIndex(this.getPageIndexAt(scrollX, scrollY));
            return true;
        }
        final int page = this.getPageIndexAt(this.documentView.getScrollX(), this.documentView.getScrollY());
        final int spreadIndex = this.getSpreadIndex(this.documentLayout.getLayoutIndex(page));
        final int nearestPageIndex = this.getNearestPageIndex(page);
        final int currentPage = this.currentPage;
        final boolean isCurrent = currentPage == page;
        // The -1 check keeps a page without a partner from matching through a missing partner.
        final boolean isCurrentPartner = currentPage == nearestPageIndex && nearestPageIndex != -1;
        final boolean atScrollPosition = this.isAtScrollPosition(spreadIndex);
        if (atScrollPosition && !isCurrent && !isCurrentPartner) {
            this.setCurrentPage(page);
            this.documentView.updateVisiblePages();
            this.documentView.postInvalidateOnAnimation();
            return false;
        }
        this.documentView.updateVisiblePages();
        // Pan updates apply only while the spread is aligned or a pinch is active, so panning
        // never moves a spread that is sliding past.
        if (this.scroller.computeScrollOffset() && (atScrollPosition || this.zooming)) {
            this.updateScrollFromScroller();
            final PageView pageView = this.documentView.getPageView(this.currentPage);
            if (pageView != null) {
                this.layoutPageView(pageView);
            }
            final PageView partnerView = this.documentView.getPageView(this.getNearestPageIndex(this.currentPage));
            if (partnerView != null) {
                this.layoutPageView(partnerView);
            }
            return true;
        }
        if (!this.zooming && this.snapPending) {
            this.snapPending = false;
            this.currentPage = this.findSettledPage();
        }
        return false;
    }

    /**
     * Shifts the rectangle by the page's offset inside its spread. When clamp is set, it keeps the
     * rectangle in the scroll bounds before animating from the full view rectangle to it.
     */
    private void zoomToRect(@NonNull final RectF rectF, @IntRange(from = 0L) final int n, final long n2, final boolean clamp) {
        final int layoutIndex = this.documentLayout.getLayoutIndex(n);
        final RectF viewRect = new RectF(0.0f, 0.0f, this.viewWidth, this.viewHeight);
        final int offsetX = this.getPageLeft(n) - this.getPageWidthAt(layoutIndex);
        final int offsetY = this.getPageTop(n) - this.getPageDocumentTop(layoutIndex);
        rectF.left += offsetX;
        rectF.right += offsetX;
        rectF.top += offsetY;
        rectF.bottom += offsetY;
        if (clamp) {
            this.clampToScrollBounds(rectF, n);
        }
        this.zoomAnimator.animateZoom(viewRect, rectF, this.zoomLevel, n2);
    }

    private boolean tryZoomIntoTap(final int n, final int n2, final int n3) {
        final PageView pageView = this.documentView.getPageView(n);
        if (pageView == null) {
            return false;
        }
        // Converts the tap to page-local coordinates using the document scroll and the page's
        // left/top, then asks the page view for a zoom rectangle. A missing view or a null
        // rectangle means no zoom.
        final RectF rect = pageView.getZoomRectAt(this.documentView.getScrollX() + n2 - this.getPageLeft(n), this.documentView.getScrollY() + n3 - this.getPageTop(n));
        if (rect != null) {
            this.zoomIntoRect(rect, n, 150L);
            return true;
        }
        return false;
    }

    private void scrollToPageOffset(@IntRange(from = 0L) final int n, final boolean b) {
        if (this.isAtScrollPosition(n)) {
            return;
        }
        final int dx = this.getPageWidthAt(n) - this.documentView.getScrollX();
        final int dy = this.getPageDocumentTop(n) - this.documentView.getScrollY();
        // Scrolls the document to the spread's stored position, over 150 ms or instantly.
        this.flingScroller.startScroll(this.documentView.getScrollX(), this.documentView.getScrollY(), dx, dy, b ? 150 : 0);
        this.documentView.postInvalidateOnAnimation();
    }

    @Override
    public boolean onScale(final float n, final float n2, final float n3) {
        // The gesture factor is applied to zoomLevel and clamped to [minZoom, maxZoom]. An
        // unchanged result, such as pinching further at maxZoom, returns early with no layout.
        final float newZoom = MathUtils.clamp(n * this.zoomLevel, this.minZoom, this.maxZoom);
        if (newZoom == this.zoomLevel) {
            return true;
        }
        this.zoomLevel = newZoom;
        final PointF point = this.zoomPoint;
        point.set(n2, n3);
        this.documentView.getPageToViewMatrix(this.currentPage, this.zoomMatrix);
        MatrixUtils.mapPointInverse(point, this.zoomMatrix);
        // Keep the point under the gesture focus fixed while scaling.
        final int dx = (int) MatrixUtils.mapDistance(point.x - this.zoomStartPoint.x, this.zoomMatrix);
        final int dy = (int) -MatrixUtils.mapDistance(point.y - this.zoomStartPoint.y, this.zoomMatrix);
        final PageView pageView = this.documentView.getPageView(this.currentPage);
        if (pageView != null) {
            this.measurePageView(pageView, 1073741824, 1073741824);
            this.layoutPageView(pageView);
            this.documentView.postInvalidateOnAnimation();
        }
        final PageView partnerView = this.documentView.getPageView(this.getNearestPageIndex(this.currentPage));
        if (partnerView != null) {
            this.measurePageView(partnerView, 1073741824, 1073741824);
            this.layoutPageView(partnerView);
            this.documentView.postInvalidateOnAnimation();
        }
        // Zero duration, so the next computeScroll applies the full delta unclamped, because
        // zooming is still true.
        this.scroller.startScroll(this.pageOffsetX, this.pageOffsetY, dx, dy, 0);
        return true;
    }

    @Override
    public void onScaleEnd(final float n) {
        this.zooming = false;
        // The pinch is over, so computeScroll may re-pick the settled page and clamp offsets
        // again.
        this.snapPending = true;
        this.refreshPageLayout();
    }

    @Override
    public void zoomBy(final int n, final int n2, @IntRange(from = 0L) final int n3, final float n4, final long n5) {
        this.zoomTo(n, n2, n3, this.zoomLevel * n4, n5);
    }

    @Override
    public void zoomTo(final int n, final int n2, @IntRange(from = 0L) final int n3, final float n4, final long n5, long delay) {
        // A page outside the current spread is scrolled to first, and the zoom waits the given
        // delay. Inside the spread the zoom is posted with no delay.
        if (!this.isCurrentSpread(n3)) {
            this.scrollToPage(n3, false);
        }
        else {
            delay = 0L;
        }
        this.documentView.postDelayed(() -> this.zoomToPoint(n, n2, n3, n4, n5), delay);
    }

    @Override
    public void zoomToPdfRect(@NonNull final RectF rectF, @IntRange(from = 0L) final int n, final long n2) {
        final int nearestPageIndex = this.getNearestPageIndex(this.currentPage);
        long delay;
        // Waits 500 ms after jumping to another spread before zooming to the rectangle.
        if (this.currentPage != n && n != nearestPageIndex) {
            this.scrollToPage(n, false);
            delay = 500L;
        }
        else {
            delay = 0L;
        }
        this.documentView.postDelayed(() -> this.zoomToRectWithOffsetCurrent(rectF, n, n2), delay);
    }

    @Override
    public void scrollToCenter(final int n, final int n2, final int n3) {
        // Pans so the given point lands at the view center. For view width 1000 and x = 700, the
        // delta is -200.
        this.scroller.startScroll(this.pageOffsetX, this.pageOffsetY, this.viewWidth / 2 + -n, this.viewHeight / 2 + -n2, n3);
        this.documentView.postInvalidateOnAnimation();
    }

    @Override
    public void zoomToRect(@NonNull final RectF rectF, final long n) {
        this.zoomToRect(rectF, this.currentPage, n, false);
    }

    @Override
    public void ensurePdfRectVisible(@NonNull final RectF rectF, @IntRange(from = 0L) final int n, final long n2, final boolean force) {
        final RectF viewRect = new RectF(rectF);
        MatrixUtils.mapRect(viewRect, this.getPageMatrix(n, null));
        final RectF visibleRect = this.getVisiblePageRect(n);
        // Zooms only when forced, when the page is outside the current spread, or when the
        // rectangle is not fully visible. The zoom is the smaller of the current scale and the
        // scale that fits the rectangle, clamped to the allowed range. For example, visible width
        // 1000, rect width 2000 and scale 2 give 1.
        if (force || !this.isCurrentSpread(n) || !visibleRect.contains(viewRect)) {
            final float widthRatio = visibleRect.width() / viewRect.width();
            final float heightRatio = visibleRect.height() / viewRect.height();
            final float pageScale = this.getPageScale(n);
            final float targetZoom = MathUtils.clamp(Math.min(pageScale, Math.min(widthRatio * pageScale, heightRatio * pageScale)), Math.max(this.getMinimumAllowedZoom(), this.getMinimumZoom()), this.getMaximumZoom());
            this.zoomTo((int) rectF.centerX(), (int) rectF.centerY(), n, targetZoom, n2, 100L);
        }
    }

    @Override
    @NonNull
    public RectF getClampedRect(@NonNull final RectF rectF) {
        // Shifts the rectangle so it stays within the scaled current page on each axis, or centers
        // the page inside the rectangle when the page is smaller. For page height 2000, top 1500
        // and bottom 2500 move to 1000 and 2000, and top -100 moves to 0.
        final RectF result = new RectF(rectF);
        final int page = this.getCurrentPage();
        final int scaledHeight = (int) (this.getPageHeight(page) * this.zoomLevel);
        final int scaledWidth = (int) (this.getPageWidth(page) * this.zoomLevel);
        final float height = scaledHeight;
        float dy;
        if (height < rectF.height()) {
            final float top = result.top;
            dy = -((rectF.height() - height) / 2.0f + top);
        }
        else {
            dy = -Math.min(result.top, Math.max(rectF.bottom - height, 0.0f));
        }
        final float width = scaledWidth;
        float left;
        if (width < rectF.width()) {
            final float resultLeft = result.left;
            left = (rectF.width() - width) / 2.0f + resultLeft;
        }
        else {
            left = Math.min(result.left, Math.max(rectF.right - width, 0.0f));
        }
        final float dx = -left;
        result.top += dy;
        result.bottom += dy;
        result.left += dx;
        result.right += dx;
        return result;
    }

    /**
     * The bounds run from the pan offset (at most 0) to the larger of the scaled page size and the
     * view size.
     */
    private void clampToScrollBounds(@NonNull final RectF rectF, @IntRange(from = 0L) final int n) {
        final int minX = Math.min(this.pageOffsetX, 0);
        final int minY = Math.min(this.pageOffsetY, 0);
        final int maxX = (int) Math.max(this.getPageWidth(n) * this.zoomLevel, this.viewWidth);
        final int maxY = (int) Math.max(this.getPageHeight(n) * this.zoomLevel, this.viewHeight);
        ColorUtils2.clampRect(rectF, new RectF(minX, minY, maxX, maxY));
    }

    @Override
    public void adjustPageOffset(final int n, final int n2) {
        final int pageOffsetX = this.pageOffsetX;
        // Each offset moves by half of the given delta, so 100 shifts pageOffsetX by 50.
        this.pageOffsetX = n / 2 + pageOffsetX;
        final int pageOffsetY = this.pageOffsetY;
        this.pageOffsetY = n2 / 2 + pageOffsetY;
    }

    /**
     * Distance added between entries in recalculatePageOffsets, together with spreadSpacing.
     */
    public abstract int getPageSpacing();

    /**
     * Compared with the view width in onFling to decide whether horizontal panning is possible.
     */
    public abstract int getScaledSpreadWidth();

    /**
     * Decides in onFling whether the document scroll moves instead of panning the spread.
     */
    public abstract boolean canFlingFromPosition(int n, int n2);

    /**
     * Returns the array recalculatePageOffsets fills, sized for pageCount pages.
     */
    public abstract int[] computePageOffsets(int pageCount);
}
