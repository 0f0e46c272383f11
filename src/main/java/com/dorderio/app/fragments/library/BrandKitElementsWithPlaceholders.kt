package com.dorderio.app.fragments.library

import android.os.Bundle
import android.widget.LinearLayout
import android.view.inputmethod.EditorInfo
import android.view.ViewGroup
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.fragments.fetchApiList
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitFolder
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isReadOnlyUser
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.toastError
import com.dorderio.app.utilities.unregisterFromEvents
import com.dorderio.core.base.recycler.EmptyItem
import com.dorderio.core.base.recycler.RecyclerAdapter
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.iToastRes
import com.dorderio.core.util.showTextInputDialog
import com.dorderio.app.fragments.ColorEditor
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.BrandKitPaletteColor
import com.dorderio.core.activity.ToolbarActivity
import androidx.core.os.bundleOf
import com.dorderio.app.model.cachedPalettes
import com.dorderio.app.utilities.jsonRequestBody
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.core.base.dp
import com.dorderio.core.util.setInputEnabled
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import popup.ActionPopupMenu

/**
 * A brand kit list of one asset type ([assetType]) in one folder: read from the library of
 * [brandKitContext] and kept per folder in a cache, with placeholder rows while it loads and header
 * rows above the items (the add row, the folder row). In the brand kit itself ([isKit]) the user
 * adds, edits, renames and removes items; elsewhere a tap picks the item.
 */
abstract class BrandKitElementsWithPlaceholders<T : BrandKitAsset> : RecyclerScreenFragment<T>() {

    /** The library the list belongs to, from "argBrandKitContext" (an ordinal). */
    var brandKitContext: BrandKitContext = BrandKitContext.current()
        private set

    /** The folder shown; null for the root. */
    var selectedFolder: BrandKitFolder? = null

    /** Whether the list only shows its items, from "argReadOnly". */
    var readOnly = false
        private set

    /** Whether a tap picks the item (for the editor) rather than opening it, from "argSelectable". */
    var selectable = false
        private set

    /** Whether the search field is open; [searchText] narrows the list while it is. */
    var isSearching = false
    var searchText = ""

    /** Whether the list is the brand kit itself rather than a picker of its items. */
    val isKit: Boolean
        get() = brandKitContext.isBrandKit()

    /** The asset type that the list holds. */
    abstract val assetType: BrandKitAssetType

    /** The items cached for [folderId]; null when none are. */
    abstract fun getCachedItems(folderId: Long): List<T>?

    /** Caches [value] as the items of [folderId]. */
    abstract fun putItemsInCache(folderId: Long, value: List<T>?)

    abstract fun copyItem(item: T): T

    /** A new item of [type]. */
    abstract fun createItem(type: String): T

    abstract fun parseItem(joItem: JSONObject): T

    /** Adds an item of [elementType]; [type] is [BrandKitAssetType.ADD] or [BrandKitAssetType.ADD_EXTRA]. */
    abstract fun onAddElement(type: String, elementType: BrandKitAssetType)

    /** The view type of the empty row. */
    open val emptyViewType: Int
        get() = -4

    /** The layout of the empty row. */
    open val emptyLayout: Int
        get() = R.layout.item_empty

    /** Whether the items show; while they do not, placeholders stand in their place. */
    open val isContentVisible: Boolean
        get() = true

    /** How many placeholder rows show while the list loads. */
    open val placeholderCount: Int
        get() = 6

    /** Whether the add row shows. */
    open val canAddItems: Boolean
        get() = isKit && !readOnly && canEditKit()

    /** How many rows stand above the items: the add row, where there is one, and the folder row. */
    open val itemCount: Int
        get() = (if (canAddItems) 1 else 0) + 1

    /** The view type of the row above the items at [position]: the add row first, then the folder row. */
    open fun getSpanSize(position: Int): Int =
        if (position == 0 && canAddItems) ADD_VIEW_TYPE else FOLDER_VIEW_TYPE

    private val folderId: Long
        get() = selectedFolder?.id ?: 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            val index = args.getInt("argBrandKitContext", -1)
            if (index in BrandKitContext.entries.indices) brandKitContext = BrandKitContext.entries[index]
            readOnly = args.getBoolean("argReadOnly")
            selectable = args.getBoolean("argSelectable", brandKitContext.isSelecting)
        }
        registerForEvents(this)
    }

    override fun onDestroy() {
        unregisterFromEvents(this)
        super.onDestroy()
    }

    // region Rows

    override fun headerCount() = itemCount

    override fun footerCount() = if (!isContentVisible || loading && items.isEmpty()) placeholderCount else 0

    override fun emptyViewType() = emptyViewType

    override fun emptyLayoutId() = emptyLayout

    override fun isFullSpan(position: Int) = position < headerCount()

    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = object : RecyclerAdapter<T>(this) {
        private val shownItems get() = if (isContentVisible) items.size else 0

        override fun getItemCount() =
            if (items.isEmpty() && emptyShown && footerCount() == 0) 1 else headerCount() + shownItems + footerCount()

        override fun getItemViewType(position: Int) = when {
            items.isEmpty() && emptyShown && footerCount() == 0 -> emptyViewType()
            position < headerCount() -> getSpanSize(position)
            position >= headerCount() + shownItems -> PLACEHOLDER_VIEW_TYPE
            else -> 0
        }
    }

    override fun getItemLayout(viewType: Int): Int = when (viewType) {
        ADD_VIEW_TYPE -> R.layout.item_brand_kit_add
        FOLDER_VIEW_TYPE -> R.layout.item_brand_kit_current_folder
        else -> R.layout.item_brand_kit_placeholder
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = when (viewType) {
        ADD_VIEW_TYPE -> AddViewHolder(v)
        FOLDER_VIEW_TYPE -> FolderViewHolder(v)
        else -> createItemViewHolder(v, viewType)
    }

    override fun createEmptyViewHolder(v: View, viewType: Int): BaseViewHolder = createItemViewHolder(v, viewType)

    /** The rows that hold no item: the empty row and the placeholders. */
    open fun createItemViewHolder(v: View, viewType: Int): BaseViewHolder =
        if (viewType == emptyViewType) EmptyRowViewHolder(v) else PlaceholderViewHolder(v)

    /** A row that holds no item; [bind] shows it at its adapter position. */
    abstract inner class BaseViewHolder(v: View) : RecyclerScreenFragment<T>.BaseViewHolder(v) {
        override fun onBind(position: Int) = bind(position)

        open fun bind(position: Int) {}
    }

    /** An item: its name, where the layout shows one, and its menu on a long press in the kit. */
    open inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val nameView: TextView? = v.findViewById(R.id.tvName)

        init {
            v.setOnLongClickListener {
                val position = itemPosition(bindingAdapterPosition)
                if (isKit && !readOnly && position in items.indices) showItemMenu(it, position)
                true
            }
        }

        override fun bind(position: Int, item: T) {
            nameView?.text = item.name
        }
    }

    private inner class EmptyRowViewHolder(v: View) : BaseViewHolder(v), EmptyItem {
        override val emptyTextView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvEmpty)!! }
    }

    private inner class PlaceholderViewHolder(v: View) : BaseViewHolder(v)

    /** The add row: a tap adds an item. */
    private inner class AddViewHolder(v: View) : BaseViewHolder(v) {
        init {
            v.setOnClickListener { onAddClick() }
        }
    }

    /** The folder row: the open folder's name, back to the root, and the add button. */
    private inner class FolderViewHolder(v: View) : BaseViewHolder(v) {
        private val name = v.findViewById<TextView>(R.id.tvName)!!
        private val back = v.findViewById<View>(R.id.bBack)!!
        private val add = v.findViewById<View>(R.id.bAddElement)!!

        init {
            back.setOnClickListener { openFolder(null) }
            add.setOnClickListener { onAddClick() }
        }

        override fun bind(position: Int) {
            val folder = selectedFolder
            name.text = folder?.name ?: assetType.getLabel()
            back.visibility = if (folder != null) View.VISIBLE else View.GONE
            add.visibility = if (canAddItems) View.VISIBLE else View.GONE
        }
    }

    // endregion

    // region Items

    override fun cachedItems(): List<T>? = getCachedItems(folderId)?.let(::matchingSearch)

    override fun fetchItems(offset: Int): List<T>? {
        if (offset != 0) return emptyList()
        val path = assetType.endpoint(getIds = LongArray(0))
        val folder = folderId
        val list = fetchApiList(context, path + (if ('?' in path) '&' else '?') + "folder_id=$folder")
            ?.mapNotNull { runCatching { parseItem(it) }.getOrNull() } ?: return null
        putItemsInCache(folder, list)
        return matchingSearch(list)
    }

    /** The items of [list] that [searchText] matches, while searching. */
    private fun matchingSearch(list: List<T>): List<T> =
        if (!isSearching || searchText.isEmpty()) list
        else list.filter { it.name.contains(searchText, true) || it.toJSONObject().toString().contains(searchText, true) }

    /** Shows the items of [folder]; null for the root. */
    fun openFolder(folder: BrandKitFolder?) {
        selectedFolder = folder
        recreateList(false, true)
        updateItems(cachedItems())
        refreshFromNetwork()
    }

    /** Whether the user may change the kit; with [showMessage], tells him when he may not. */
    fun canEditKit(showMessage: Boolean = false): Boolean {
        val allowed = !isReadOnlyUser() && !brandKitContext.isReadOnly() &&
            (!brandKitContext.isShared() || hasPermission("assets_manage"))
        if (!allowed && showMessage) iToastRes(activity, R.string.you_do_not_have_permission_to_change_the_brand_kit)
        return allowed
    }

    /** Asks to add an item, when the user may. */
    fun onAddClick() {
        if (canEditKit(true)) onAddElement(BrandKitAssetType.ADD, assetType)
    }

    /** Hands [item] to whoever picks from the list ("cmdBrandKitElementSelected"). */
    open fun onItemSelected(item: T) {
        CommandEvent("cmdBrandKitElementSelected", number = brandKitContext.ordinal, element = item, elementType = assetType).post()
    }

    override fun onItemClick(v: View, position: Int) = onItemSelected(items[position])

    /** Adds [item], set up by [init], to the kit: the library stores it and the list shows it first. */
    fun add(item: T, init: T.() -> Unit) {
        item.init()
        val body = item.toJSONObject().put("folder_id", folderId)
        val folder = folderId
        FirestarterK(lifecycleScope, assetType.endpoint(getIds = LongArray(0)), body.toRequestBody(), brandKitContext.baseUrl) { response ->
            val result: JSONObject? = response.result
            if (result == null) {
                context?.toastError()
                return@FirestarterK
            }
            val added = parseItem(result.optJSONObject("data") ?: result)
            if (folder == folderId) {
                add(0, added)
                updateEmptyView()
            }
            getCachedItems(folder)?.let { putItemsInCache(folder, listOf(added) + it) }
        }
    }

    /** Changes [item] by [change], stores the change in the library and redraws it. */
    fun update(item: T, change: T.() -> Unit) {
        val changed = copyItem(item).apply(change)
        FirestarterK(lifecycleScope, itemPath(item), changed.toJSONObject().toRequestBody(), brandKitContext.baseUrl, methodType = MethodType.PUT) { response ->
            if (response.result == null) {
                context?.toastError()
                return@FirestarterK
            }
            val position = items.indexOf(item)
            if (position != -1) set(position, changed)
            getCachedItems(folderId)?.let { cached -> putItemsInCache(folderId, cached.map { if (it == item) changed else it }) }
        }
    }

    /** Removes [item] from the library and the list. */
    fun removeElement(item: T) {
        FirestarterK(lifecycleScope, itemPath(item), null, brandKitContext.baseUrl, methodType = MethodType.DELETE) { response ->
            if (!response.isSuccess) {
                context?.toastError()
                return@FirestarterK
            }
            remove(item)
            updateEmptyView()
            getCachedItems(folderId)?.let { putItemsInCache(folderId, it - item) }
        }
    }

    /** Asks for a new name of [item], at [position]. */
    fun editName(item: T, position: Int) {
        showTextInputDialog(if (item.name.isEmpty()) R.string.add_name else R.string.edit_name, R.string.name, item.name) { newName ->
            if (newName != item.name) update(item) { name = newName }
            null
        }
    }

    private fun itemPath(item: T): String {
        val path = assetType.endpoint(getIds = LongArray(0))
        return path.substringBefore('?') + "/${item.id}"
    }

    /** The menu of the item at [position]: rename and remove. */
    open fun showItemMenu(v: View, position: Int) {
        val item = items[position]
        val activity = activity ?: return
        ActionPopupMenu(activity, v, Gravity.BOTTOM or Gravity.END).apply {
            setTitles(
                R.id.edit_name to (if (item.name.isEmpty()) R.string.add_name else R.string.edit_name),
                R.id.delete to R.string.remove
            )
            inflate(R.menu.brand_kit_text)
            menu.removeItem(R.id.edit)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.delete -> removeElement(item)
                    R.id.edit_name -> editName(item, position)
                }
                true
            }
        }.show()
    }

    /** Reloads the list when the library's items of its type changed ("cmdBrandKitItemsUpdated"). */
    open fun onEventMainThread(event: CommandEvent) {
        when (event.command) {
            "cmdBrandKitItemsUpdated" -> if (event.element == assetType) refreshFromNetwork()
            // The colour editor's answer for the palette colour tapped last.
            "cmdColorValueEdited" -> recolouring?.let { (colour, holder) ->
                recolouring = null
                lifecycleScope.launch { BrandKitPalettesUpdate(colour, event.number, holder, this@BrandKitElementsWithPlaceholders)() }
            }
        }
    }

    // endregion

    // region Palettes

    /** The back-end calls of the kit. */
    val repository: BrandKitRepository get() = BrandKitRepository

    /** The palette colour whose new value the colour editor is asked for, in its row. */
    private var recolouring: Pair<BrandKitPaletteColor, PalettesViewHolder>? = null

    /** Tells the user that the kit could not be read or changed. */
    fun showError() {
        context?.toastError()
    }

    /**
     * The row of the kit's colour palettes, read from the library: each palette's name, edited in
     * place, and its colours. A long press on a palette's name deletes the palette; a tap on one of
     * its colours changes it in the colour editor, a long press removes it.
     */
    inner class PalettesViewHolder(v: View) : BaseViewHolder(v) {
        /** Where the library keeps the colours. */
        val endpoint: String get() = BrandKitAssetType.COLOR.url(brandKit.isCompany)

        /** Where the library keeps the colours of the palettes. */
        val paletteUrl: String get() = endpoint

        private val progress = v.findViewById<View>(R.id.progress)!!
        private val palettes = v.findViewById<LinearLayout>(R.id.llPalettes)!!

        fun showProgress(show: Boolean) {
            progress.visibility = if (show) View.VISIBLE else View.GONE
        }

        /** Reads the palettes again and shows them. */
        fun refresh() {
            showProgress(true)
            lifecycleScope.launch { refreshPalettes(this@PalettesViewHolder) }
        }

        /** Shows the cached palettes. */
        fun update(@Suppress("UNUSED_PARAMETER") changed: Boolean) {
            palettes.removeAllViews()
            brandKit.cachedPalettes?.forEach { palettes.addView(paletteView(it)) }
        }

        fun onPalettesChanged() {
            showProgress(false)
            update(true)
        }

        /** Reads the kit's colours and palettes, marking which were read, or [error]; then shows them. */
        suspend fun loadColorsAndPalettes(
            colorsLoaded: Ref.BooleanRef,
            palettesLoaded: Ref.BooleanRef,
            error: Ref.BooleanRef,
            placeholders: BrandKitElementsWithPlaceholders<*>
        ) {
            colorsLoaded.element = placeholders.repository.fetchAssets(brandKit, BrandKitAssetType.COLOR, activity).isSuccessful
            palettesLoaded.element = placeholders.fetchPalettesResponse().isSuccessful
            error.element = !colorsLoaded.element || !palettesLoaded.element
            showProgress(false)
            if (error.element) placeholders.showError() else update(true)
        }

        /** The first time, the kit's colours and palettes are read; then the cached palettes show. */
        override fun bind(position: Int) {
            if (brandKit.cachedPalettes != null) update(false)
            else {
                showProgress(true)
                lifecycleScope.launch {
                    BrandKitPalettesUpdateReload(Ref.BooleanRef(), Ref.BooleanRef(), Ref.BooleanRef(), this@PalettesViewHolder,
                        this@BrandKitElementsWithPlaceholders)()
                }
            }
        }

        private fun paletteView(palette: BrandKitPalette): View {
            val context = itemView.context
            val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
            val name = EditTextWithOnBack(context).apply {
                setText(palette.name)
                isSingleLine = true
                imeOptions = EditorInfo.IME_ACTION_DONE
                setOnEditorActionListener { _, _, _ ->
                    val newName = text.toString()
                    if (newName != palette.name) {
                        setInputEnabled(false)
                        showProgress(true)
                        val params = jsonRequestBody(JSONObject().put("name", newName))!!
                        lifecycleScope.launch {
                            BrandKitPalettesSetupSave(this@BrandKitElementsWithPlaceholders, BrandKitAssetType.PALETTE.url(brandKit.isCompany),
                                palette, params, brandKit, newName, this@PalettesViewHolder, this@apply)()
                        }
                    }
                    true
                }
                setOnLongClickListener {
                    showProgress(true)
                    lifecycleScope.launch {
                        BrandKitPalettesSetupDelete(this@BrandKitElementsWithPlaceholders, BrandKitAssetType.PALETTE.url(brandKit.isCompany),
                            palette, brandKit, this@PalettesViewHolder)()
                    }
                    true
                }
            }
            row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            val size = dp(28)
            palette.colors.forEach { color ->
                row.addView(View(context).apply {
                    val shown = runCatching { Color.parseColor(color.colorCode) }.getOrNull()
                    shown?.let(::setBackgroundColor)
                    setOnClickListener {
                        recolouring = color to this@PalettesViewHolder
                        (activity as? ToolbarActivity)?.showDialog(ColorEditor().apply { arguments = bundleOf("item" to (shown ?: Color.BLACK)) })
                    }
                    setOnLongClickListener {
                        lifecycleScope.launch { removePaletteColor(this@PalettesViewHolder, color, palette) }
                        true
                    }
                }, LinearLayout.LayoutParams(size, size).apply { marginStart = dp(4) })
            }
            return row
        }
    }

    // endregion

    companion object {
        /** The add row's view type. */
        const val ADD_VIEW_TYPE = 25

        /** The folder row's view type. */
        const val FOLDER_VIEW_TYPE = -2

        /** The view type of the placeholder rows. */
        const val PLACEHOLDER_VIEW_TYPE = -3
    }
}

/** The library that the list shows, under the name that the palette calls use. */
val BrandKitElementsWithPlaceholders<*>.brandKit: BrandKitContext get() = brandKitContext
