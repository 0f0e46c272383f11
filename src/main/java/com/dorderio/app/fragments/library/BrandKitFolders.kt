/*
 * Shows the brand kit elements of one asset type, inside the current folder of one brand kit
 * context, as a grid headed by a folder navigation row. Arguments give the starting folder id, the
 * folder name and the asset-type ordinal, and setItems keeps only items of that type. Posted
 * command events switch folders, add folders or mark a folder stale. Folder contents are read from
 * and written to a per-context folder cache. The shared folderRefreshes set holds data keys that
 * must reload: a refresh command adds a key, and storing a refresh age removes it.
 */
package com.dorderio.app.fragments.library

import android.os.Bundle
import android.text.InputType
import android.view.DragEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.fragments.BrandKitListener
import com.dorderio.app.model.BrandKitElement
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.brandKitFolderCache
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isBusinessUser
import com.dorderio.app.utilities.isLoggedIn
import com.dorderio.app.utilities.isWhiteLabel
import com.dorderio.app.utilities.usesTextLabel
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.core.base.isWideScreen
import com.dorderio.core.base.localizedString
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.StateSaver
import com.dorderio.core.util.argName
import com.dorderio.core.util.argPosition
import com.dorderio.core.util.capitalized
import com.dorderio.core.util.isViewCreated
import com.dorderio.core.util.showEditTextDialog
import com.dorderio.core.util.toKey
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode
import kotlin.math.max
import org.json.JSONObject

class BrandKitFolders : BrandKitElements<BrandKitElement>(), BrandKitListener {

    override val screen = Screen.BRAND_KIT_FOLDERS

    override var dragView: View? = null
    private var folderName: String? = null
    private lateinit var contentType: BrandKitAssetType

    override fun isSwipeable() = false

    /**
     * One column per 180 units of display width, never fewer than one: a width of 1080 gives 6,
     * and a width of 150 gives 1 rather than 0.
     */
    override fun spanCount() = max(1, displaySize.x / 180)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are read after the restore, so folderId, folderName and contentType always
        // come from the arguments.
        StateSaver.restore(this, arguments, savedInstanceState)

        folderId = arguments?.getLong("argFolderId", 0) ?: 0L
        folderName = argName()
        // The argument position is used as an ordinal of BrandKitAssetType, so a position outside
        // the enum's range throws.
        contentType = BrandKitAssetType.values()[argPosition()]

        // For logos, editing also needs a business or white-label user, or a context that allows
        // logo edits; canEdit is only ever narrowed here, never widened.
        if (contentType == BrandKitAssetType.LOGO)
            canEdit = canEdit && (isBusinessUser() || isWhiteLabel() || brandKitContext.canEditLogos())
    }

    override fun onViewSetUp(savedInstanceState: Bundle?) {
        super.onViewSetUp(savedInstanceState)
        recyclerView.isNestedScrollingEnabled = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        StateSaver.save(this, outState)
    }

    override fun layoutId() = R.layout.fragment_wrap_content_static_list

    override fun setItems(items: Collection<BrandKitElement>?) {
        if (contentType == BrandKitAssetType.LOGO)
            // Every call can only narrow canEdit for logos. A shared context needs the
            // assets_manage permission, and a read-only context blocks editing; once false,
            // canEdit stays false.
            canEdit = canEdit && (!brandKitContext.isShared() || hasPermission("assets_manage")) && !brandKitContext.isReadOnly()

        // Items whose type key maps to another asset type are dropped before the base class sees
        // them; a null list is passed on as null.
        super.setItems(items?.filter { BrandKitAssetType.fromKey(it.type) == contentType })
    }

    /**
     * Only the root level (folder id zero or below) accepts data updates; inside a folder they are
     * ignored.
     */
    override fun shouldUpdate(dataKey: String) = getCurrentFolderId() <= 0 && super.shouldUpdate(dataKey)

    override fun usesPlaceholders() = false

    override fun isPaginated() = false

    /**
     * && binds tighter than ||. The header is dropped at root when hideRootHeader is set, or when
     * hidesHeaderWhenEmpty holds and there is no content; otherwise there is one header row.
     */
    override fun headerCount() = if (hideRootHeader && getCurrentFolderId() <= 0 || hidesHeaderWhenEmpty() && !hasContent()) 0 else 1

    override fun onDrag(view: View?, event: DragEvent?) = super<BrandKitListener>.onDrag(view, event)

    /**
     * Holds only for business users at folder 0, for non-text types, and on a wide screen or when
     * embedded.
     */
    fun hidesHeaderWhenEmpty() = isBusinessUser() && getCurrentFolderId() == 0L && contentType != BrandKitAssetType.TEXT &&
        (activity?.isWideScreen() == true || isEmbedded)

    /**
     * Only image, video, logo and icon are checked against the cache; every other type counts as
     * having content.
     */
    fun hasContent(): Boolean {
        return when (contentType) {
            BrandKitAssetType.IMAGE, BrandKitAssetType.VIDEO, BrandKitAssetType.LOGO, BrandKitAssetType.ICON -> {
                hasContentOfType(contentType)
            }
            else -> true
        }
    }

    fun hasContentOfType(type: BrandKitAssetType): Boolean {
        // An uncached folder, or a type other than contentType, reports true, so the header is not
        // hidden before the data is known. The type key comparison is case-sensitive.
        return if (contentType == type && brandKitContext.isFolderCached(type, getCurrentFolderId())) {
            val elements = brandKitFolderCache(brandKitContext)[getCurrentFolderId()]

            if (elements != null) {
                elements.any { it.type.equals(contentType.toKey(), false) }
            } else {
                false
            }
        } else {
            true
        }
    }

    override fun onEventMainThread(event: CommandEvent) {
        // A logo items-updated event rebinds the list when editing is not allowed. That command
        // also falls through to the else branch below and reaches super.
        if (event.command == "cmdBrandKitItemsUpdated" && contentType == BrandKitAssetType.LOGO &&
            event.element == contentType && !canEdit
        )
            refreshAdapter()

        when (event.command) {
            "cmdShowBrandKitFolders" -> {
                // An event matches when its element equals this asset type and its number is this
                // context's ordinal; a number outside BrandKitContext's range throws.
                if (event.element == contentType && brandKitContext == BrandKitContext.values()[event.number]) {
                    // The data key is captured before the folder changes, so the comparison below
                    // can detect a switch.
                    val previousFolderName = getDataKey()

                    // A missing or non-numeric id falls back to 0, the root.
                    folderId = (event.id as? Number)?.toLong() ?: 0

                    folderName = event.text
                    searchQuery = event.query ?: ""

                    // The adapter is rebuilt only if the data key changed or the new key is marked
                    // stale; a network reload additionally needs event.refresh to be true.
                    if (previousFolderName != getDataKey() || folderRefreshes.contains(getDataKey())) {
                        refreshAdapter()

                        if (event.refresh == true)
                            refreshFromNetwork()
                    }
                }
            }
            "cmdAddFolder" -> {
                if (event.element == contentType && brandKitContext == BrandKitContext.values()[event.number])
                    requestAdd()
            }
            "cmdRefreshBrandKitFolders" -> {
                if (event.element == contentType && brandKitContext == BrandKitContext.values()[event.number])
                    // Marks the current key stale: needsRefresh then reports true until
                    // setRefreshAge removes the key.
                    folderRefreshes += getDataKey()
            }
            else -> super.onEventMainThread(event)
        }
    }

    /**
     * Each structural change requests a new layout after the base operation, but only once the
     * view exists.
     */
    override fun remove(position: Int) = super.remove(position).also {
        if (isViewCreated()) recyclerView.requestLayout()
    }

    override fun add(position: Int, item: BrandKitElement) = super.add(position, item).also {
        if (isViewCreated()) recyclerView.requestLayout()
    }

    /**
     * Replaces the item through setItem with true instead of the base set.
     */
    override fun set(position: Int, item: BrandKitElement) = setItem(position, item, true).also {
        if (isViewCreated()) recyclerView.requestLayout()
    }

    override fun addItems(position: Int, items: Collection<BrandKitElement>) = super.addItems(position, items).also {
        if (isViewCreated()) recyclerView.requestLayout()
    }

    override fun getItemAssetType() = BrandKitAssetType.FOLDER

    override fun copyItem(item: BrandKitElement) = item.clone()

    override fun parseItem(joItem: JSONObject) = BrandKitElement(joItem)

    override fun createItem(type: String) = BrandKitElement(type)

    override fun onAdd(type: String, elementType: BrandKitAssetType) {
        // The folder name must be non-empty. Valid input adds an element typed with the current
        // content type's key, so setItems keeps it, and returns null. Empty input returns the
        // add_name string resource instead.
        if (checkAccess()) {
            showEditTextDialog(
                this,
                titleRes = R.string.add_new_folder,
                etHint = R.string.name,
                inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                onOk = { input ->
                    if (input.isNotEmpty()) {
                        addElement(BrandKitElement()) {
                            name = input
                            this.type = contentType.toKey()
                        }
                        null
                    } else {
                        R.string.add_name
                    }
                }
            )
        }
    }

    /**
     * Fixed items, when present, take precedence over the cache and come back as a new mutable
     * list. Otherwise the context's cache entry for this folder id is returned, which may be null.
     */
    override fun getCachedFolderItems(folderId: Long): List<BrandKitElement>? =
        fixedItems?.toMutableList() ?: brandKitFolderCache(brandKitContext)[folderId]

    override fun cacheFolderItems(folderId: Long, value: List<BrandKitElement>?) {
        // A null value is not cached, so any existing entry stays.
        value?.let { brandKitFolderCache(brandKitContext).put(folderId, it) }
    }

    override fun getRecycler() = this

    override fun getEmptyStateImage() = 0

    override fun onItemSelected(item: BrandKitElement) {
        // Selection is gated by checkAccess(true). The event carries the context ordinal and the
        // asset type, the same fields that incoming events are matched on above.
        if (checkAccess(true)) {
            CommandEvent(
                "cmdBrandKitElementSelected",
                number = brandKitContext.ordinal,
                element = item,
                elementType = contentType
            ).post()
        }
    }

    override fun hasSearch() = false

    override fun needsRefresh() = super.needsRefresh() || folderRefreshes.contains(getDataKey())

    override fun setRefreshAge(dataKey: String, age: Long) {
        super.setRefreshAge(dataKey, age)
        // Storing a refresh age for a key also clears its stale mark.
        folderRefreshes.remove(dataKey)
    }

    /**
     * View type 0 is a folder item and -2 the current-folder header; these match the layouts
     * chosen in getItemLayoutId.
     */
    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<BrandKitElement> = when (viewType) {
        0 ->
            FolderItemViewHolder(v)
        -2 ->
            FolderViewHolder(v)
        else ->
            super.createViewHolder(v, viewType)
    }

    override fun getItemLayoutId(viewType: Int) = when (viewType) {
        0 ->
            R.layout.item_brand_kit_folder
        -2 ->
            R.layout.item_brand_kit_current_folder
        else ->
            super.getItemLayoutId(viewType)
    }

    /**
     * When not white-label, the title is a capitalized localized label for the asset type; logos,
     * other types and white-label builds get a null title.
     */
    inner class FolderViewHolder(v: View) : HeaderViewHolder(
        v,
        if (!isWhiteLabel()) {
            when (contentType) {
                BrandKitAssetType.IMAGE -> R.string.photos_and_backgrounds
                BrandKitAssetType.ICON -> R.string.stickers_shapes_and_objects
                BrandKitAssetType.VIDEO -> R.string.videos
                BrandKitAssetType.TEXT -> if (usesTextLabel()) R.string.text else R.string.smart_text
                else -> null
            }?.let { localizedString(it).capitalized() }
        } else {
            null
        }
    ), BrandKitListener.ViewHolderListener {
        // The views are looked up on first use without locking, so they must only be touched from
        // one thread.
        private val textView = lazy<TextView>(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.tvName) }
        private val backButton = lazy<View>(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.bBack) }
        private val addElementButton = lazy<View>(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.bAddElement) }
        // Covers the same five types that init hands buttons to below.
        private val hasAddElement = contentType in setOf(
            BrandKitAssetType.IMAGE,
            BrandKitAssetType.ICON,
            BrandKitAssetType.VIDEO,
            BrandKitAssetType.TEXT,
            BrandKitAssetType.LOGO,
        )

        init {
            // Hands the add-element button to this type's brandKit entry; types outside the five
            // hand over nothing.
            when (contentType) {
                BrandKitAssetType.IMAGE -> brandKit.imageList.button.add
                BrandKitAssetType.ICON -> brandKit.elementList.button.add
                BrandKitAssetType.VIDEO -> brandKit.videoList.button.add
                BrandKitAssetType.TEXT -> brandKit.textList.button.add
                BrandKitAssetType.LOGO -> brandKit.logoList.button.add
                else -> null
            }?.set(addElementButton.value)

            when (contentType) {
                BrandKitAssetType.IMAGE -> brandKit.imageList.button.addFolder
                BrandKitAssetType.ICON -> brandKit.elementList.button.addFolder
                BrandKitAssetType.VIDEO -> brandKit.videoList.button.addFolder
                BrandKitAssetType.TEXT -> brandKit.textList.button.addFolder
                BrandKitAssetType.LOGO -> brandKit.logoList.button.addFolder
                else -> null
            }?.set(getAddFolderButton())

            // Adding is requested from the parent fragment, not from this one; the click does
            // nothing if the parent is not a BrandKitElements.
            addElementButton.value.setOnClickListener {
                (parentFragment as? BrandKitElements<*>)?.requestAdd()
            }

            backButton.value.setOnClickListener {
                goBack()
            }

            // Both buttons start hidden and onBind sets their final state; INVISIBLE keeps the add
            // button's space in the layout.
            getAddFolderButton().setVisibility(View.GONE)
            addElementButton.value.setVisibility(View.INVISIBLE)
        }

        override val containerView: View = backButton.value

        override val parent: Any?
            get() = null

        override val span = 1.5f

        override fun onBind(position: Int) {
            // The name row shows for any non-zero id, but the title and back button depend on an
            // id above 0. For id -1, the name and title both show and the back button is hidden.
            textView.value.text = folderName

            textView.value.setVisibility(if (getCurrentFolderId() != 0L) View.VISIBLE else View.GONE)
            getTitleView()?.setVisibility(if (getCurrentFolderId() > 0L) View.GONE else View.VISIBLE)
            backButton.value.setVisibility(if (getCurrentFolderId() > 0L) View.VISIBLE else View.GONE)

            // The add-folder button appears only when editing is allowed, no search is active and
            // the type is one of the five.
            getAddFolderButton().setVisibility(if (canEdit && searchQuery.isEmpty() && hasAddElement)
                View.VISIBLE
            else
                View.GONE
            )

            addElementButton.value.setVisibility(if (!canEdit) View.INVISIBLE else View.VISIBLE)
        }

        override fun onDragEvent(event: DragEvent, recyclerView: RecyclerView, targetView: View, draggedView: View) =
            super<BrandKitListener.ViewHolderListener>.onDragEvent(event, recyclerView, targetView, draggedView)

        override fun acceptsDrops() = true
    }

    /**
     * While a search query is set, there are no default items.
     */
    override fun getDefaultItems(): List<BrandKitElement> = if (searchQuery.isNotEmpty()) listOf() else super.getDefaultItems()

    /**
     * Outside the root, during a search, when logged out or with fixed items, only the adapter is
     * rebuilt from local data and the refresh indicator is hidden.
     */
    override fun refresh() {
        if (getCurrentFolderId() <= 0 && searchQuery.isEmpty() && isLoggedIn() && fixedItems == null) {
            super.refresh()
        } else {
            refreshAdapter()
            hideRefresh()
        }
    }

    companion object {
        // Data keys of folders that need reloading after a remote refresh
        val folderRefreshes: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    }
}
