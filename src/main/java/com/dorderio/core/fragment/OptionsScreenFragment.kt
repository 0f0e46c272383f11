package com.dorderio.core.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solrelix.dorderio.R
import com.dorderio.core.base.activeIconColor
import com.dorderio.core.base.attributeColor
import com.dorderio.core.base.inactiveIconColor
import com.dorderio.core.util.ViewTintUtils

abstract class OptionsScreenFragment<T : OptionItem> : RecyclerScreenFragment<T>() {
    var refreshable = false

    inner class BaseViewHolder(v: View) : ItemViewHolder(v) {
        /**
         * Both views are optional: as? yields null for a layout without ivIcon or tvTitle, and
         * that part of binding is skipped.
         */
        private val iconView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.ivIcon) as? ImageView }
        private val titleView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.tvTitle) as? TextView }

        override fun bind(position: Int, item: T) {
            iconView?.let { iconView ->
                getIconRes(position, item)?.let {
                    ViewTintUtils.setTint(
                        iconView,
                        when (it) {
                            0 -> 0
                            R.attr.iconActive -> activeIconColor(itemView.context)
                            R.attr.iconInactive -> inactiveIconColor(itemView.context)
                            else -> attributeColor(this@OptionsScreenFragment, it)
                        }
                    )
                }

                when {
                    // A drawable wins over iconRes when both are set; with neither, the view keeps
                    // whatever image it already showed.
                    item.icon != null -> iconView.setImageDrawable(item.icon)
                    item.iconRes != null -> iconView.setImageResource(item.iconRes!!)
                }
            }

            titleView?.let {
                when {
                    item.title != null -> it.text = item.title
                    item.titleRes != null -> it.setText(item.titleRes!!)
                }
            }
            
            // Assigned even when null, so a recycled view drops the previous item's description.
            itemView.contentDescription = item.contentDescription
        }
    }

    override fun getItemLayout(viewType: Int) = R.layout.item_option
    override fun getLayoutRes() = if (hasRefreshButton()) R.layout.fragment_list_with_refresh_button else R.layout.fragment_static_list
    override fun isRefreshable() = refreshable
    open fun getIconRes(position: Int, item: T): Int? = R.attr.iconActive
    override fun createViewHolder(v: View, viewType: Int) = BaseViewHolder(v)

    abstract override fun onItemClick(v: View, position: Int)
    abstract override fun defaultItems(): List<T>
}
