package com.pspdfkit.internal.views.page.subview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.Size
import com.pspdfkit.internal.PdfEnvironment
import com.pspdfkit.internal.PdfFeatureRegistry
import com.pspdfkit.internal.rendering.PageRenderer
import com.pspdfkit.internal.rendering.options.RegionRenderOptions
import com.pspdfkit.internal.rendering.options.RenderOptions
import com.pspdfkit.internal.utilities.ObjectPool
import com.pspdfkit.internal.utilities.Preconditions
import com.pspdfkit.internal.utilities.recycler.Recyclable
import com.pspdfkit.internal.utilities.threading.dispose
import com.pspdfkit.internal.views.page.PageBinding
import com.pspdfkit.internal.views.page.PageView
import com.pspdfkit.utils.PdfLog
import fd.ThreadSchedulers
import id.Consumer
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * Draws the zoomed page as a grid of bitmap tiles, each half the display size. Only grid cells
 * that intersect the visible rect get a tile.
 */
internal class TileSubview(pageView: PageView, displayMetrics: DisplayMetrics) :
    PageView.PageSubview(pageView), Recyclable {

    /**
     * The currently visible part of the page view.
     */
    private val visibleRect = Rect().apply { set(pageView.getLocalVisibleRect()) }

    /**
     * Pool of 500 reusable rects for the tile grid.
     */
    private val rectPool = ObjectPool<Rect>({ createEmptyRect() }, 500)

    /**
     * The executor that is responsible for scheduling the tile renderings.
     */
    private val executor =
        PdfFeatureRegistry.scheduler().createNamedScheduler(TASK_NAME, 1)

    /**
     * The paint that we'll use to draw the Bitmaps on the canvas.
     */
    private val paint = Paint()

    /**
     * Tiles for the current zoom.
     */
    private val tiles = ArrayList<Tile>(INITIAL_COUNT)

    /**
     * Tiles from the previous zoom, drawn instead of the current tiles until those are all rendered.
     */
    private val staleTiles = ArrayList<Tile>(INITIAL_COUNT)

    /**
     * List of tile rects of the computed tile grid.
     */
    private val tileRects = ArrayList<Rect>(INITIAL_COUNT * 2)

    /**
     * Tile width.
     */
    private val tileWidth: Int

    /**
     * Tile height.
     */
    private val tileHeight: Int

    /**
     * The render disposable for cancelling the rendering if needed.
     */
    private var renderDisposable: Disposable? = null

    /**
     * The current zoom that we are in. Tiles are assumed to be rendered at this zoom (until we update it to the
     * latest pages state zoom).
     */
    private var zoom = 0f

    /**
     * The zoom at which the stale tiles were rendered.
     */
    private var previousZoom = 0f

    init {
        // Half the display size on each axis, so roughly a 2x2 to 3x3 block of tiles covers the
        // viewport.
        tileWidth = displayMetrics.widthPixels / 2
        tileHeight = displayMetrics.heightPixels / 2
        PdfEnvironment.bitmapPool().preallocate(tileWidth, tileHeight)
    }

    fun finalize() {
        executor.shutdown()
    }

    override fun recycle() {
        super.recycle()
        // Cancels a pending grid job so its result cannot refill the tiles after recycling.
        renderDisposable = renderDisposable.dispose()
        clearTiles()
    }

    fun updateVisibleRect() {
        if (pageView.isDisplayed) {
            visibleRect.set(pageView.getLocalVisibleRect())
            renderTiles()
        }
    }

    /**
     * Clears all the stale tiles.
     */
    private fun recycleStaleTiles() {
        releaseTiles(staleTiles)
        staleTiles.clear()
        // A zoom of 0 means the list is empty. draw() skips such a list.
        previousZoom = 0f
    }

    /**
     * Clears all tiles, stale ones included.
     */
    private fun clearTiles() {
        recycleStaleTiles()

        val wasEmpty = tiles.isEmpty()

        releaseTiles(tiles)
        tiles.clear()
        zoom = 0f

        // Invalidates only if current tiles were actually dropped.
        if (!wasEmpty) {
            pageView.postInvalidateOnAnimation()
        }
    }

    /**
     * Recycles all the tile rects so we can reuse them later on.
     */
    private fun recycleTileRects() {
        // The pooled rects can be reused because Tile keeps its own copy of the position.
        rectPool.recycle(tileRects)
        tileRects.clear()
    }

    /**
     * This method should be run on the tile coordinator thread.
     */
    private fun computeTileGrid() {
        val state = this.state ?: return

        recycleTileRects()

        // Start the grid half a tile before the visible rect.
        var pageStartY = visibleRect.top - tileHeight / 2
        var pageStartX = visibleRect.left - tileWidth / 2
        // Move positive start offsets back to the first grid position before the page origin.
        if (pageStartX > 0) {
            // Moves a positive start back to the grid position just before the page origin, so it
            // lands in [-tileWidth, 0). With tileWidth 540 and a start of 930: 930 - (1 + 1) * 540
            // = -150.
            pageStartX -= (pageStartX / tileWidth + 1) * tileWidth
        }
        if (pageStartY > 0) {
            pageStartY -= (pageStartY / tileHeight + 1) * tileHeight
        }

        // Bounds of the actual page to look at.
        val currentZoom = state.zoom

        val boundsWidth = (state.pageSize.width * currentZoom).toInt()
        val boundsHeight = (state.pageSize.height * currentZoom).toInt()
        // Spans from the start past the far page edge. With a start of -150, a width of 2000 and
        // tiles of 540: 2150 / 540 + 1 = 4 columns, covering -150..2010.
        val numHorTiles = (abs(pageStartX) + boundsWidth) / tileWidth + 1
        val numVertTiles = (abs(pageStartY) + boundsHeight) / tileHeight + 1
        for (hor in 0 until numHorTiles) {
            for (vert in 0 until numVertTiles) {
                val l = pageStartX + hor * tileWidth
                val t = pageStartY + vert * tileHeight
                val r = l + tileWidth
                val b = t + tileHeight
                val rect = rectPool.obtain()
                rect.set(l, t, r, b)
                tileRects.add(rect)
            }
        }
    }

    /**
     * Schedules rendering of a new set of tiles for the current zoom.
     */
    private fun renderTiles() {
        val state = this.state ?: return

        // A fully rendered set is kept as stale tiles and drawn scaled until the new set is
        // complete. A partial set is released instead.
        if (allTilesRendered()) {
            recycleStaleTiles()
            staleTiles.addAll(tiles)
            previousZoom = zoom
        } else {
            // Cancel all pending rendering tasks by releasing the bitmaps.
            releaseTiles(tiles)
        }
        tiles.clear()
        zoom = state.zoom

        renderDisposable.dispose()
        // The grid and the tile creation run on the single-thread named executor. The resulting
        // list is applied on the main thread.
        renderDisposable = Single.create<List<Tile>> { emitter ->
            val created = createTiles(this@TileSubview, state)
            // A job cancelled while running returns its bitmaps to the pool instead of emitting.
            if (emitter.isDisposed) releaseTiles(created) else emitter.onSuccess(created)
        }
            .subscribeOn(executor.createScheduler(PRIORITY_RENDER_TILES))
            .observeOn(ThreadSchedulers.mainThread())
            .subscribe({ objects ->
                tiles.clear()
                // Replaces rather than appends, so tiles added while the job ran are not
                // duplicated.
                tiles.addAll(objects)
            }, { throwable ->
                PdfLog.e(
                    "PSPDF.TileSubview",
                    "Failed when trying to create tiles, reason: ${throwable.message}"
                )
            })
    }

    /**
     * Drops the stale tiles and requests a redraw of the detail subview once all tiles are rendered.
     */
    private fun refreshDetail() {
        // If all tiles are not rendered, let's wait.
        if (!allTilesRendered()) {
            // Stale tiles stay visible until every current tile has finished, so no gaps appear.
            return
        }

        recycleStaleTiles()
        pageView.invalidateSubview(PageView.SubviewType.Detail)
        pageView.postInvalidateOnAnimation()
    }

    /**
     * Draws the stale tiles if there are any, otherwise the current ones. Returns whether a non-empty tile list
     * was drawn.
     */
    override fun draw(canvas: Canvas): Boolean {
        val state = checkNotNull(
            state
        ) { "Trying to draw the TileSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled." }

        val drawTiles = { tileList: List<Tile>, zoomWhenRendered: Float ->
            if (tileList.isEmpty() || zoomWhenRendered == 0f) {
                false
            } else {
                // If the rendered zoom is not equal to the current state zoom, we need to scale the bitmaps accordingly.
                val scale = state.zoom / zoomWhenRendered

                canvas.save()
                canvas.scale(scale, scale)
                for (tile in tileList) {
                    // Only tiles whose render completed are drawn.
                    if (!tile.isRendered) continue
                    val bitmap = tile.bitmap ?: continue
                    canvas.drawBitmap(
                        bitmap,
                        tile.tilePosition.left.toFloat(),
                        tile.tilePosition.top.toFloat(),
                        paint
                    )
                }
                canvas.restore()
                true
            }
        }
        if (!pageView.isDisplayed) return false
        // Stale tiles take precedence. Current tiles are drawn only when there are no stale tiles.
        return drawTiles(staleTiles, previousZoom) || drawTiles(tiles, zoom)
    }

    fun update(render: Boolean) {
        val globalState = state ?: error(
            "Trying to update the TileSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled."
        )

        val renderVisible = pageView.parentView.isVisibleInScroll
        // Update our rects to the visible rects, so that in case we do re-render, we have the correct data.
        visibleRect.set(pageView.getLocalVisibleRect())
        var shouldRenderTiles = false

        // Tiles are needed above 1.1, or above 0.9 while the parent is not zooming.
        val zoomRendering = globalState.zoom > 0.9f
        val currentlyZooming = globalState.zoom > 1.1f
        val parentIsZooming = pageView.parentView.parentView.isZooming

        // If we are not at the zoom where we last rendered, let's force a rendering update.
        if (zoom != globalState.zoom && zoom != 0f) {
            shouldRenderTiles = true
        }
        if (renderVisible) {
            val tilesNeeded = currentlyZooming || zoomRendering && !parentIsZooming
            if (tilesNeeded) {
                if (shouldRenderTiles) {
                    // With render false, a zoom change leaves the existing tiles untouched until a
                    // later call.
                    if (render) {
                        renderTiles()
                    }
                } else {
                    updateTiles()
                }
            } else if (parentIsZooming) {
                clearTiles()
            }
        } else {
            clearTiles()
        }
    }

    /**
     * Drops the tiles that left the visible rect and schedules rendering for newly visible grid rects.
     */
    private fun updateTiles() {
        val state = this.state ?: return

        if (tiles.isEmpty()) {
            // A full render starts only when no grid job is pending. A null disposable counts as
            // not pending.
            if (renderDisposable?.isDisposed != false) {
                renderTiles()
            }
            return
        }
        zoom = state.zoom

        var didChangeTiles = false
        // Calculate which tiles were already rendered.
        val renderedTiles: MutableList<Rect> = ArrayList()
        val it = tiles.iterator()
        while (it.hasNext()) {
            val tile = it.next()
            val tilePosition = tile.tilePosition
            // Tiles that left the visible rect give their bitmap back to the pool.
            if (!Rect.intersects(tilePosition, visibleRect)) {
                // Off screen, let's release the bitmap memory.
                tile.releaseBitmap()
                it.remove()
                didChangeTiles = true
            } else {
                renderedTiles.add(tilePosition)
            }
        }

        for (tileRect in tileRects) {
            // Rect equality compares coordinates, so a grid cell already covered by a tile's
            // copied position is skipped.
            if (!Rect.intersects(tileRect, visibleRect) || renderedTiles.contains(tileRect)) {
                continue
            }
            // Schedule new tile rendering tasks for the missing tiles.
            val tile = Tile(state, tileRect)
            tiles.add(tile)
            tile.render()
        }

        if (didChangeTiles) {
            pageView.postInvalidateOnAnimation()
        }
    }

    /**
     * An empty list counts as fully rendered.
     */
    fun allTilesRendered(): Boolean {
        for (tile in tiles) {
            if (!tile.isRendered) {
                return false
            }
        }
        return true
    }

    private fun releaseTiles(tiles: List<Tile>) {
        for (tile in tiles) {
            tile.releaseBitmap()
        }
    }

    /**
     * A tile's position is in zoomed page coordinates and can be negative at the top or left edge.
     */
    inner class Tile(
        private val state: PageBinding.PageBoundState,
        tilePosition: Rect
    ) {

        /**
         * The position and size of the tile, fixed for each tile instance.
         */
        val tilePosition: Rect
        private val renderOptions: RenderOptions

        /**
         * Whether the tile has been rendered.
         */
        var isRendered = false

        private var renderDisposable: Disposable? = null

        var bitmap: Bitmap? = null

        init {
            Preconditions.requireNotNull(state, "state was null")
            // Copied because the rects in tileRects are pooled and reused by the next grid
            // computation.
            this.tilePosition = Rect(tilePosition)

            val tileBitmap = PdfEnvironment.bitmapPool().obtain()
            bitmap = tileBitmap
            if (tileBitmap == null) {
                // The tile needs a bitmap, so the constructor throws when the pool has none.
                throw IllegalStateException("tileBitmap was null")
            }

            // The render size comes from the pooled bitmap's own dimensions. optimizedRendering is
            // fixed when the tile is created.
            renderOptions = RenderOptions.forPage(
                state.pageView.renderSettings,
                state.pageIndex,
                Size(tileBitmap.width, tileBitmap.height),
                state.pageRenderConfiguration
            ).copy(
                bitmap = tileBitmap,
                optimizedRendering = !state.isAnimating
            )
        }

        /**
         * Cancels the current render and marks the tile as not rendered.
         */
        fun cancelRender() {
            renderDisposable = renderDisposable.dispose()
            isRendered = false
        }

        /**
         * Cancels the current render and releases the tile bitmap back into the pool.
         */
        fun releaseBitmap() {
            cancelRender()
            // The bitmap goes back to the pool, and the null stops draw() from using it.
            PdfEnvironment.bitmapPool().recycle(bitmap)
            bitmap = null
        }

        /**
         * Schedules this tile for render.
         */
        fun render() {
            // Let's stop the old render.
            cancelRender()

            // Schedule new tile for render.
            renderDisposable = PageRenderer.render(createRenderOptions())
                .observeOn(ThreadSchedulers.mainThread())
                .subscribe(
                    TileRenderCallback(WeakReference(this), WeakReference(this@TileSubview)),
                    Consumer<Throwable> { throwable ->
                        PdfLog.e(
                            "PSPDF.TileSubview",
                            "Failed when trying to render a tile at position $tilePosition, reason: ${throwable.message}"
                        )
                        // Drop the failed tile so a later update recreates it for this region.
                        releaseBitmap()
                        tiles.remove(this@Tile)
                        refreshDetail()
                    }
                )
        }

        private fun createRenderOptions(): RenderOptions {
            // Uses the subview's zoom rather than state.zoom. A 600x800 page at zoom 2 gives
            // 1200x1600.
            val finalPageSize = Size(
                (state.pageSize.width * zoom).toInt(),
                (state.pageSize.height * zoom).toInt()
            )

            // The lower hint applies when the page is less than 1.2 times the visible size on
            // either axis. For example, a 1000 px wide view gives 1200 > 1100 for a 1100 px wide
            // page.
            val useDynamicLQuality = visibleRect.width() * 1.2f > finalPageSize.width ||
                    visibleRect.height() * 1.2f > finalPageSize.height

            // The negative offset shifts the page so the tile's top-left corner lands on the
            // bitmap origin. A tile at (-150, 270) renders with an offset of (150, -270).
            val dst = Point(-tilePosition.left, -tilePosition.top)
            val regionOptions = RegionRenderOptions(dst, finalPageSize)

            return renderOptions.copy(
                regionRenderOptions = regionOptions,
                qualityHint = if (useDynamicLQuality) 3 else 10,
                excludedAnnotationIds = state.annotationIds,
                excludedAnnotationTypes = state.rendererExcludedAnnotationTypes,
                formHighlightEnabled = state.isFormHighlightEnabled
            )
        }
    }

    /**
     * Callback to update a tile once we render it.
     */
    private class TileRenderCallback(
        private val tileReference: WeakReference<Tile>,
        private val subviewReference: WeakReference<TileSubview>
    ) : Consumer<Bitmap> {
        override fun accept(tileBitmap: Bitmap) {
            // Weak references keep a pending render from holding the tile or the subview alive. If
            // either is gone, the result is dropped.
            val tile = tileReference.get()
            val subview = subviewReference.get()

            if (tile == null || subview == null) return

            // Set the bitmap and apply it.
            tile.bitmap = tileBitmap
            // Must be set before refreshDetail(), which checks allTilesRendered().
            tile.isRendered = true

            subview.refreshDetail()
            subview.pageView.postInvalidateOnAnimation()
        }
    }

    companion object {

        private const val TASK_NAME = "tile-coordinator"

        private const val INITIAL_COUNT = 9

        /**
         * Bitmap medium priority.
         */
        private const val PRIORITY_RENDER_TILES = 5

        private fun createEmptyRect(): Rect {
            return Rect()
        }

        private fun createTiles(subview: TileSubview, state: PageBinding.PageBoundState): List<Tile> {
            val tiles: MutableList<Tile> = ArrayList(INITIAL_COUNT)

            // Find the tile rectangles that we should use.
            subview.computeTileGrid()

            // Create the visible tiles.
            for (tileRect in subview.tileRects) {
                // Only visible cells become tiles now. The rest stay in tileRects so updateTiles()
                // can fill them in while scrolling.
                if (Rect.intersects(tileRect, subview.visibleRect)) {
                    tiles.add(
                        subview.Tile(
                            state,
                            tileRect
                        )
                    )
                }
            }

            // Render them each one.
            for (tile in tiles) {
                tile.render()
            }

            return tiles
        }
    }
}
