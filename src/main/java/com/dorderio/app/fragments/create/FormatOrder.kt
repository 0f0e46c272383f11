/*
 * Shows format sections as a recycler list in which at most one section at a time is expanded,
 * with its formats inserted as leaf rows right after it, and lets the user select, reorder and
 * remove entries. A refresh fetches user details when they are needed, then sizes, and then
 * rebuilds the list through getCache, which reads sections from formatsRepository and applies
 * filterByUnit. Expand, collapse, selection and drag all change the shared items list in place and
 * depend on expandedPosition: leaf rows always occupy the positions directly after it. Selection
 * changes are saved with saveSelection and drops with saveOrder, and a change marks the host
 * activity's result RESULT_OK. Commands passed to onEventMainThread add custom formats or apply a
 * new unit filter.
 */
package com.dorderio.app.fragments.create

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.analyticsParams
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.FormatSection
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.network.UserRepository
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.currentUnitFilter
import com.dorderio.app.utilities.hasPrintAccess
import com.dorderio.app.utilities.isBusinessUser
import com.dorderio.app.utilities.isEnterpriseUser
import com.dorderio.app.utilities.isFreeUser
import com.dorderio.app.utilities.isUnitFilterHidden
import com.dorderio.app.utilities.isUnitFilterStrict
import com.dorderio.app.utilities.printEnabled
import com.dorderio.app.utilities.savedFormatOrder
import com.dorderio.app.utilities.showNetworkError
import com.dorderio.app.utilities.showUnitFilter
import com.dorderio.app.utilities.test.myFormats
import com.dorderio.app.utilities.test.resize
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.formatString
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.string
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.launchWithCompletion
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.serialDispatcher
import com.dorderio.core.util.setMarginEnd
import com.dorderio.core.util.setTooltip
import com.dorderio.core.util.toast
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The annotation names RecyclerScreenFragment as the real base class, and the generated
 * Hilt_FormatOrder sits between them to inject the lateinit repositories below.
 */
@AndroidEntryPoint(RecyclerScreenFragment::class)
open class FormatOrder : Hilt_FormatOrder<FormatSection>() {
    companion object {
        /**
         * Type for section rows, and for any row when nothing is expanded.
         */
        const val VIEW_TYPE_ROOT = 1
        /**
         * Type for the format rows shown under the expanded section, meaning positions inside
         * childRange.
         */
        const val VIEW_TYPE_LEAF = 2
    }

    override val screen = Screen.FORMAT_ORDER

    @Inject
    lateinit var formatsRepository: FormatsRepository

    @Inject
    lateinit var sizeRepository: SizeRepository

    @Inject
    lateinit var userRepository: UserRepository

    /**
     * Holds the formats of the CUSTOM_FORMATS section. getCache and the add-custom-format command
     * reload it, and removing a custom leaf shrinks it.
     */
    private var formats: MutableList<LayoutFormat> = mutableListOf()

    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Data position of the one expanded section, or null when none is expanded. Its children are
     * at expandedPosition + 1 through expandedPosition + children.size.
     */
    var expandedPosition: Int? = null
    /**
     * Stays null until the options menu has been created; updateSelectAllCheckbox and
     * onSelectAllChanged do nothing to it before then.
     */
    private var selectAllCheckBox: CheckBox? = null

    override val layoutId: Int get() = R.layout.fragment_list

    private var isNotCreateFlow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is true only when the argument is explicitly false. A missing bundle gives null ==
        // false, and a missing key gives the default true, so both leave it false.
        isNotCreateFlow = arguments?.getBoolean("argCreateFlow", true) == false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        (menu.findItem(R.id.checkbox)?.actionView as? CheckBox)?.let {
            selectAllCheckBox = it
            it.setMarginEnd(dpToPx(8))
            it.setTooltip(android.R.string.selectAll)
            updateSelectAllCheckbox()
        }
    }

    /**
     * Outside the create flow the checkbox menu resource is not supplied.
     */
    override val menuResId: Int get() = if (isNotCreateFlow) -2 else R.menu.checkbox

    override val screenType: ScreenInfo get() = screen

    override fun isExpandable() = true

    /**
     * && binds tighter than ||, so this reads (print enabled and (not free or has print access))
     * or enterprise or business or showUnitFilter, and the whole test is then vetoed by
     * isUnitFilterHidden. For example, a business user with a hidden unit filter gets 0. Callers
     * only test the result for > 0.
     */
    override fun shouldFetchFromNetwork(): Int =
        if ((printEnabled && (!isFreeUser || hasPrintAccess) || isEnterpriseUser || isBusinessUser || showUnitFilter)
            && !isUnitFilterHidden
        ) 1 else 0

    /**
     * Reading childRange can collapse an empty expanded section as a side effect, so this getter
     * may change expandedPosition.
     */
    override fun getItemViewType(position: Int): Int =
        if (expandedPosition == null || position !in childRange) VIEW_TYPE_ROOT else VIEW_TYPE_LEAF

    /**
     * -2 is the unit filter row, and any other unknown type falls through to the leaf layout.
     */
    override fun layoutForViewType(viewType: Int): Int = when (viewType) {
        -2 -> R.layout.item_unit_filter
        VIEW_TYPE_ROOT -> R.layout.item_format_order_root
        else -> R.layout.item_format_order_leaf
    }

    /**
     * A new list makes the old child positions meaningless, so the expansion is cleared before the
     * base class installs it. A null list leaves the expansion alone.
     */
    override fun setItems(items: Collection<FormatSection>?) {
        if (items != null)
            expandedPosition = null

        super.setItems(items)

        if (items != null)
            // The select-all state is recomputed from the new items in a coroutine started after
            // the base class has installed them.
            lifecycleScope.launchSafely { updateSelectAllCheckbox() }
    }

    override fun viewHolder(v: View, viewType: Int): RecyclerScreenFragment<FormatSection>.ItemViewHolder =
        when (viewType) {
            -2 -> UnitFilterViewHolder(v)
            VIEW_TYPE_ROOT -> RootViewHolder(v)
            else -> LeafViewHolder(v)
        }

    /**
     * The expanded root itself is not in childRange (the range starts at +1), so tapping that
     * root, or any other row outside the children, collapses the open section.
     */
    override fun onItemClick(v: View, position: Int) {
        if (expandedPosition != null && position !in childRange)
            collapseSection(expandedPosition!!)
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        // Drag and drop is set up only for this screen value. Subclasses may override screen and
        // then get no touch helper.
        if (screen == Screen.FORMAT_ORDER) {
            itemTouchHelper = ItemTouchHelper(DragAndDrop())
            itemTouchHelper.attachToRecyclerView(recyclerView)
        }

        setMaxRecycledViews(VIEW_TYPE_ROOT)
        setMaxRecycledViews(VIEW_TYPE_LEAF)
    }

    /**
     * Refresh is needed when sizes or categories are missing, or when user details are required
     * but not cached.
     */
    override val isNeedsRefresh: Boolean
        get() = sizeRepository.sizes.isEmpty() || sizeRepository.categories.isEmpty() ||
                (shouldFetchFromNetwork() > 0 && Cache.userDetails == null)

    /**
     * There are two stages: user details are fetched, ignoring any cache, only when the network is
     * required and none are cached. A failure shows the error and ends the refresh without
     * touching sizes.
     */
    override fun refreshFromNetwork() {
        if (shouldFetchFromNetwork() > 0 && Cache.userDetails == null) {
            lifecycleScope.launch {
                val result = userRepository.fetchUserDetails(ignoreCache = true)

                if (result is UserDetailsResponse.Success) {
                    proceedWithRefresh()
                } else {
                    showNetworkError()
                    onRefreshFinished()
                }
            }
        } else {
            proceedWithRefresh()
        }
    }

    /**
     * isNeedsRefresh is evaluated again here, so sizes are fetched only while something is still
     * missing. onRefreshFinished runs on both paths, after the fetch completes in the async case.
     */
    private fun proceedWithRefresh() {
        if (isNeedsRefresh) {
            lifecycleScope.launch {
                val result = sizeRepository.fetchSizes()
                if (result.isSuccess)
                    refreshFromCache()
                else
                    showNetworkError()

                onRefreshFinished()
            }
        } else {
            refreshFromCache()
            onRefreshFinished()
        }
    }

    /**
     * filterByUnit runs with clone false, so the sections returned by the repository have their
     * own format lists reassigned rather than copied.
     */
    override fun getCache(): List<FormatSection> {
        val list = formatsRepository.getFormatSections()
        formats = list.find { it.id == "CUSTOM_FORMATS" }
            ?.formats?.toMutableList() ?: mutableListOf()

        return filterByUnit(list, false)
    }

    /**
     * With ALL_SIZES the input list is returned unchanged. Otherwise a non-custom section is
     * copied (clone) or changed in place, and a LayoutFormat item is kept only if it matches and
     * dropped as null if not. CUSTOM_FORMATS is never dropped, but its formats are still filtered
     * below. Sections whose ids are in MicroApp.CERT.formatIds keep every format.
     */
    fun filterByUnit(items: List<FormatSection>, clone: Boolean = true): List<FormatSection> =
        if (currentUnitFilter != UnitFilter.ALL_SIZES) {
            items.asSequence().mapNotNull { item ->
                // Read first: with clone false, the filter below reassigns the item's own formats
                val unfiltered = item.formats
                // Only for clone true does the caller get new FormatSection objects, so the input
                // sections stay untouched.
                val section = if (item.id != "CUSTOM_FORMATS") {
                    when {
                        clone && item !is LayoutFormat -> FormatSection().apply {
                            icon = item.icon
                            id = item.id
                            name = item.name
                            description = item.description
                            group = item.group

                            formats = item.formats.asSequence().filter { it.matchesUnitFilter }.toList()
                        }
                        item !is LayoutFormat -> item.apply {
                            formats = item.formats.asSequence().filter { it.matchesUnitFilter }.toList()
                        }
                        item.matchesUnitFilter -> item
                        else -> null
                    }
                } else item

                if (item.id in MicroApp.CERT.formatIds)
                    section?.formats = unfiltered
                else {
                    // With clone false, item.formats was already filtered above, so the filter
                    // runs again on the narrowed list. Filtering the same list twice gives the
                    // same result.
                    section?.formats = item.formats.asSequence().filter { it.matchesUnitFilter }.toList()

                    // Restore the unfiltered formats when nothing but pixel formats would remain
                    if (!isUnitFilterStrict && section != null && section.formats.all { it.unit == "px" })
                        section.formats = unfiltered
                }

                section
            }.toList()
        } else
            items

    // An empty expanded section gets collapsed and yields a range that no position falls into
    private val childRange: IntRange
        get() {
            // This requires expandedPosition to be non-null. Callers check it first or are already
            // inside an expanded state.
            val children = items[expandedPosition!!].formats

            if (children.isEmpty()) {
                expandedPosition = null
                notifyDataSetChanged()
                return IntRange(-10, -10)
            }

            // For example, a section expanded at 3 with 4 formats gives 4..7.
            return (expandedPosition!! + 1)..(expandedPosition!! + children.size)
        }

    /**
     * The leaf rows are the same objects as the section's formats, so removeAll drops them from
     * the flat list. The section is assumed to be expanded at position, with its children right
     * after it.
     */
    fun collapseSection(position: Int) {
        val cs = items[position]
        val children = cs.formats

        if (children.isNotEmpty())
            items.removeAll(children)

        // Cleared before the notifications so the rebound root row shows the expand-more icon, and
        // getItemViewType no longer treats the following rows as leaves.
        expandedPosition = null

        notifyItemChanged(position)

        if (children.isNotEmpty())
            notifyItemRangeRemoved(position + 1, children.size)
    }

    /**
     * itemPosition is an adapter-visible position taken while another section may still be open.
     */
    fun expandSection(itemPosition: Int) {
        var position = itemPosition

        if (expandedPosition != null) {
            val children = items[expandedPosition!!].formats
            // Rows after the open section move up once its children are removed. For example, with
            // section 2 open with 3 children, a tap on row 7 targets row 4 after the collapse.
            if (children.isNotEmpty() && position > expandedPosition!!)
                position -= children.size

            collapseSection(expandedPosition!!)
        }
        // The adjusted position can end up past the shortened list, and in that case nothing is
        // expanded.
        if (position >= items.size)
            return

        val cs = items[position]
        val children = cs.formats.toMutableList()

        if (children.isEmpty())
            return

        // Saved ids decide the child order. indexOf gives -1 for ids that were never saved, so
        // those formats sort first, and sortBy keeps their relative order. Only the copy is
        // sorted; the section's own list keeps its order.
        val ids = savedFormatOrder(cs.id)
        if (children.size > 1) {
            children.sortBy { ids.indexOf(it.id) }
        }

        // Children go in directly after the section, which matches the range that childRange and
        // collapseSection assume.
        items.addAll(position + 1, children)
        expandedPosition = position
        notifyItemChanged(position)
        notifyItemRangeInserted(position + 1, children.size)
    }

    /**
     * Holds a section row whose expand button toggles between expandSection and collapseSection.
     */
    private inner class RootViewHolder(v: View) : ViewHolder(v) {
        val expandButton: ImageView by lazy(LazyThreadSafetyMode.NONE) { v.findViewById(R.id.bExpand) }

        init {
            if (isNotCreateFlow) {
                // Outside the create flow the checkbox is hidden, so the button is pinned to the
                // end of the row with an 8dp margin.
                val params = expandButton.layoutParams as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.START_OF)
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                params.marginEnd = dpToPx(8)
            }

            setOnClickListener(expandButton) { position ->
                if (expandedPosition == null || expandedPosition != position)
                    expandSection(position)
                else
                    collapseSection(position)
            }
        }

        override fun bind(position: Int, item: FormatSection) {
            super.bind(position, item)

            // Only custom layout formats get a size label. For example, width 100, height 50 and
            // unit "mm" give "100x50mm". Other items fall back to their id as the myFormats key.
            val text = if (item is LayoutFormat) {
                if (item.isCustom)
                    "${item.width}x${item.height}${item.unit}"
                else
                    null
            } else
                null

            if (screen == Screen.FORMAT_ORDER) {
                if (item.id == "CUSTOM_FORMATS") {
                    myFormats.cell.button.expandCollapse.custom.set(expandButton)
                } else {
                    myFormats.cell.button.expandCollapse.set(expandButton, text ?: item.id)
                }
            }

            expandButton.run {
                // Sections without formats lose the expand button. In the create flow the checkbox
                // follows that visibility, so empty sections cannot be selected.
                visibility = if (item.formats.isEmpty()) View.GONE else View.VISIBLE
                setImageResource(
                    if (expandedPosition == null || expandedPosition != position)
                        R.drawable.ic_expand_more_24dp
                    else
                        R.drawable.ic_expand_less_24dp
                )
            }

            if (!isNotCreateFlow)
                checkBox?.visibility = expandButton.visibility
        }

        /**
         * Unchecking a section whose children are only partly selected turns into selecting all of
         * them. For example, children [on, off] plus an uncheck gives selectAll true, so
         * everything becomes on. Only when every child is already on does unchecking clear them
         * all. With no children the intended state is returned as is.
         */
        override fun adjustSelection(isChecked: Boolean, item: FormatSection) = run {
            val children = item.formats.toMutableList()
            val selected = isChecked || selectAll(item, children)
            children.filter { it.selected != selected }
                .forEach { it.selected = selected }

            val position = dataPosition
            // Visible child rows are rebound only when this section is the expanded one.
            if (expandedPosition != null && position == expandedPosition)
                notifyItemRangeChanged(position + 1, children.size)

            selected
        }
    }

    /**
     * Holds a format row. Custom formats can be removed through its button.
     */
    private inner class LeafViewHolder(v: View) : ViewHolder(v) {
        val removeButton: View? by lazy(LazyThreadSafetyMode.NONE) { v.findViewById(R.id.bRemove) }

        init {
            if (isNotCreateFlow && removeButton != null) {
                val params = removeButton!!.layoutParams as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.START_OF)
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                params.marginEnd = dpToPx(8)
            }

            removeButton?.let { it.setTooltip(R.string.remove) }
            removeButton?.let {
                setOnClickListener(it) { position ->
                    val removed = this@FormatOrder.remove(position)
                    if (removed != null) {
                        formats.remove(removed)
                        lifecycleScope.launch(ioDispatcher) {
                            formatsRepository.removeCustomFormat(removed)
                        }
                    }
                }
            }
        }

        override fun bind(position: Int, item: FormatSection) {
            super.bind(position, item)

            val text = if (item is LayoutFormat) {
                if (item.isCustom)
                    "${item.width}x${item.height}${item.unit}"
                else
                    null
            } else
                null

            if (screen == Screen.FORMAT_ORDER) {
                if (item.id == "CUSTOM_FORMATS") {
                    myFormats.cell.button.remove.custom.set(removeButton)
                } else {
                    myFormats.cell.button.remove.set(removeButton, text ?: item.id)
                }
            }

            // The remove button shows only for custom layout formats.
            removeButton?.visibility = if (item is LayoutFormat && item.isCustom) View.VISIBLE else View.GONE
        }

        /**
         * Keeps the parent in step with its children. onSelectChanged has already written the
         * leaf's new state (its cs is the leaf object here), so none { it.selected } sees it.
         * Unchecking the last selected child clears the parent, and checking any child selects the
         * parent. The leaf's own state is never overridden.
         */
        override fun adjustSelection(isChecked: Boolean, item: FormatSection): Boolean {
            val position = expandedPosition ?: return isChecked
            val cs = items[position]

            if (!isChecked) {
                if (cs.formats.isNotEmpty() && cs.formats.none { it.selected }) {
                    cs.selected = false
                    notifyItemChanged(expandedPosition!!)
                }
            } else if (!cs.selected) {
                cs.selected = true
                notifyItemChanged(expandedPosition!!)
            }

            return isChecked
        }
    }

    /**
     * Shared row logic: the name, the selection checkbox that feeds adjustSelection, and the drag
     * handle.
     */
    abstract inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val nameView: TextView by lazy(LazyThreadSafetyMode.NONE) { v.findViewById(R.id.tvName) }
        val checkBox: CompoundButton? by lazy(LazyThreadSafetyMode.NONE) { v.findViewById(R.id.cbActive) }

        init {
            if (isNotCreateFlow) {
                // Without the create flow, selection is disabled entirely: the checkbox gets no
                // listener.
                checkBox?.visibility = View.GONE
            } else {
                checkBox?.let { it.setTooltip(R.string.select) }
                checkBox?.setOnCheckedChangeListener(::onSelectChanged)
            }

            // Rows without a drag handle view simply get no touch listener.
            v.findViewById<View>(R.id.ivDragHandle)?.setOnTouchListener(::onTouch)
        }

        override fun bind(position: Int, item: FormatSection) {
            val id = item.id
            val text = if (item is LayoutFormat) {
                if (item.isCustom)
                    "${item.width}x${item.height}${item.unit}"
                else
                    null
            } else
                null

            if (screen != Screen.FORMAT_ORDER) {
                resize.button.set(itemView, text ?: id)
            } else if (item.id == "CUSTOM_FORMATS") {
                myFormats.cell.custom.set(itemView)
                myFormats.cell.checkBox.custom.set(checkBox)
            } else {
                myFormats.cell.set(itemView, text ?: id)
                myFormats.cell.checkBox.set(checkBox, text ?: id)
            }

            // Sections show their name. Formats show their size text, combined with the name
            // through the resource string when a name exists.
            nameView.text = if (item !is LayoutFormat) {
                item.name
            } else if (item.name.isEmpty()) {
                item.sizeText
            } else {
                formatString(R.string.s1_s2_in_brackets, item.name, item.sizeText)
            }

            checkBox?.isChecked = item.selected
        }

        protected fun onSelectChanged(button: CompoundButton?, isChecked: Boolean) {
            // Changes made while the button is not shown on screen are ignored. bind sets
            // isChecked too, and that goes through this listener as well.
            if (button == null || !button.isShown)
                return

            val position = currentPosition ?: return

            val cs = items[position] ?: return
            val wasSelected = cs.selected
            // Written before adjustSelection so that the subclass logic sees the new state on this
            // item.
            cs.selected = isChecked
            val selected = adjustSelection(isChecked, cs)

            // When adjustSelection overrides the intent, both the item and the checkbox are
            // corrected. Setting isChecked calls this listener again with the corrected value.
            if (isChecked != selected) {
                if (cs.selected != selected)
                    cs.selected = selected
                button.isChecked = selected
            }

            // Analytics is logged only when the effective state changed, and never for custom
            // formats or the custom section.
            if (wasSelected != selected) {
                if (if (cs is LayoutFormat) !cs.isCustom else cs.id != "CUSTOM_FORMATS") {
                    Analytics.logEvent(
                        if (selected) "Enabled format" else "Disabled format",
                        analyticsParams("id", cs.id)
                    )
                }
            }

            // Any selection change is kept and reported to the calling activity as a result.
            formatsRepository.saveSelection(items)
            activity?.setResult(Activity.RESULT_OK)
        }

        /**
         * @param isChecked the intended state of the selection of cs
         * @return the adjusted state given the intended state of the selection of cs and its children
         */
        abstract fun adjustSelection(isChecked: Boolean, item: FormatSection): Boolean

        /**
         * The touch is always consumed, so the handle never passes events on to the row.
         */
        private fun onTouch(v: View, e: MotionEvent): Boolean {
            onDragTouch(v, e)

            return true
        }

        /**
         * Drag starts on touch down rather than after a long press, after the click and long-click
         * handling have run.
         */
        private fun onDragTouch(v: View, e: MotionEvent) {
            if (e.action == MotionEvent.ACTION_DOWN) {
                v.performClick()
                onLongClick(v)
                itemTouchHelper.startDrag(this)
            }
        }
    }

    /**
     * Holds the row that shows the current unit filter and opens the picker dialog when tapped.
     */
    private inner class UnitFilterViewHolder(v: View) : BaseViewHolder(v) {
        val valueView: TextView by lazy(LazyThreadSafetyMode.NONE) { v.findViewById(R.id.tvValue) }

        init {
            v.findViewById<TextView>(R.id.tvLabel).text = formatString(R.string.s1_s2_in_brackets,
                string(R.string.paper_size),
                string(R.string.measurement_unit))

            v.setOnClickListener(::onUnitFilterClick)
        }

        private fun onUnitFilterClick(v: View) {
            toolbarActivity?.openDialog(DialogScreen.UNIT_FILTER_PICKER)
        }

        override fun onBind(position: Int) {
            valueView.text = currentUnitFilter.title
        }
    }

    /**
     * Only vertical drags are allowed, and no swipes. The data list is not changed during the
     * gesture; the whole move is applied once in clearView.
     */
    private inner class DragAndDrop : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
    ) {
        private var fromPosition = -1
        private var toPosition = -1
        private var isRootDrag = false

        /**
         * Holders that are not draggable get no drag directions, so they cannot be picked up.
         */
        override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
            if ((viewHolder as? RecyclerViewHolder<*>)?.isDraggable == true) super.getDragDirs(
                recyclerView,
                viewHolder
            ) else 0

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val sourcePosition = viewHolder.adapterPosition
            val targetPosition = target.adapterPosition

            // The first onMove of a gesture records where it started and whether a section or a
            // format is being dragged. clearView resets fromPosition to -1 for the next gesture.
            if (fromPosition < 0) {
                fromPosition = sourcePosition
                isRootDrag = viewHolder.itemViewType == VIEW_TYPE_ROOT
            }

            // A format may only move between the positions of its own expanded section's children.
            // Any target outside that range refuses the move.
            if (!isRootDrag) {
                if (expandedPosition == null)
                    return false

                val range = childRange
                if (getDataPosition(targetPosition) !in range)
                    return false
            }

            // Only the latest target is kept. For example, dragging 2 past 3 to 4 ends with
            // fromPosition 2 and toPosition 4.
            toPosition = targetPosition
            notifyItemMoved(sourcePosition, targetPosition)

            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)

            if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG)
                viewHolder.itemView.animate().setDuration(100).scaleX(1.1f).scaleY(1.1f)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            var e: Throwable? = null

            try {
                super.clearView(recyclerView, viewHolder)

                // Adapter positions are converted to data positions, and negative results skip the
                // commit.
                val pos0 = getDataPosition(fromPosition)
                val pos1 = getDataPosition(toPosition)

                if (pos0 != pos1 && pos0 > -1 && pos1 > -1) {
                    // A section drag saves the dragged section. A format drag saves the expanded
                    // section that holds it.
                    val position = if (isRootDrag) pos0 else expandedPosition
                    if (position != null) {
                        val section = items[position]
                        Analytics.logAction("Drag and drop formats")
                        // A single remove-and-insert reproduces the chain of adjacent visual moves
                        // made during the drag.
                        items.add(pos1, items.removeAt(pos0))
                        // Saving is asynchronous. A failure shows an error toast, and success
                        // marks the activity result.
                        lifecycleScope.launchWithCompletion(serialDispatcher, {
                            formatsRepository.saveOrder(section, position, pos0, pos1, isRootDrag)
                        }, onCompletion = { error ->
                            if (error != null)
                                toast(R.string.error)
                            else
                                activity?.setResult(Activity.RESULT_OK)
                        })
                    }
                }
            } catch (t: Throwable) {
                // Cancellation is rethrown. Any other error is logged and shown as a toast after
                // the cleanup.
                if (t is CancellationException) throw t
                e = t
                logThrowable(Log.ERROR, t)
            }

            if (e != null)
                toast(R.string.error)
            // The positions are reset so the next gesture starts fresh, and the 1.1 scale from
            // onSelectedChanged is undone.
            fromPosition = -1
            toPosition = -1
            viewHolder.itemView.animate().setDuration(100).scaleX(1f).scaleY(1f)
        }
    }

    /**
     * True when there is at least one unselected format. A null or empty list gives false.
     */
    private fun selectAll(
        item: FormatSection?,
        formats: List<LayoutFormat>? = item?.formats?.toMutableList()
    ): Boolean = formats != null && formats.any { !it.selected }

    private fun onSelectAllChanged(checkBox: CompoundButton?, isChecked: Boolean) {
        if (checkBox == null || !checkBox.isShown)
            return

        // Unchecking clears everything only when every row is selected with all its formats
        // selected. Otherwise it becomes select-all and the checkbox is re-checked.
        val selectAll = isChecked || items.any {
            !(it.selected && !selectAll(it))
        }

        if (!isChecked && selectAll)
            checkBox.isChecked = true

        // The flat list contains both sections and any expanded leaf rows, and each of them gets
        // the same state as its formats.
        items.forEach {
            if (it.selected != selectAll)
                it.selected = selectAll

            it.formats.filter { format -> format.selected != selectAll }.forEach { format ->
                format.selected = selectAll
            }
        }

        Analytics.logEvent(if (selectAll) "Enabled format" else "Disabled format", analyticsParams("id", "ALL"))

        notifyDataSetChanged()

        formatsRepository.saveSelection(items)
        activity?.setResult(Activity.RESULT_OK)
    }

    private fun updateSelectAllCheckbox() {
        // The listener is removed while the state is set, so the programmatic change does not run
        // the select-all logic.
        selectAllCheckBox?.setOnCheckedChangeListener(null)
        // Checked when any row, or any format under a row, is selected.
        selectAllCheckBox?.isChecked = items.any {
            it.selected || it.formats.run { isNotEmpty() && any { format -> format.selected } }
        }
        selectAllCheckBox?.setOnCheckedChangeListener(::onSelectAllChanged)
    }

    /**
     * Handles two commands. An add is applied only when event.number equals the host activity's
     * hash code.
     */
    fun onEventMainThread(event: CommandEvent) {
        when (event.command) {
            "cmdAddCustomFormat" -> {
                val host = hostActivity
                if (host != null && event.number == host.hashCode()) {
                    lifecycleScope.launchSafely {
                        // The custom section is read off the main thread. If it is missing, the
                        // whole list is rebuilt from the cache.
                        val customFormatsCategory = withContext(ioDispatcher) {
                            formatsRepository.getFormatSections().find { it.id == "CUSTOM_FORMATS" }
                        }

                        if (customFormatsCategory != null)
                            formats = customFormatsCategory.formats.toMutableList()

                        if (customFormatsCategory == null) {
                            refreshFromCache()
                        } else if (event.flag == true) {
                            // Any open section is collapsed before inserting at 0. The insert
                            // shifts every position by one, which would leave expandedPosition
                            // pointing at the wrong row.
                            expandedPosition?.let { collapseSection(it) }
                            add(0, customFormatsCategory)
                            scrollToPosition(0)
                            expandSection(0)
                        } else {
                            val p = expandedPosition

                            // A lone new format is inserted as the first visible child, and only
                            // while the custom section is the expanded one.
                            if (p != null && items[p].id == "CUSTOM_FORMATS") {
                                add(p + 1, event.obj as LayoutFormat)
                            }
                        }

                        activity?.setResult(Activity.RESULT_OK)
                    }
                }
            }
            "cmdUnitFilterSelected" -> {
                // The new filter is stored, and refreshFromCache then rebuilds the list through
                // getCache and filterByUnit.
                Cache.unitFilter = event.obj as UnitFilter

                refreshFromCache()

                activity?.setResult(Activity.RESULT_OK)
            }
        }
    }
}
