/*
 * Adds infinite scrolling to a recycler dialog. After items are set, on each forward scroll and
 * after a configuration change, it asks checkCache whether more pages exist within loadThreshold
 * items of the end; if so it marks itself loading, updates the footer and fetches the next page. A
 * scroll listener added in onLoadFinished measures fling speed, and when a page is inserted while
 * loading, the footer is cleared and the fling resumes at half speed. The isLoading flag is shared
 * by these paths and by isIdle, and only setRefreshing(false) clears it while loading.
 */
package com.dorderio.app.fragments

import android.content.res.Configuration
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.model.checkCache
import com.dorderio.app.model.getCache
import com.dorderio.core.base.delay
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerDialogFragment
import com.dorderio.core.util.isAttached
import com.dorderio.core.util.launch
import kotlin.math.roundToInt

abstract class PaginatedRecyclerDialogFragment<T> : RecyclerDialogFragment<T>() {

    override val headerCount: Int
        get() = 1

    /**
     * Subclasses handle their own view types and call super only for FOOTER_VIEW; any other type
     * reaching here throws.
     */
    override fun getItemLayoutId(viewType: Int): Int = when (viewType) {
        Recycler.FOOTER_VIEW -> R.layout.progress_pagination
        else -> throw IllegalStateException("Must implement getItemLayoutId and only call super for viewType = Recycler.FOOTER_VIEW")
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = when (viewType) {
        Recycler.FOOTER_VIEW -> PaginatedViewHolder(v)

        else -> throw IllegalStateException("Must implement createViewHolder and only call super for viewType = Recycler.FOOTER_VIEW")
    }

    inner class PaginatedViewHolder(v: View) : BaseRecyclerHolder(v)

    /**
     * Holds the time of the last drag start or settling measurement; 0 means no baseline yet, so
     * no velocity is computed.
     */
    private var lastScrollTimeMillis = 0L
    /**
     * Both velocities are in pixels per second and are derived only while settling.
     */
    private var scrollVelocityX = 0.0
    private var scrollVelocityY = 0.0
    private var isLoading = false
    private var isRefreshing = false

    override fun set(items: Collection<T>?) {
        super.set(items)
        checkForNewPage()
    }

    /**
     * With delay true the check runs through the delay helper instead of immediately.
     */
    fun checkForNewPage(delay: Boolean = true) {
        if (delay)
            delay { loadPageIfNeeded() }
        else
            loadPageIfNeeded()
    }

    open fun fetchItems(refresh: Boolean = false) {
    }

    override fun onLoadFinished() {
        super.onLoadFinished()

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // At drag start a velocity is reset only on an axis that can still scroll forward;
                // at the end of the list the previous value is kept.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    lastScrollTimeMillis = System.currentTimeMillis()

                    if (recyclerView.canScrollHorizontally(1))
                        scrollVelocityX = 0.0

                    if (recyclerView.canScrollVertically(1))
                        scrollVelocityY = 0.0
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING && lastScrollTimeMillis > 0) {
                        val currentTimeMillis = System.currentTimeMillis()
                        // Example: dy = 30 px measured 0.05 s after the last baseline gives
                        // scrollVelocityY = 600 px/s.
                        val seconds = (currentTimeMillis - lastScrollTimeMillis) / 1000.0
                        lastScrollTimeMillis = currentTimeMillis

                        // Two callbacks in the same millisecond would divide by zero, so the
                        // velocity is zeroed instead.
                        if (seconds == 0.0) {
                            scrollVelocityX = 0.0
                            scrollVelocityY = 0.0
                        } else {
                            scrollVelocityX = dx / seconds
                            scrollVelocityY = dy / seconds
                        }
                    }

                    loadPageIfNeeded()
                } else if (dy < 0) {
                    scrollVelocityX = 0.0
                    scrollVelocityY = 0.0
                }
            }
        })
    }

    open fun fetchNextPage() {
        fetchItems()
    }

    open val isPaginationEnabled: Boolean
        get() = false

    open val hasMorePages: Boolean
        get() = getCache().hasMore

    open val isFooterVisible: Boolean
        get() = true

    override val isIdle: Boolean
        get() = super.isIdle && !isLoading

    override fun onItemsUpdated() {
    }

    private fun loadPageIfNeeded() {
        // isLoading blocks duplicate fetches until setRefreshing(false) clears it.
        if (!isLoading && checkCache(false, loadThreshold) { hasMorePages }) {
            isLoading = true
            updateFooter()
            fetchNextPage()
        }
    }

    open val loadThreshold: Int
        get() = spanCount * 3

    override fun insertAllWithAnimation(position: Int, items: Collection<T>) {
        // Captured first because the footer is cleared and the fling resumed only for a page that
        // this class requested.
        val wasLoading = isLoading

        if (wasLoading) {
            clearFooter()
        }

        super.insertAllWithAnimation(position, items)

        checkForNewPage()

        // Keep the fling going at half the speed it had before the page was loaded
        val vx = scrollVelocityX / 2
        val vy = scrollVelocityY / 2

        // Example: 1200 px/s before the load flings at 600, and a further page-triggered resume
        // would halve that to 300.
        if (wasLoading && (vx > 0 || vy > 0)) {
            scrollVelocityX = vx
            scrollVelocityY = vy
            if (isAttached())
                recyclerView.fling(vx.roundToInt(), vy.roundToInt())
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        if (isLoading) {
            launch(lifecycleScope) {
                if (!refreshing)
                    isLoading = false

                // The empty view shows only when refreshing ends with no items and a refresh
                // button is available.
                emptyView?.visibility = if (!refreshing && hasRefreshButton() && isEmpty) View.VISIBLE else View.GONE

                if (refreshing && !isRefreshing && isAttached()) {
                    // Posting runs the scroll on the view's queue; the scroll target items.size is
                    // the footer row after the last item.
                    recyclerView.post {
                        isRefreshing = true
                        scrollToItem(items.size)
                    }
                } else if (!refreshing && isRefreshing) {
                    isRefreshing = false
                    // Removes the footer row at index items.size.
                    notifyItemRemoved(items.size)
                }
            }
        } else {
            super.setRefreshing(refreshing)
        }
    }

    override fun onRefresh() {
        fetchItems(refresh = true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The new configuration can change spanCount, and with it loadThreshold, so the check is
        // repeated.
        loadPageIfNeeded()
    }
}
