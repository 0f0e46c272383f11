package com.dorderio.core.base.recycler

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.activity.ToolbarActivity
import kotlinx.coroutines.CoroutineScope

/**
 * A list that an [activity] shows in one of its own views, [recyclerView], outside any screen
 * fragment; it lives as long as the activity does.
 */
abstract class ActivityNestedRecycler<T>(
    val activity: ToolbarActivity,
    recyclerView: RecyclerView
) : BaseRecycler<T>(recyclerView) {
    override val fragment: Fragment? get() = null

    override val inflater: LayoutInflater get() = LayoutInflater.from(activity)

    override val coroutineScope: CoroutineScope get() = activity.lifecycleScope

    /** A list inside an activity's own layout shows no empty row. */
    override fun supportsEmptyView() = false

    /** Whether [setup] loads the first page at once. */
    open var fetchOnInit = true

    @LayoutRes
    abstract fun getItemLayoutId(viewType: Int): Int

    final override fun getItemLayout(viewType: Int) = getItemLayoutId(viewType)

    /** The holder of a header row; the list's own rows come from [createViewHolder]. */
    abstract fun createHeaderViewHolder(v: View, viewType: Int): RecyclerViewHolder<T>

    /** Loads the items again. */
    override fun refresh() = refreshFromNetwork()

    /** Shows [items] (none when null), on the main thread. */
    open fun setItems(items: Collection<T>?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            recyclerView.post { if (!activity.isDestroyed) setItems(items) }
            return
        }
        updateItems(items.orEmpty().toList())
    }

    /** Sets the list up; with [fetchOnInit], loads the first page. */
    fun setup() {
        setUpRecycler(null)
        if (fetchOnInit) refresh()
    }
}
