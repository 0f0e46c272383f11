/*
 * Shows a list of option rows, each drawing an icon tinted from a theme attribute plus a title,
 * and lets subclasses supply items, icons, section titles and extra setup through open hooks.
 * Items come from fetchItems through defaultItems, and each row is filled by BaseViewHolder.bind.
 * Setup runs in a fixed order: the base list setup, then setupViews, then onRecyclerReady, so
 * subclass code can rely on the list already being set up.
 */
package com.dorderio.core.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.solrelix.dorderio.R
import com.dorderio.core.base.activeIconColor
import com.dorderio.core.base.attributeColor
import com.dorderio.core.base.inactiveIconColor
import com.dorderio.core.util.ViewTintUtils

abstract class OptionsScreenFragment<T : OptionItem> : RecyclerScreenFragment<T>() {
    /**
     * Refresh happens only when both this flag and autoRefresh are true.
     */
    var refreshable = false

    open inner class BaseViewHolder(v: View) : ItemViewHolder(v) {
        /**
         * Looked up on first bind. The cast is as?, so a layout without an ImageView under this id
         * leaves iconView null and skips all icon work.
         */
        private val iconView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.ivIcon) as? ImageView }
        private val titleView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.tvTitle) as? TextView }

        override fun bind(position: Int, item: T) {
            iconView?.let { iconView ->
                getIconRes(position, item)?.let {
                    ViewTintUtils.setTint(
                        iconView,
                        when (it) {
                            // A value of 0 is passed to setTint as is, not resolved as an
                            // attribute.
                            0 -> 0
                            R.attr.iconActive -> activeIconColor(itemView.context)
                            R.attr.iconInactive -> inactiveIconColor(itemView.context)
                            else -> attributeColor(this@OptionsScreenFragment, it)
                        }
                    )
                }

                when {
                    // A drawable wins over a resource id. If neither is set, the view's image is
                    // not touched.
                    item.icon != null -> iconView.setImageDrawable(item.icon)
                    item.iconRes != null -> iconView.setImageResource(item.iconRes!!)
                }
            }

            titleView?.let {
                when {
                    // A literal title wins over titleRes.
                    item.title != null -> it.text = item.title
                    item.titleRes != null -> it.setText(item.titleRes!!)
                }
            }
            
            // Assigned on every bind, including null.
            itemView.contentDescription = item.contentDescription
        }
    }

    override fun getItemLayout(viewType: Int) = getItemLayoutId(viewType)
    open fun getItemLayoutId(viewType: Int) = R.layout.item_option
    /**
     * A non-zero layoutId overrides both built-in layouts. Otherwise the refresh-button variant is
     * used when hasRefreshButton() is true.
     */
    override fun getLayoutRes() = layoutId.takeIf { it != 0 }
        ?: if (hasRefreshButton()) R.layout.fragment_list_with_refresh_button else R.layout.fragment_static_list
    override fun isRefreshable() = refreshable && autoRefresh
    /**
     * By default every row is tinted with R.attr.iconActive, unless getIcon is overridden.
     */
    open fun getIconRes(position: Int, item: T): Int? = getIcon(position, item)
    open fun getIcon(position: Int, item: T): Int? = R.attr.iconActive
    override fun createViewHolder(v: View, viewType: Int) = BaseViewHolder(v)

    /** Whether the list may refresh itself. */
    open val autoRefresh: Boolean get() = true

    /** Whether the screen adds items to the toolbar's menu. */
    open val hasOptionsMenu: Boolean get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only turns the menu on; a false value leaves the earlier setting unchanged.
        if (hasOptionsMenu) setHasOptionsMenu(true)
    }

    /** The title of the section that the item at [position] belongs to. */
    open fun getSectionTitle(position: Int): String? = null
    /**
     * The default null title means no row shows a section title.
     */
    override fun sectionTitle(position: Int): String? = getSectionTitle(position)

    /** Whether the item at [position] starts a section. */
    open fun isSectionStart(position: Int) = position == 0 || getSectionTitle(position) != getSectionTitle(position - 1)

    /**
     * setupViews and onRecyclerReady run only after super has finished the list setup.
     */
    override fun setUpViews(savedInstanceState: Bundle?) {
        super.setUpViews(savedInstanceState)
        setupViews(savedInstanceState)
        onRecyclerReady()
    }

    /** Sets up the screen's own views, once the list is set up. */
    open fun setupViews(savedInstanceState: Bundle?) {}

    /** Runs once the list is ready. */
    open fun onRecyclerReady() {}

    /** The item position of the list row at [viewPosition]. */
    fun dataPosition(viewPosition: Int) = itemPosition(viewPosition)

    /**
     * Returns NO_POSITION when the layout manager is not a LinearLayoutManager. The same holds for
     * lastVisibleItemPosition.
     */
    fun firstVisibleItemPosition(): Int =
        (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION

    fun lastVisibleItemPosition(): Int =
        (recyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: RecyclerView.NO_POSITION

    /** Scrolls the row at [position] to [offset] pixels from the list's start. */
    fun scrollToPositionWithOffset(position: Int, offset: Int) {
        (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, offset)
    }

    /** Shows the items again. */
    fun refreshList() = notifyDataSetChanged(true)

    fun isLargeScreen() = isLargeTablet

    /** Loads the items to show. */
    open fun fetchItems(): List<T> = emptyList()

    /**
     * Defaults to an empty list through fetchItems.
     */
    override fun defaultItems(): List<T> = fetchItems()
}
