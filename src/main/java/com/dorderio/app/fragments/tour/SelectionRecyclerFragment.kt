package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.solrelix.dorderio.R
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A list of options that the user picks by tapping them: [selected] holds the item positions picked,
 * in the order picked, and [preselectedPosition] is picked when the list first shows. The list opens
 * with one header row, of view type -2.
 */
abstract class SelectionRecyclerFragment<T> : RecyclerScreenFragment<T>() {

    /** The item positions picked, in the order picked. */
    val selected = MutableStateFlow<List<Int>>(emptyList())

    /** The item position picked when the list first shows; none when null. */
    var preselectedPosition: Int? = null

    /** The layout of the list, put in the screen layout's R.id.flList; 0 when the screen layout holds the list itself. */
    open fun recyclerLayoutId(): Int = 0

    /** The layout of the rows of [viewType]. */
    open fun itemLayoutId(viewType: Int): Int = R.layout.item_option

    /** RecyclerView.VERTICAL or RecyclerView.HORIZONTAL. */
    open fun orientation(): Int = RecyclerView.VERTICAL

    /** Whether the options load when the screen opens; else the list shows [defaultItems] at once. */
    open fun refreshOnCreate(): Boolean = true

    /** True while the screen shows and is not on its way out. */
    open fun isIdle(): Boolean = isIdle

    override val refreshOnCreate: Boolean get() = refreshOnCreate()

    override fun isHorizontal() = orientation() == RecyclerView.HORIZONTAL

    override fun getItemLayout(viewType: Int) = itemLayoutId(viewType)

    override fun getHeaderCount() = 1

    override fun getHeaderViewType(position: Int) = -2

    override fun isSelectedAt(position: Int) = position in selected.value

    /** A row that holds no option. */
    open inner class Holder(v: View) : BaseViewHolder(v)

    /** A row that shows an option, marked while it is picked. */
    open inner class OptionViewHolder(v: View) : ItemViewHolder(v) {
        override fun bind(position: Int, item: T) {
            itemView.findViewById<TextView>(R.id.tvTitle)?.text = item.toString()
            itemView.isSelected = isSelectedAt(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState?.containsKey(KEY_SELECTED) == true)
            preselectedPosition = savedInstanceState.getInt(KEY_SELECTED)
        savedInstanceState?.getIntArray(KEY_SELECTED_ALL)?.let { selected.value = it.toList() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val listLayout = recyclerLayoutId()
        if (listLayout != 0)
            view?.findViewById<ViewGroup>(R.id.flList)?.let { inflater.inflate(listLayout, it, true) }
        return view
    }

    override fun setUpViews(savedInstanceState: Bundle?) {
        super.setUpViews(savedInstanceState)

        if (items.isEmpty() && !refreshOnCreate())
            updateItems(defaultItems())

        preselectedPosition?.takeIf { it in items.indices && selected.value.isEmpty() }?.let { select(it) }
    }

    override fun onItemClick(v: View, position: Int) {
        if (position in selected.value) deselect(position) else select(position)
    }

    /** Picks the option at [position]. */
    fun select(position: Int) {
        selected.value = selected.value + position
        notifyItemChanged(position)
    }

    /** Unpicks the option at [position]. */
    fun deselect(position: Int) {
        selected.value = selected.value - position
        notifyItemChanged(position)
    }

    /** Unpicks every option. */
    fun deselectAll() {
        val picked = selected.value
        selected.value = emptyList()
        picked.forEach { notifyItemChanged(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        selected.value.firstOrNull()?.let { outState.putInt(KEY_SELECTED, it) }
        outState.putIntArray(KEY_SELECTED_ALL, selected.value.toIntArray())
    }

    private companion object {
        const val KEY_SELECTED = "selectedPosition"
        const val KEY_SELECTED_ALL = "selectedPositions"
    }
}
