package com.pspdfkit.internal.views.page.subview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Size
import androidx.annotation.ColorInt
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.InternalModules
import com.pspdfkit.internal.PSPDFKitScheduler
import com.pspdfkit.internal.datastructures.BitmapSize
import com.pspdfkit.internal.rendering.PageRenderer
import com.pspdfkit.internal.rendering.options.RenderOptions
import com.pspdfkit.internal.utilities.ColorUtils2
import com.pspdfkit.internal.utilities.DisplayUtils
import com.pspdfkit.internal.utilities.bitmap.PooledBitmap
import com.pspdfkit.internal.utilities.threading.dispose
import com.pspdfkit.internal.views.page.PageView
import com.pspdfkit.internal.views.page.PageView2
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subscribers.DisposableSubscriber
import java.util.concurrent.Callable

/**
 * A [PageView2.PageSubview] that renders a low resolution version of the page in the background.
 *
 * This subview keeps two bitmaps. [renderLowRes] moves the latest rendered bitmap from [pendingBitmap] to
 * [displayedBitmap] and starts a new render. When the render is done, the result is stored in [pendingBitmap] and
 * the old [displayedBitmap] is recycled.
 */
class LowResSubview(
    pageView: PageView2,
    configuration: PdfConfiguration,
) : PageView2.PageSubview(pageView) {

    /** The previously rendered bitmap, kept while a new one is being rendered. */
    private var displayedBitmap: PooledBitmap? = null

    /** The most recently rendered bitmap. */
    private var pendingBitmap: PooledBitmap? = null

    /** The subscription of the running low-res render. */
    private var renderSubscription: Disposable? = null

    /** The [Paint] that is used to draw the bitmap. */
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    /**
     * Set to true once the first finished low-res render has been reported to the page view. Later renders only
     * invalidate the page view.
     */
    private var rerenderNeeded = false

    /** True once the low-res bitmap may be drawn. */
    private var lowResVisible = false

    /** The number of pixels of the low-res image. */
    private val lowResPixelCount: Int
    private val destRect = Rect()

    @ColorInt
    private val backgroundColor = configuration.run {
        // Gets the same grayscale and invert filters as the page, so the fallback fill matches the
        // rendered page.
        ColorUtils2.getFilteredColor(backgroundColor, isToGrayscale, isInvertColors)
    }

    init {
        // A fixed pixel count from the configuration takes precedence over the display-based
        // default.
        lowResPixelCount = configuration.fixedLowResRenderPixelCount
            ?: DisplayUtils.getDefaultLowResPixelCount(pageView.context.applicationContext)
    }

    /**
     * Disposes the running low-res render and recycles the pending and displayed bitmaps.
     */
    @Synchronized
    override fun recycle() {
        super.recycle()

        rerenderNeeded = false
        lowResVisible = false
        // The render is disposed before the bitmaps are recycled. Both steps happen under the
        // lock, so a running onNext cannot store a bitmap after the fields are cleared.
        renderSubscription = renderSubscription.dispose()

        pendingBitmap?.recycle()
        pendingBitmap = null

        displayedBitmap?.recycle()
        displayedBitmap = null
    }

    /**
     * draw() paints only the background color until this has been called.
     */
    fun showLowResBitmap() {
        lowResVisible = true
        postInvalidateThen(null)
    }

    /**
     * Starts rendering a low resolution image. The resulting image will be placed into the [pendingBitmap] field and
     * afterwards scheduled to be drawn.
     */
    fun renderLowRes() {
        // Without a bound state there is no page to render.
        val pageBoundState = state ?: return

        renderSubscription = renderSubscription.dispose()

        BitmapSize(
            pageBoundState.pageSize.width.toInt(),
            pageBoundState.pageSize.height.toInt(),
        )
            .buildRenderOptionsSize(lowResPixelCount)
            .takeIf { it.width > 0 && it.height > 0 }
            .let { renderOptionsSize ->
                if (renderOptionsSize == null) {
                    // Page sizes are truncated to Int, so a page under one point wide or high can
                    // produce a zero dimension.
                    PdfLog.e("PSPDF.LowResSubview", "Failed to render low-res page image: 0 size bitmap is not possible.")
                    return
                }

                // Keep the latest bitmap on screen while the new one renders.
                synchronized(this@LowResSubview) {
                    // Moves the newest finished bitmap to the displayed slot. If no render has
                    // finished since the last call, the bitmap already on screen stays there.
                    displayedBitmap = pendingBitmap ?: displayedBitmap
                    pendingBitmap = null
                }

                // Visible pages are rendered with a higher priority.
                val isPageViewVisible = pageView.getGlobalVisibleRect(Rect())

                // The scheduler priority matches the priority placed in the render options: 15
                // when the page view is visible on screen, 5 otherwise.
                val renderingSingle = Single
                    .fromCallable { renderSingle(pageBoundState, renderOptionsSize, isPageViewVisible).call() }
                    .subscribeOn(
                        PSPDFKitScheduler.getScheduler().getPriorityScheduler(
                            if (isPageViewVisible) {
                                15
                            } else {
                                5
                            },
                        ),
                    )
                    .flatMapPublisher { renderOptions ->
                        decodeBitmap(renderOptions)
                            .flatMapPublisher { cachedBitmap ->
                                renderFromCache(renderOptions, cachedBitmap)
                            }
                            .switchIfEmpty(renderPageLowResToBitmap(renderOptions).toFlowable())
                    }

                // onNext takes the same lock as draw and recycle, so the bitmap fields never
                // change while draw reads them.
                renderSubscription = renderingSingle.subscribeWith(object : DisposableSubscriber<RenderingResult>() {
                    override fun onNext(renderingResult: RenderingResult) {
                        synchronized(this@LowResSubview) {
                            pendingBitmap = renderingResult.getBitmap()
                            // Store it in the low-res cache.
                            InternalModules.getRenderCaches().getLowResCache()
                                .put(renderingResult.getRenderOptions(), renderingResult.getBitmap())

                            // The previous bitmap is no longer needed.
                            displayedBitmap?.recycle()
                            displayedBitmap = null

                            // Only the first result after binding or recycle notifies the page
                            // view. This runs after the invalidate, on the UI thread. recycle
                            // resets the flag.
                            if (!rerenderNeeded) {
                                rerenderNeeded = true
                                postInvalidateThen {
                                    pageView.onSubviewRendered(PageView2.SubviewType.LowRes)
                                }
                            } else {
                                postInvalidateThen(null)
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        PdfLog.e("PSPDF.LowResSubview", "Failed to render low-res page image: " + throwable.message)
                    }

                    override fun onComplete() {}
                })
            }
    }

    fun hasPendingBitmap(): Boolean = pendingBitmap != null

    private fun hasSubscription(): Boolean = renderSubscription != null

    /**
     * Idle means no finished bitmap is waiting and no render subscription is held.
     */
    fun isIdle(): Boolean = !hasPendingBitmap() && !hasSubscription()

    /**
     * Draws the page onto the given [canvas], should be thread-safe for the case where this is called while a different
     * Thread just stole our bitmap in a synchronized block.
     *
     * @param canvas The canvas to draw the page on.
     * @return True if the bitmap was drawn, false if the bitmap couldn't be drawn and therefore the background color was
     *     used instead.
     */
    @Synchronized
    override fun draw(canvas: Canvas): Boolean {
        // Throws IllegalStateException when drawn before binding or after recycle.
        checkNotNull(state) {
            "Trying to draw the LowResSubview while the State is not initialized, " +
                "meaning that the view was never bound to the page, or already recycled."
        }

        // The bitmap is chosen and drawn under the lock, so a render thread cannot recycle it
        // during the canvas draw.
        var bitmapToDraw: Bitmap? = null

        synchronized(this@LowResSubview) {
            if (lowResVisible) {
                // Prefer the previous bitmap, otherwise fall back to the latest one if it has content.
                if (displayedBitmap != null) {
                    // displayedBitmap wins so the older image stays up until a new render replaces
                    // it. A pending bitmap is used only if it has a non-zero height.
                    bitmapToDraw = displayedBitmap!!.bitmap
                } else if (pendingBitmap != null && pendingBitmap!!.bitmap.height > 0) {
                    bitmapToDraw = pendingBitmap!!.bitmap
                }
            }
        }

        return if (bitmapToDraw != null) {
            // This is Rect.set(0, 0, width, height). The low-res bitmap is stretched over the
            // whole view, and the paint's FILTER_BITMAP_FLAG smooths the upscaling.
            destRect[0, 0, pageView.width] = pageView.height
            canvas.drawBitmap(bitmapToDraw, null, destRect, paint)
            true
        } else {
            // Without a bitmap, just draw the background color.
            canvas.drawColor(backgroundColor)
            // false tells the caller that only the background was drawn.
            false
        }
    }

    private fun postInvalidateThen(actionToRunAfterInvalidate: Runnable?) {
        // invalidate must be called on the UI thread. postOnAnimation runs this on the next
        // animation frame, so the optional action always follows the invalidate.
        pageView.postOnAnimation {
            pageView.invalidate()
            actionToRunAfterInvalidate?.run()
        }
    }

    private fun renderSingle(
        state: PageView.State,
        bitmapSize: BitmapSize,
        isPageVisible: Boolean,
    ): Callable<RenderOptions> {
        return Callable {
            val bitmap = InternalModules.getBitmapPool().getBitmap(bitmapSize.width, bitmapSize.height)
            val renderOptions = RenderOptions.create(
                state.document.renderDocument,
                state.pageIndex,
                Size(bitmapSize.width, bitmapSize.height),
                state.pageRenderConfiguration,
            )
            // The priority, excluded annotations, redaction preview and form rendering setting are
            // part of the options used as the low-res cache key.
            renderOptions.copy(
                bitmap = bitmap,
                priority = if (isPageVisible) 15 else 5,
                excludedAnnotationIds = state.excludedAnnotationIds,
                excludedAnnotationTypes = state.rendererExcludedAnnotationTypes,
                redactionAnnotationPreviewEnabled = state.redactionAnnotationPreviewEnabled,
                formRenderingEnabled = !state.isFormRenderingDisabled,
            )
        }
    }

    private fun renderPageLowResToBitmap(renderOptions: RenderOptions): Single<RenderingResult> {
        return PageRenderer.renderPageAsync(renderOptions)
            .flatMap { bitmap ->
                Single.just(RenderingResult(PooledBitmap(bitmap), renderOptions))
            }
    }

    /**
     * Maybe.fromCallable completes empty when the cache returns null, and that empty result sends
     * the chain to the full render through switchIfEmpty.
     */
    private fun decodeBitmap(renderOptions: RenderOptions): Maybe<Bitmap> {
        return Maybe
            .fromCallable { InternalModules.getRenderCaches().getLowResCache().get(renderOptions) }
    }

    /**
     * Emits a result built from the cached bitmap, followed by a fresh render if the cached bitmap has a different size.
     */
    private fun renderFromCache(renderOptions: RenderOptions, cachedBitmap: Bitmap): Flowable<RenderingResult> {
        // The result gets the bitmap taken from the pool in the render options, with the cached
        // pixels drawn into it, instead of the cached instance itself.
        val source = Single
            .fromCallable {
                // Copy the cached bitmap into the bitmap of the render options.
                val pooledBitmap = PooledBitmap(renderOptions.bitmapPool, renderOptions.bitmap)
                val bitmap = pooledBitmap.bitmap
                synchronized(bitmap) {
                    Canvas(bitmap).drawBitmap(cachedBitmap, null, Rect(0, 0, bitmap.width, bitmap.height), null)
                }
                RenderingResult(pooledBitmap, renderOptions)
            }
            .toFlowable()

        // A cached bitmap of another size is first shown scaled into the new bitmap. A fresh
        // render at the right size then follows, so onNext may run twice for one render.
        return if (cachedBitmap.width != renderOptions.bitmap.width || cachedBitmap.height != renderOptions.bitmap.height) {
            source.concatWith(renderPageLowResToBitmap(renderOptions))
        } else {
            source
        }
    }

    /**
     * Pairs a rendered bitmap with the options it was rendered with, which serve as its key in the
     * low-res cache.
     */
    class RenderingResult(
        private val bitmap: PooledBitmap,
        private val renderOptions: RenderOptions,
    ) {

        fun getBitmap(): PooledBitmap {
            return bitmap
        }

        fun getRenderOptions(): RenderOptions {
            return renderOptions
        }
    }
}
