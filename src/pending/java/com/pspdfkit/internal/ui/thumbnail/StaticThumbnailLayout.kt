package com.pspdfkit.internal.ui.thumbnail

import androidx.annotation.IntRange
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.configuration.theming.ThumbnailBarThemeConfiguration
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.utils.Size
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Picks evenly distributed page thumbnails that fit into the available space of the static thumbnail bar.
 */
@Suppress("MagicNumber")
internal class StaticThumbnailLayout(private val document: PdfDocument) {

    /**
     * Starts at 0, so a first updateForAvailableSpace(0) returns early and leaves the thumbnail
     * list empty.
     */
    private var availableSpace: Int = 0
    private var thumbnailPadding = 0
    private var doublePageMode: Boolean = false
    private var rtlMode: Boolean = false
    private var firstPageSingle: Boolean = false
    /**
     * Thumbnail sizes cached by page index. They depend on the theme configuration, so configure()
     * empties this cache.
     */
    private val pageSizes: MutableMap<Int, Size> = mutableMapOf()
    /**
     * Set only by configure(). Running a layout before that throws because the property is still
     * uninitialized.
     */
    private lateinit var thumbnailBarThemeConfiguration: ThumbnailBarThemeConfiguration
    private val thumbnails: MutableList<ThumbnailPosition> = mutableListOf()

    fun configure(
        thumbnailPaddingPx: Int,
        useDoublePageMode: Boolean,
        isRTLMode: Boolean,
        firstPageSingle: Boolean,
        thumbnailBarThemeConfiguration: ThumbnailBarThemeConfiguration
    ) {
        this.thumbnailPadding = thumbnailPaddingPx
        this.doublePageMode = useDoublePageMode
        this.rtlMode = isRTLMode
        this.firstPageSingle = firstPageSingle
        this.thumbnailBarThemeConfiguration = thumbnailBarThemeConfiguration
        // This does not recompute the layout. Only updateForAvailableSpace does that, and only
        // when the space value changes.
        this.pageSizes.clear()
    }

    fun updateForAvailableSpace(amountOfAvailableSpace: Int) {
        if (amountOfAvailableSpace == this.availableSpace) return
        this.availableSpace = amountOfAvailableSpace

        if (doublePageMode) {
            layoutDoublePages()
        } else {
            layoutSinglePages()
        }
    }

    /**
     * Returns the backing list itself, so its contents change on the next relayout.
     */
    fun getThumbnails(): List<ThumbnailPosition> = thumbnails

    fun getThumbnailPageIndexes(): List<Int> = thumbnails.map { it.pageIndex }

    private fun layoutSinglePages() {
        val maxThumbnailsToView = min(STATIC_BAR_MAX_THUMBNAILS_COUNT, document.pageCount)
        // Best means the best fitting even distances of thumbnails considering available space
        var bestFittingThumbnailPositions: MutableList<ThumbnailPosition> = mutableListOf()
        var nextThumbnailPositions: MutableList<ThumbnailPosition>
        // The search starts at half the maximum, e.g. 12 for 25 or more pages. It grows while the
        // row fits and shrinks while nothing has fit yet. The last fitting layout wins, and if
        // even one thumbnail overflows the result is empty.
        val initialThumbnails = max(1, maxThumbnailsToView / 2)
        var requiredAreaLength: Int

        var thumbCount = initialThumbnails
        do {
            nextThumbnailPositions = mutableListOf()

            val pageIndexes = sampleEvenlyPageIndexes(document.pageCount, thumbCount).let {
                // Reversed for RTL so the first page lands at the far end. Positions are still
                // assigned from the start of the bar.
                if (rtlMode) it.reversed() else it
            }

            requiredAreaLength = 0
            pageIndexes.forEach { pageIndex ->
                val thumbnailSize = getThumbnailSize(pageIndex)
                // The X offset is the length used so far, meaning earlier widths plus their
                // padding. Widths are truncated to Int.
                val thumbnailPosition = ThumbnailPosition(pageIndex, requiredAreaLength, thumbnailSize)
                nextThumbnailPositions.add(thumbnailPosition)
                requiredAreaLength += thumbnailSize.width.toInt() + thumbnailPadding
            }
            // Padding only goes between thumbnails. Three 50-wide thumbnails with padding 8 need
            // 50+8+50+8+50 = 166.
            requiredAreaLength -= thumbnailPadding

            if (requiredAreaLength > availableSpace) {
                // Stop once the thumbnails overflow the available space; if nothing fit yet, try fewer thumbnails
                if (bestFittingThumbnailPositions.isNotEmpty()) break
                thumbCount--
            } else {
                bestFittingThumbnailPositions.clear()
                bestFittingThumbnailPositions.addAll(nextThumbnailPositions)
                thumbCount++
            }
        } while (thumbCount in 1..maxThumbnailsToView)

        thumbnails.clear()
        thumbnails.addAll(bestFittingThumbnailPositions)
    }

    @SuppressWarnings("LongMethod", "ComplexMethod")
    private fun layoutDoublePages() {
        val maxThumbnailsToView = min(STATIC_BAR_MAX_THUMBNAILS_COUNT, document.pageCount)
        // Best means the best fitting even distances of thumbnails considering available space
        var bestFittingThumbnailPositions: MutableList<ThumbnailPosition> = mutableListOf()
        var nextThumbnailPositions: MutableList<ThumbnailPosition>
        val initialThumbnails = max(1, maxThumbnailsToView / 2)
        var requiredAreaLength: Int

        var isOnSinglePage: Boolean

        var thumbCount = initialThumbnails
        do {
            // Padding follows a thumbnail only while this flag is set, and the flag flips after
            // every thumbnail. So padding follows every second one, starting with the first when
            // firstPageSingle is set. In RTL the pairing is counted from the other end.
            isOnSinglePage = firstPageSingle
            nextThumbnailPositions = mutableListOf()
            val pageIndexes = sampleDoublePageIndexes(document.pageCount, thumbCount, firstPageSingle).let {
                if (rtlMode) it.reversed() else it
            }
            if (rtlMode && pageIndexes.size % 2 == 1) {
                isOnSinglePage = !isOnSinglePage
            }

            requiredAreaLength = 0
            pageIndexes.forEach { pageIndex ->

                val thumbnailSize = getThumbnailSize(pageIndex)
                val thumbnailPosition = ThumbnailPosition(pageIndex, requiredAreaLength, thumbnailSize)
                nextThumbnailPositions.add(thumbnailPosition)
                requiredAreaLength += thumbnailSize.width.toInt()
                if (isOnSinglePage) {
                    requiredAreaLength += thumbnailPadding
                }
                isOnSinglePage = !isOnSinglePage
            }
            // A false flag means padding was added after the last thumbnail. With firstPageSingle
            // and pages 0, 1, 2 the sum is w0+pad+w1+w2+pad, trimmed to w0+pad+w1+w2.
            if (!isOnSinglePage) {
                requiredAreaLength -= thumbnailPadding
            }

            if (requiredAreaLength > availableSpace) {
                // Stop once the thumbnails overflow the available space; if nothing fit yet, try fewer thumbnails
                if (bestFittingThumbnailPositions.isNotEmpty()) break
                thumbCount--
            } else {
                bestFittingThumbnailPositions.clear()
                bestFittingThumbnailPositions.addAll(nextThumbnailPositions)
                thumbCount++
            }
        } while (thumbCount in 1..maxThumbnailsToView)

        thumbnails.clear()
        thumbnails.addAll(bestFittingThumbnailPositions)
    }

    fun getThumbnailSize(@IntRange(from = 0) pageIndex: Int): Size {
        if (!pageSizes.containsKey(pageIndex)) {
            if (thumbnailBarThemeConfiguration.usePageAspectRatio) {
                val pageSize = document.getPageSize(pageIndex)
                // Width keeps the page aspect ratio at the themed height. A 600x800 page at height
                // 100 gives width 75.
                val ratio = pageSize.width / pageSize.height
                val width = ratio * thumbnailBarThemeConfiguration.thumbnailHeight
                val height = thumbnailBarThemeConfiguration.thumbnailHeight.toFloat()
                pageSizes[pageIndex] = Size(width, height)
            } else {
                pageSizes[pageIndex] = Size(
                    thumbnailBarThemeConfiguration.thumbnailWidth.toFloat(),
                    thumbnailBarThemeConfiguration.thumbnailHeight.toFloat()
                )
            }
        }
        return pageSizes.getValue(pageIndex)
    }

    companion object {

        /**
         * The maximum number of thumbnails in the static thumbnail bar.
         */
        @Suppress("MagicNumber")
        private const val STATIC_BAR_MAX_THUMBNAILS_COUNT = 25

        /**
         * Calculate evenly distributed page indexes (0-based).
         * Handles two cases:
         *      1. documentPageCount <= maxThumbnails
         *      2. documentPageCount > maxThumbnails
         *
         * The first and the last pages are always present in the result, unless only one thumbnail fits.
         */
        @JvmStatic
        @Suppress("ComplexMethod")
        internal fun sampleEvenlyPageIndexes(documentPageCount: Int, maxThumbnails: Int): List<Int> {
            // Empty input gives an empty list. Otherwise the result holds at most maxThumbnails
            // indexes.
            if (maxThumbnails == 0 || documentPageCount == 0) return emptyList()
            val pageIndexes = ArrayList<Int>(maxThumbnails)

            // In this case we don't have to do anything - all pages fits in the space!
            if (documentPageCount <= maxThumbnails) {
                for (pageIndex in 0 until documentPageCount) {
                    pageIndexes.add(pageIndex)
                }
                return pageIndexes
            }

            // With more pages than slots, a single slot shows only the first page.
            if (maxThumbnails == 1) {
                pageIndexes.add(0)
                return pageIndexes
            }

            // If documentPageCount > maxThumbnails then we need to sample the page indexes.
            val k = documentPageCount - 1
            val parts = maxThumbnails - 1
            // Example: 11 pages into 4 slots gives k = 10 and step ≈ 3.33. That yields indexes 0,
            // 4 and 7, then 10 is appended.
            val step = k.toFloat() / parts

            for (i in 0 until parts) {
                val pageIndex = MathUtils.clamp(ceil(i * step).toInt(), 0, k)
                pageIndexes.add(pageIndex)
            }

            // Add the last page as well
            if (!pageIndexes.contains(k)) {
                pageIndexes.add(k)
            }

            return pageIndexes
        }

        @JvmStatic
        @Suppress("MagicNumber", "ComplexMethod")
        internal fun sampleDoublePageIndexes(documentPageCount: Int, maxThumbnails: Int, isFirstPageSingle: Boolean): List<Int> {
            if (maxThumbnails == 0 || documentPageCount == 0) return emptyList()
            val pageIndexes = ArrayList<Int>(maxThumbnails)

            var usedThumButtons = 1
            // Page 0 always comes first. Unless it is shown alone, page 1 joins it as the first
            // pair.
            pageIndexes.add(0) // First page always

            if (!isFirstPageSingle && documentPageCount > 1) {
                usedThumButtons++
                pageIndexes.add(1) // Second page
            }

            // With no room for that first pair, nothing is returned.
            if (maxThumbnails < usedThumButtons) return emptyList()

            // True when the final page completes a pair, so the last spread is two pages starting
            // at count - 2. With page 0 alone, 5 pages end with pages 3 and 4, while 4 pages end
            // with page 3 alone.
            val isRightAlignPrepared = documentPageCount % 2 == if (isFirstPageSingle) 1 else 0
            val rightAlignedPageIndex = documentPageCount - if (isRightAlignPrepared) 2 else 1
            // Add right aligned page if not already added to thumbnails
            if (rightAlignedPageIndex > pageIndexes[pageIndexes.size - 1]) {
                usedThumButtons += if (isRightAlignPrepared) 2 else 1
                // If the last spread does not fit, only the first spread is returned.
                if (maxThumbnails < usedThumButtons) return pageIndexes
                pageIndexes.add(rightAlignedPageIndex)
                if (isRightAlignPrepared) {
                    pageIndexes.add(rightAlignedPageIndex + 1)
                }
            }

            // Middle pages are added in pairs, so an odd leftover slot stays unused.
            var thumbnailCount = maxThumbnails - usedThumButtons
            if (thumbnailCount % 2 == 1) {
                thumbnailCount -= 1
            }

            if (thumbnailCount == 0) return pageIndexes

            val totalPages = documentPageCount * 2
            // Example: page 0 alone, 20 pages, 7 slots. Pages 0 and 19 use 2 slots and 4 remain.
            // Step = 40 / 6 ≈ 6.67, which picks pairs 7, 8 and 13, 14. The next step reaches 20
            // and stops.
            val incrementOfPages = totalPages.toFloat() / (thumbnailCount + usedThumButtons)

            var lastPageWeHave = 0.0f
            loop@ do {
                lastPageWeHave += incrementOfPages
                // Pairs start on the first page of a real spread.
                val nextRequiredPage = ceil(lastPageWeHave).toInt().let {
                    if ((it % 2 == 1) == isFirstPageSingle) it else it - 1
                }
                if (nextRequiredPage < documentPageCount) {
                    // A pair overlapping pages already present is skipped without using slots. The
                    // loop still ends because the step is positive and eventually passes the page
                    // count.
                    if (!pageIndexes.contains(nextRequiredPage) && !pageIndexes.contains(nextRequiredPage + 1)) {
                        pageIndexes.add(nextRequiredPage)
                        pageIndexes.add(nextRequiredPage + 1)
                        usedThumButtons += 2
                    }
                } else {
                    break@loop
                }
            } while (usedThumButtons < maxThumbnails)

            // The end spread was added before the middle pairs, so sorting restores page order.
            pageIndexes.sort()
            return pageIndexes
        }
    }
}
