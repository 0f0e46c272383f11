package com.dorderio.app.fragments.editor

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.ApiUrls
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.PaginatedRecyclerScreenFragment
import com.dorderio.app.fragments.create.SearchOptions
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.searchPager
import com.dorderio.app.network.ApiResult
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.isLoggedIn
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.unregisterFromEvents
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.recycler.RecyclerAdapter
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.setRefreshing
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.picassoRequest
import com.dorderio.core.util.senderTag
import org.json.JSONArray
import org.json.JSONObject

/**
 * A picker of design elements (stickers, shapes, backgrounds): a grid of the items found online,
 * below optional header rows (the category header), that hands the item picked to the editor.
 */
abstract class ElementPicker : PaginatedRecyclerScreenFragment<Licenseable>() {

    /** The query the items are searched by; empty for the default list. */
    var searchQuery = ""

    /** The category picked in the category header; empty for all. */
    var selectedCategory = ""

    /** The categories that the category header offers, as [onCategoriesFetched] stored them. */
    open val categoryCache: MutableList<String>
        get() = Cache.stickerCategories

    /** How many items a page asks for. */
    open val pageSize: Int
        get() = 50

    /** The app's general back-end calls. */
    val repository: Repository
        get() = Dorderio.repository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerForEvents(this)
    }

    override fun onDestroy() {
        unregisterFromEvents(this)
        super.onDestroy()
    }

    /** Called once the list is set up. */
    open fun onViewCreated(savedInstanceState: Bundle?) {}

    override fun setupView(savedInstanceState: Bundle?) = onViewCreated(savedInstanceState)

    override fun usesPagination() = true

    override fun spanCount() = columnCount() + 2

    /** Header rows and the progress row below a loading page take the whole width. */
    override fun isFullSpan(position: Int) = position < headerCount() || position >= headerCount() + items.size

    // region Rows

    /** The header rows above the items: none here, the category header and others in subclasses. */
    open fun getExtraItemCount(): Int = 0

    override fun headerCount() = getExtraItemCount()

    /** The view type of the header row at adapter [position]. */
    open fun getHeaderViewType(position: Int): Int = CATEGORY_HEADER_VIEW_TYPE

    /** The view type of the item at item [position]: 0 for items the user may pick, 1 for locked ones. */
    override fun getItemViewType(position: Int): Int = if (canSelectItem(items[position])) 0 else 1

    /** The empty row's view type. */
    open fun getEmptyViewType(): Int = -4

    override fun emptyViewType() = getEmptyViewType()

    /** The text the empty row shows; 0 for none. */
    @StringRes
    open fun getEmptyTextId(): Int = R.string.no_results

    override val emptyMessageRes: Int
        get() = getEmptyTextId()

    /** The layout of the rows of [viewType]. */
    open fun getLayoutId(viewType: Int): Int = when {
        viewType >= 0 -> R.layout.item_element
        viewType == CATEGORY_HEADER_VIEW_TYPE -> R.layout.item_element_category_header
        else -> super.layoutId(viewType)
    }

    override fun layoutId(viewType: Int) = getLayoutId(viewType)

    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<Licenseable>> = object : RecyclerAdapter<Licenseable>(this) {
        override fun getItemViewType(position: Int): Int = when {
            items.isEmpty() && emptyShown -> emptyViewType()
            position < headerCount() -> getHeaderViewType(position)
            position >= headerCount() + items.size -> PAGINATION_VIEW_TYPE
            else -> this@ElementPicker.getItemViewType(itemPosition(position))
        }
    }

    override fun createHolder(viewType: Int, v: View): RecyclerViewHolder<Licenseable> = when {
        viewType >= 0 -> ElementViewHolder(v, viewType)
        viewType == PAGINATION_VIEW_TYPE -> super.createHolder(viewType, v)
        viewType < -3 -> onCreateViewHolder(v, viewType)
        else -> createHeaderViewHolder(v, viewType)
    }

    override fun createEmptyViewHolder(v: View, viewType: Int): RecyclerViewHolder<Licenseable> = onCreateViewHolder(v, viewType)

    /** The header row of [viewType]. */
    open fun createHeaderViewHolder(v: View, viewType: Int): RecyclerViewHolder<Licenseable> = CategoryHeaderViewHolder(v)

    /** The rows that hold no item: the empty row. */
    open fun onCreateViewHolder(v: View, viewType: Int): BaseViewHolder = EmptyViewHolder(v)

    /** A row that holds no item; [bindPosition] shows it at its adapter position. */
    abstract inner class BaseViewHolder(v: View) : ItemViewHolder(v, false) {
        init {
            this@ElementPicker.fixOutOfBoundsViewMargin(v)
        }

        override fun bind(position: Int, item: Licenseable) = Unit

        override fun onBind(position: Int) = bindPosition(position)

        open fun bindPosition(position: Int) {}
    }

    /** The row shown while there are no items: the empty text, or the sign-in hint to signed-out users. */
    open inner class EmptyViewHolder(v: View) : BaseViewHolder(v) {
        val emptyTextView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvEmpty)!! }

        override fun bindPosition(position: Int) = bindMessage()

        open fun bindMessage() {
            val textId = getEmptyTextId()
            emptyTextView.text = when {
                !isLoggedIn() -> getSignInText()
                textId != 0 -> getString(textId)
                else -> null
            }
        }

        override fun recycle() {
            emptyTextView.text = null
        }
    }

    /** An item: its picture, with a lock while the user may not pick it. */
    inner class ElementViewHolder(v: View, viewType: Int) : ViewHolder(v, viewType) {
        private val thumb = v.findViewById<ImageView>(R.id.ivThumb)!!
        private val lock = v.findViewById<View>(R.id.ivLock)!!

        override fun bind(position: Int, item: Licenseable) {
            picassoRequest(item.thumbUrl ?: item.url).fit().centerInside().into(thumb)
            lock.visibility = if (viewType == 0) View.GONE else View.VISIBLE
        }
    }

    /** The category header: a drop-down of [categoryCache]; picking one lists the items of that category. */
    inner class CategoryHeaderViewHolder(v: View) : BaseViewHolder(v) {
        private val spinner = v.findViewById<Spinner>(R.id.spCategory)!!

        init {
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val category = if (position == 0) "" else categoryCache.getOrNull(position - 1) ?: ""
                    if (category != selectedCategory) {
                        selectedCategory = category
                        resetAndShowProgress()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        override fun bindPosition(position: Int) {
            val categories = listOf(getString(R.string.all)) + categoryCache
            spinner.adapter = ArrayAdapter(spinner.context, android.R.layout.simple_spinner_dropdown_item, categories)
            spinner.setSelection(categoryCache.indexOf(selectedCategory) + 1, false)
        }
    }

    // endregion

    // region Items

    /** Whether the list offers categories; then [fetchCategories] loads them with the items. */
    open fun hasCategories(): Boolean = false

    /** Whether the category bar shows above the list. */
    open val filterBarVisible: Boolean
        get() = hasCategories()

    /** Whether the list is searched by [searchQuery]. */
    open fun isSearchable(): Boolean = false

    /** Whether the user may use paid items. */
    open fun isPaidContentAllowed(): Boolean = false

    /** The hint shown to signed-out users in place of the list. */
    abstract fun getSignInText(): String

    /**
     * Whether the user may pick [item] as it is: free items always, paid ones when paid content is
     * allowed, and then only those included in the subscription when [paidButFree] is set.
     */
    fun canSelectItem(item: Licenseable, paidButFree: Boolean = false): Boolean =
        !item.paid || isPaidContentAllowed() && (!paidButFree || item.includedInSubscription)

    /** Loads the categories of the list; the answer goes to [onCategoriesFetched]. */
    abstract fun fetchCategories()

    /** Stores the category names of [response] ("categories": names or objects with a "name") and redraws the header. */
    fun onCategoriesFetched(response: ApiResult<JSONObject>) {
        val result: JSONObject? = response.result
        val jaCategories = result?.optJSONArray("categories") ?: result?.optJSONArray("results") ?: return
        val names = (0 until jaCategories.length()).mapNotNull { i ->
            val value = jaCategories.opt(i)
            (if (value is JSONObject) value.optString("name") else value?.toString())?.takeIf { it.isNotEmpty() }
        }
        categoryCache.clear()
        categoryCache.addAll(names)
        refreshAdapter()
    }

    /** The elements of [jaData], the items of an answer [joResult]; with [isDataWrapped] each stands under "data". */
    abstract fun parseElements(jaData: JSONArray, joResult: JSONObject?, isDataWrapped: Boolean): List<EditorElement>

    /** The items of [values] that are of [type], as list items: licensable items as they are, assets as their elements. */
    fun <A : Any> filterItems(values: Collection<*>, type: Class<A>): List<Licenseable> =
        values.filter { type.isInstance(it) }.mapNotNull { it as? Licenseable }

    /** The items last shown under [cacheKey]. */
    open fun getCachedItems(): List<Licenseable> = Cache.lists[cacheKey]?.let { filterItems(it, Licenseable::class.java) } ?: emptyList()

    override fun cachedItems(): List<Licenseable>? = getCachedItems().takeIf { it.isNotEmpty() }

    override fun setItems(items: Collection<Licenseable>?) {
        if (items != null) lastPageCount = items.size
        super.setItems(items)
        if (items != null) Cache.lists[cacheKey] = this.items.toList()
    }

    override fun addItems(items: Collection<Licenseable>) {
        lastPageCount = items.size
        super.addItems(items)
        Cache.lists[cacheKey] = this.items.toList()
    }

    /** The kind of element that the search server lists here. */
    open val elementType: ElementType
        get() = ElementType.sticker

    /** The search server's page [page] of the elements found by [searchQuery] in [selectedCategory]. */
    open fun searchPath(page: Int): String =
        "api/search/${elementType.name}?query=${Uri.encode(searchQuery)}&category=${Uri.encode(selectedCategory)}&page=$page&per_page=$pageSize"

    /**
     * Loads the categories, where the list has them and none are known yet, and the first page of
     * the elements with [refresh], else the next one, from the search server; a filtered search of
     * the marketplace ([SearchOptions.filters]) loads its items itself.
     */
    override fun fetchItems(refresh: Boolean) {
        if (hasCategories() && categoryCache.isEmpty())
            fetchCategories()

        if ((this as? SearchOptions)?.filters?.isNotEmpty() == true)
            return

        // An answer that comes after the search or category changed is dropped.
        val key = cacheKey
        val pager = searchPager()
        val page = if (refresh) 1 else pager.page + 1

        FirestarterK(lifecycleScope, searchPath(page), ApiUrls.searchHost) { response ->
            if (key != cacheKey)
                return@FirestarterK
            val result: JSONObject? = response.result
            val jaData = result?.optJSONArray("results") ?: result?.optJSONArray("data")
            if (jaData == null) {
                finishUpdate()
                return@FirestarterK
            }
            val elements = parseElements(jaData, result, false)
            pager.page = page
            if (refresh) setItems(elements) else addItems(elements)
        }
    }

    /** How many items the last page brought; a page short of [pageSize] is the last one. */
    private var lastPageCount = 0

    override fun updatePageState() {
        val lastPage = lastPageCount < pageSize
        (this as? SearchOptions)?.hasNextPage = !lastPage
        onPageStateChanged(lastPage)
    }

    /** Shows again the items last loaded for [cacheKey], without loading. */
    override fun reload() {
        Cache.lists[cacheKey]?.let { setItems(filterItems(it, Licenseable::class.java)) }
    }

    /** Stops the current load. */
    fun stop() {
        pauseUpdates(true)
        isPaused = false
        finishUpdate()
    }

    /** Shows the pull-to-refresh spinner and marks the list as loading. */
    fun startRefreshing() {
        loading = true
        setRefreshing(true)
    }

    /** Redraws every row. */
    fun refreshAdapter() = notifyDataSetChanged(false)

    /** Shows the progress view, and [message] in the screen's progress text where it has one. */
    fun showProgress(@StringRes message: Int) {
        setProgressVisibility(View.VISIBLE)
        view?.findViewById<TextView>(R.id.tvProgress)?.setText(message)
    }

    /** Whether the screen is still added to a living activity. */
    fun isAlive(): Boolean = isAlive

    /** The nearest screen that this one is nested in. */
    fun parentScreenFragment(): ScreenFragment? {
        var parent = parentFragment
        while (parent != null && parent !is ScreenFragment) parent = parent.parentFragment
        return parent as? ScreenFragment
    }

    // endregion

    // region Picking

    override fun onItemClick(v: View, position: Int) = onItemSelected(items[position], v, position)

    /** Hands [item] to the editor, which adds it to the design. */
    open fun onItemSelected(item: Licenseable, v: View, position: Int) {
        saveToDb(item)
        CommandEvent("cmdElementSelected", senderTag, obj = item).send()
    }

    /** Records [item] first among the user's recently used elements, at most [RECENT_LIMIT] of them. */
    fun saveToDb(item: Licenseable) {
        val url = item.url ?: return
        val recent = JSONArray(userPrefs.getString(PREFS_KEY_RECENT, null) ?: "[]")
        val updated = JSONArray().put(JSONObject().put("url", url).put("thumbUrl", item.thumbUrl).put("provider", item.provider))
        for (i in 0 until recent.length()) {
            val entry = recent.optJSONObject(i) ?: continue
            if (entry.optString("url") != url && updated.length() < RECENT_LIMIT) updated.put(entry)
        }
        userPrefs.edit().putString(PREFS_KEY_RECENT, updated.toString()).apply()
    }

    /** Reloads the list when the user signs in or out. */
    open fun onEventMainThread(event: CommandEvent) {
        when (event.command) {
            "cmdLoggedIn", "cmdLoggedOut" -> reload()
        }
    }

    // endregion

    companion object {
        /** The category header's view type. */
        const val CATEGORY_HEADER_VIEW_TYPE = -3

        private const val PREFS_KEY_RECENT = "prefsKeyRecentElements"
        private const val RECENT_LIMIT = 50
    }
}
