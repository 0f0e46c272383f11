/*
 * Base class that gives a RecyclerView list default settings, shared state and item operations, so
 * subclasses only override what differs. It holds the backing items list, loading and refresh
 * flags, a selected position and two mutexes. Item changes write to items and then notify the
 * adapter through positions shifted by adapterPosition. setUpLayout keeps the parent setup and
 * then turns a linear layout manager horizontal. start runs setUpRecycler before onResume.
 */
package com.dorderio.core.base.recycler

import androidx.annotation.Dimension
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solrelix.dorderio.R
import com.dorderio.core.base.dp
import com.dorderio.core.base.widthOf
import kotlinx.coroutines.sync.Mutex
import android.view.View

abstract class BaseRecycler<T>(final override val recyclerView: RecyclerView) : Recycler<T> {

    final override var swipeRefreshLayout: SwipeRefreshLayout? = null

    final override var placeholderView: View? = null

    final override var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null

    final override lateinit var scroller: RecyclerView.SmoothScroller

    /**
     * Starts at zero and changes only through updateStableId.
     */
    final override var stableId = 0L

    override fun updateStableId(value: Long) {
        stableId = value
    }

    /**
     * A separate lock from updateMutex, so holding one never blocks the other.
     */
    final override val loadMutex = Mutex()

    final override var loading = false

    final override var isRefreshing = false

    final override var isPaused = false

    final override var isLoadingMore = false

    final override var scrollListener: RecyclerView.OnScrollListener? = null

    override fun isNestedScrollingDisabled() = false

    override fun supportsSwiping() = false

    override fun emptyLayoutRes() = R.layout.item_empty

    override fun isRefreshEnabled() = true

    @StringRes
    override fun emptyTextRes() = R.string.no_results

    override fun emptyText() = ""

    override fun hasStableIds() = false

    override fun showsDividers() = false

    override fun hasFixedSize() = false

    /**
     * True only when a subclass overrides cachedItems to return a list, even an empty one. The
     * default null gives false.
     */
    override fun hasCachedItems() = cachedItems() != null

    override fun supportsDragging() = false

    override fun stackFromEnd() = false

    override fun onEmpty() = Unit

    override fun disablesItemAnimations() = false

    override fun reverseLayout() = false

    /**
     * -1 and -2 equal ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT, so items fill the
     * width and wrap their height.
     */
    override fun layoutWidth(position: Int) = -1

    override fun layoutHeight(position: Int) = -2

    override fun minItemHeight(position: Int) = dp(44)

    override fun headerCount() = 0

    override fun footerCount() = 0

    override fun spanCount() = 1

    override fun getItemViewType(position: Int) = 0

    override fun placeholderViewType() = -4

    @Dimension
    override fun itemSpacing() = 0

    override fun isFullSpan(position: Int) = false

    override fun isSelectable(position: Int) = false

    override fun isSection(item: T) = false

    /**
     * Indexes items directly with no header offset. An index outside items throws
     * IndexOutOfBoundsException.
     */
    override fun isSectionAt(position: Int) = isSection(items[position])

    override fun restoredItems(): List<T>? = null

    override fun cachedItems(): List<T>? = null

    override fun placeholderItems() = listOf<T>()

    override fun maxItemWidth(position: Int) = widthOf(host())

    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = RecyclerAdapter(this)

    // The notify methods below shift the given position to the adapter's before notifying
    override fun notifyItemChanged(position: Int) {
        notifyAdapterItemChanged(adapterPosition(position))
    }

    override fun notifyItemRangeInserted(position: Int, count: Int) {
        notifyAdapterItemRangeInserted(adapterPosition(position), count)
    }

    override fun notifyItemRangeRemoved(position: Int, count: Int) {
        notifyAdapterItemRangeRemoved(adapterPosition(position), count)
    }

    override fun notifyItemRangeChanged(position: Int, count: Int) {
        notifyAdapterItemRangeChanged(adapterPosition(position), count)
    }

    override fun sectionTitle(position: Int): String? = null

    override fun createScrollListener(): ScrollListener<*> = ScrollListener(this)

    final override val updateMutex = Mutex()

    override fun logTag(): String = javaClass.simpleName

    override fun isReady() = isActive()

    override fun onRefresh() {
        refresh()
    }

    // Lays the items out in a single horizontal row
    override fun setUpLayout() {
        // The parent setup runs first so the orientation set below is not overwritten. A
        // GridLayoutManager is also a LinearLayoutManager, so it turns horizontal too. Any other
        // manager is left unchanged.
        super.setUpLayout()
        (layoutManager() as? LinearLayoutManager)?.apply {
            orientation = LinearLayoutManager.HORIZONTAL
            initialPrefetchItemCount = 5
        }
    }

    fun start() {
        // The recycler must be set up before onResume runs.
        setUpRecycler(null)
        onResume()
    }

    override fun set(index: Int, element: T): T {
        // MutableList.set throws on a bad index before any notify, and it returns the replaced
        // element.
        val elementPrevious = items.set(index, element)
        notifyItemChanged(index)
        return elementPrevious
    }

    /**
     * New elements go to the front, index 0, not the end.
     */
    override fun add(element: T) = add(0, element)

    /**
     * Only the first equal element found by indexOf is removed.
     */
    override fun remove(element: T) = remove(items.indexOf(element))

    final override val items = mutableListOf<T>()

    override fun offsetFor(view: View): Float {
        // The parent call runs only for its side effects. Its result is discarded and the offset
        // is always 0.
        super.offsetFor(view)

        return 0f
    }

    /**
     * Starts at -1, which is outside every valid index.
     */
    final override var selectedPosition = -1
}
