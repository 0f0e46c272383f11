package com.dorderio.app.fragments.library

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.fragments.BrandKitListener
import com.dorderio.app.fragments.fetchApiList
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.isLoggedIn
import com.dorderio.app.utilities.isReadOnlyUser
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.toastError
import com.dorderio.app.utilities.unregisterFromEvents
import com.dorderio.core.base.recycler.RecyclerAdapter
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.setRefreshing
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.iToastRes
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * A brand kit list of the items of one folder ([folderId], 0 for the root) of one asset type
 * ([getItemAssetType]): read from the library of [brandKitContext] and cached per folder, under a
 * header row that holds the add buttons. Users who may edit the kit ([canEdit]) add items to it;
 * a tap picks an item.
 */
abstract class BrandKitElements<T : BrandKitAsset> : RecyclerScreenFragment<T>() {

    /** The library the list belongs to, from "argBrandKitContext" (an ordinal). */
    var brandKitContext: BrandKitContext = BrandKitContext.current()
        private set

    /** The folder shown; 0 for the root. */
    var folderId: Long = 0

    /** Whether the user may change the list. */
    var canEdit = false

    /** The text the list is narrowed to; empty for all. */
    var searchQuery = ""

    /** Whether the root's header row is left out, from "argHideRootHeader". */
    var hideRootHeader = false

    /** Whether the list is shown inside another screen rather than as a screen of its own. */
    val isEmbedded: Boolean
        get() = parentFragment is ScreenFragment

    /** The asset type of the list's items. */
    abstract fun getItemAssetType(): BrandKitAssetType

    abstract fun copyItem(item: T): T

    abstract fun parseItem(joItem: JSONObject): T

    /** A new item of the back-end's asset type [type]. */
    abstract fun createItem(type: String): T

    /** The items cached for [folderId]; null when none are. */
    abstract fun getCachedFolderItems(folderId: Long): List<T>?

    /** Caches [value] as the items of [folderId]. */
    abstract fun cacheFolderItems(folderId: Long, value: List<T>?)

    /** Adds an item of [elementType]; [type] is [BrandKitAssetType.ADD] or [BrandKitAssetType.ADD_EXTRA]. */
    abstract fun onAdd(type: String, elementType: BrandKitAssetType)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            val index = args.getInt("argBrandKitContext", -1)
            if (index in BrandKitContext.entries.indices) brandKitContext = BrandKitContext.entries[index]
            hideRootHeader = args.getBoolean("argHideRootHeader")
        }
        canEdit = !isReadOnlyUser() && !brandKitContext.isReadOnly()
        registerForEvents(this)
    }

    override fun onDestroy() {
        unregisterFromEvents(this)
        super.onDestroy()
    }

    override fun setUpViews(savedInstanceState: Bundle?) {
        super.setUpViews(savedInstanceState)
        onViewSetUp(savedInstanceState)
    }

    /** Called once the list is set up: lists that move their items by drag and drop hear the drags here. */
    open fun onViewSetUp(savedInstanceState: Bundle?) {
        (this as? BrandKitListener)?.let { recyclerView.setOnDragListener(it) }
    }

    // region Rows

    open fun isSwipeable() = false

    override fun supportsSwipe() = isSwipeable()

    override fun spanCount() = columnCount()

    override fun headerCount() = 1

    override fun isFullSpan(position: Int) = position < headerCount()

    /** The header rows come first, then the items; an empty list shows only its empty row. */
    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = object : RecyclerAdapter<T>(this) {
        override fun getItemViewType(position: Int) = when {
            items.isEmpty() && emptyShown -> emptyViewType()
            position < headerCount() -> HEADER_VIEW_TYPE
            else -> 0
        }
    }

    /** The layout of the rows of [viewType]. */
    open fun getItemLayoutId(viewType: Int): Int =
        if (viewType == HEADER_VIEW_TYPE) R.layout.item_brand_kit_current_folder else R.layout.item_brand_kit_folder

    override fun getItemLayout(viewType: Int) = getItemLayoutId(viewType)

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> =
        if (viewType == HEADER_VIEW_TYPE) HeaderViewHolder(v, null) else FolderItemViewHolder(v)

    /** The image of the empty row; 0 for none. */
    open fun getEmptyStateImage(): Int = 0

    override fun createEmptyViewHolder(v: View, viewType: Int): BaseViewHolder = EmptyViewHolder(v).also {
        val image = getEmptyStateImage()
        if (image != 0) it.emptyTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, image, 0, 0)
    }

    /** The header row: the list's [title] and the add buttons. */
    open inner class HeaderViewHolder(v: View, private val title: String?) : ItemViewHolder(v, false) {
        private val titleView: TextView? = v.findViewById(R.id.tvTitle)
        private val addFolderButton: View = v.findViewById(R.id.bAddFolder)!!

        init {
            addFolderButton.setOnClickListener { requestAdd() }
        }

        fun getTitleView(): TextView? = titleView

        fun getAddFolderButton(): View = addFolderButton

        override fun bind(position: Int, item: T) = Unit

        override fun onBind(position: Int) {
            titleView?.text = title
            titleView?.visibility = if (title == null) View.GONE else View.VISIBLE
        }
    }

    /** An item: its name; in lists that move items by drag and drop, a long press drags it. */
    inner class FolderItemViewHolder(v: View) : ItemViewHolder(v) {
        private val name = v.findViewById<TextView>(R.id.tvName)!!

        init {
            v.setOnLongClickListener { view ->
                val listener = this@BrandKitElements as? BrandKitListener
                val position = itemPosition(bindingAdapterPosition)
                if (listener == null || !canEdit || position !in items.indices) return@setOnLongClickListener false
                listener.dragView = view
                view.alpha = 0.5f
                view.startDragAndDrop(null, View.DragShadowBuilder(view), items[position], 0)
            }
        }

        override fun bind(position: Int, item: T) {
            name.text = item.name
        }
    }

    // endregion

    // region Items

    /** The folder shown. */
    fun getCurrentFolderId(): Long = folderId

    /** The key of what the list shows: its library, asset type, folder and search. */
    fun getDataKey(): String = "${brandKitContext.name}_${getItemAssetType().name}_${folderId}_$searchQuery"

    /** Whether a change of the data under [dataKey] concerns the list. */
    open fun shouldUpdate(dataKey: String) = dataKey == getDataKey()

    /** Records that the data under [dataKey] was loaded [age] (elapsed realtime) ago. */
    open fun setRefreshAge(dataKey: String, age: Long) {
        refreshTimes[dataKey] = SystemClock.elapsedRealtime() - age
    }

    override fun needsRefresh() = super.needsRefresh() || refreshTimes[getDataKey()] == null

    /** Whether the list loads its items page by page. */
    open fun isPaginated() = false

    override fun loadsMore() = isPaginated()

    /** Whether placeholder rows stand in for the items while they load, in place of the spinner. */
    open fun usesPlaceholders() = false

    override fun showsLoadingProgress() = !usesPlaceholders()

    /** Whether the list can be searched. */
    open fun hasSearch() = true

    /** The items shown while nothing is loaded. */
    open fun getDefaultItems(): List<T> = fixedItems ?: emptyList()

    override fun defaultItems(): List<T> = getDefaultItems()

    override fun cachedItems(): List<T>? = getCachedFolderItems(folderId)?.let(::matchingSearch)

    override fun fetchItems(offset: Int): List<T>? {
        if (offset != 0) return emptyList()
        val key = getDataKey()
        val folder = folderId
        val path = getItemAssetType().endpoint(getIds = LongArray(0))
        val list = fetchApiList(context, path + (if ('?' in path) '&' else '?') + "parent_id=$folder")
            ?.mapNotNull { runCatching { parseItem(it) }.getOrNull() } ?: return null
        cacheFolderItems(folder, list)
        setRefreshAge(key, 0)
        return matchingSearch(list)
    }

    private fun matchingSearch(list: List<T>): List<T> =
        if (searchQuery.isEmpty()) list else list.filter { it.name.contains(searchQuery, true) }

    /** Inserts [items] at [position]. */
    open fun addItems(position: Int, items: Collection<T>) {
        this.items.addAll(position, items)
        notifyItemsInserted(position, items.size)
    }

    /** Puts [item] at [position], redrawing it when [notify] is set; the item it replaced is returned. */
    fun setItem(position: Int, item: T, notify: Boolean): T {
        val previous = items.set(position, item)
        if (notify) notifyItemChanged(position)
        return previous
    }

    /** Redraws every row. */
    fun refreshAdapter() = notifyDataSetChanged(false)

    /** Stops the pull-to-refresh spinner. */
    fun hideRefresh() {
        loading = false
        setRefreshing(false)
    }

    /** Goes back from a folder to the root. */
    fun goBack() {
        folderId = 0
        searchQuery = ""
        refreshAdapter()
        refreshFromNetwork()
    }

    /** Whether the user may use the kit: he is signed in; with [showMessage], tells him when he is not. */
    fun checkAccess(showMessage: Boolean = false): Boolean {
        val signedIn = isLoggedIn()
        if (!signedIn && showMessage) iToastRes(activity, R.string.sign_in_to_use_the_brand_kit)
        return signedIn
    }

    /** Asks to add an item of the list's type. */
    fun requestAdd() = onAdd(BrandKitAssetType.ADD, getItemAssetType())

    /** Adds [item], set up by [init], to the shown folder: the library stores it and the list shows it first. */
    fun addElement(item: T, init: T.() -> Unit) {
        item.init()
        val folder = folderId
        val body = item.toJSONObject().put("parent_id", folder)
        FirestarterK(lifecycleScope, getItemAssetType().endpoint(getIds = LongArray(0)), body.toRequestBody(), brandKitContext.baseUrl) { response ->
            val result: JSONObject? = response.result
            if (result == null) {
                context?.toastError()
                return@FirestarterK
            }
            val newItem = parseItem(result.optJSONObject("data") ?: result)
            if (folder == folderId) {
                add(0, newItem)
                updateEmptyView()
            }
            getCachedFolderItems(folder)?.let { cacheFolderItems(folder, listOf(newItem) + it) }
        }
    }

    /** Hands [item] to whoever picks from the list ("cmdBrandKitElementSelected"). */
    open fun onItemSelected(item: T) {
        CommandEvent("cmdBrandKitElementSelected", number = brandKitContext.ordinal, element = item, elementType = getItemAssetType()).post()
    }

    override fun onItemClick(v: View, position: Int) = onItemSelected(items[position])

    /**
     * Reloads when the library's items of the list's type changed ("cmdBrandKitItemsUpdated"), and
     * moves an item of the list dropped onto a folder into it ("cmdMoveBrandKitElement").
     */
    open fun onEventMainThread(event: CommandEvent) {
        when (event.command) {
            "cmdBrandKitItemsUpdated" -> if (event.element == getItemAssetType() || event.key?.let(::shouldUpdate) == true) refreshFromNetwork()
            "cmdMoveBrandKitElement" -> {
                @Suppress("UNCHECKED_CAST")
                val item = items.firstOrNull { it == event.element } ?: return
                val parent = (event.obj as? BrandKitAsset)?.id ?: 0L
                moveItem(item, parent)
            }
        }
    }

    private fun moveItem(item: T, parentId: Long) {
        val path = getItemAssetType().endpoint(getIds = LongArray(0)).substringBefore('?') + "/${item.id}"
        val body = JSONObject().put("parent_id", parentId)
        val folder = folderId
        FirestarterK(lifecycleScope, path, body.toRequestBody(), brandKitContext.baseUrl, methodType = MethodType.PUT) { response ->
            if (response.result == null) {
                context?.toastError()
                return@FirestarterK
            }
            remove(item)
            updateEmptyView()
            getCachedFolderItems(folder)?.let { cacheFolderItems(folder, it - item) }
            getCachedFolderItems(parentId)?.let { cacheFolderItems(parentId, it + item) }
        }
    }

    // endregion

    companion object {
        /** The header row's view type. */
        const val HEADER_VIEW_TYPE = -2

        /** When the data under each key was last loaded (elapsed realtime). */
        private val refreshTimes: MutableMap<String, Long> = ConcurrentHashMap()
    }
}
