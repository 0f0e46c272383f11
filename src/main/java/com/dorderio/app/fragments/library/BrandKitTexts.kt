/*
 * Shows a brand kit's saved texts in a grid and lets the user add, edit, rename, remove and apply
 * them. It also offers an optional AI-write header that opens a separate AI text screen. The base
 * class drives loading and caching through the get/put cache hooks and parseItem. This subclass
 * picks layouts and view holders by view type: 0 for a text, 1 for the add tile, 2 for the AI
 * header and -5 for the text-specific empty state. A cmdElementSelected event tagged ADD_AI for
 * this same brand kit context, the tag openAiWriteScreen passes along, adds its editor element's
 * text as a new item.
 */
package com.dorderio.app.fragments.library

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.solrelix.dorderio.R
import com.dorderio.app.AnalyticsParams
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.model.BrandKitText
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.TextFont
import com.dorderio.app.model.TextFontFamily
import com.dorderio.app.model.TextSettings
import com.dorderio.app.model.textsCache
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.colorHex
import com.dorderio.app.utilities.hasCustomAiName
import com.dorderio.app.utilities.isAiEnabled
import com.dorderio.app.utilities.isLeftSideUpAndRightSideDown
import com.dorderio.app.utilities.isLimitedMember
import com.dorderio.app.utilities.isReadOnlyUser
import com.dorderio.app.utilities.isRtl
import com.dorderio.app.utilities.test.brandKit as brandKitKeys
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.formatString
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.string
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.showTextInputDialog
import com.dorderio.core.util.withArguments
import com.google.android.material.button.MaterialButton
import kotlin.LazyThreadSafetyMode
import kotlin.math.max
import org.json.JSONObject
import popup.ActionPopupMenu

class BrandKitTexts : BrandKitElementsWithPlaceholders<BrandKitText>() {
    override val screen: Screen
        get() = Screen.BRAND_KIT_TEXTS
    override val emptyViewType: Int
        get() = -4 - (if (emptyLayout == R.layout.item_brand_kit_text_empty) 1 else 0)
    override fun getCachedItems(folderId: Long) = textsCache(brandKitContext)[folderId]
    /**
     * A null list is skipped rather than stored, so an earlier cache entry for that folder stays.
     */
    override fun putItemsInCache(folderId: Long, value: List<BrandKitText>?) { value?.let { textsCache(brandKitContext).put(folderId, it) } }
    override fun copyItem(item: BrandKitText) = item.clone()
    override fun createItem(type: String) = BrandKitText(type)
    override fun parseItem(joItem: JSONObject) = BrandKitText(joItem)
    override val emptyLayout: Int
        get() = if (isKit && (!isSearching || searchText.isEmpty()))
            R.layout.item_brand_kit_text_empty else R.layout.item_empty
    override val isContentVisible get() = true
    override val placeholderCount get() = 0
    /**
     * One column per 240 of displaySize.x, never fewer than one: 1080 gives 4, 200 gives 1.
     */
    override val spanCount get() = max(1, displaySize.x / 240)
    /**
     * Adding is blocked for read-only or limited users, for shared or locked contexts, inside any
     * selected folder, and in read-only mode.
     */
    override val canAddItems
        get() = !isReadOnlyUser() && !isLimitedMember() && !brandKitContext.isShared() && !brandKitContext.isLocked &&
            selectedFolder == null && !readOnly

    override fun onAddElement(type: String, elementType: BrandKitAssetType) {
        // ADD_EXTRA is the AI entry point; any other type opens a plain text entry dialog, but
        // only when canEditKit allows it.
        if (type == "ADD_EXTRA") {
            startAiWrite()
        } else if (canEditKit()) {
            showTextInputDialog(
                R.string.add_new,
                R.string.enter_your_text_here,
                inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            ) { content ->
                if (content.isNotEmpty()) {
                    // New texts start with Nunito Regular at size 22 in black, alongside the
                    // entered content.
                    add(BrandKitText()) {
                        this.content = content
                        textSettings = TextSettings(TextFont(TextFontFamily("Nunito"), "Regular"), 22f)
                        applyColor(colorHex(Color.BLACK))
                    }
                    // Null marks the input as accepted; empty input adds nothing and yields
                    // must_not_be_empty to the dialog instead.
                    null
                } else R.string.must_not_be_empty
            }
        }
    }

    /**
     * One slot for the add tile when canAddItems, one always, and one for the AI header only in a
     * kit with AI enabled: a kit with AI where adding is allowed gives 3, a non-kit where adding
     * is blocked gives 1.
     */
    override val itemCount get() = (if (canAddItems) 1 else 0) + 1 + (if (!isKit || !isAiEnabled()) 0 else 1)

    // Returns the view type of the AI write header and the add item shown above the elements
    override fun getSpanSize(position: Int): Int =
        when {
            // The AI header, when present, takes position 0 and pushes the add tile to position 1:
            // with a kit and AI on, 0 gives 2 and 1 gives 25 if adding is allowed; without AI, 0
            // gives 25 if adding is allowed and -2 otherwise.
            position == 0 && isKit && isAiEnabled() -> 2
            position == (if (isKit && isAiEnabled()) 1 else 0) && canAddItems -> 25
            else -> -2
        }

    override fun onItemSelected(item: BrandKitText) {
        // Branch order matters: a kit that adds content on edit always opens the edit dialog, even
        // when items are selectable.
        if (isKit && brandKitContext.isContentAddedOnEdit)
            showEditDialog(item)
        else if (!selectable)
            super.onItemSelected(item)
        else if (canEditKit(true)) {
            // The pulled-out sidebar is closed before the event is sent.
            if (brandKitContext.isEditorPullOut)
                toolbarActivity?.closeSidebar(true)

            // The selected text's content goes out as cmdTextChanged, flagged as coming from the
            // brand kit.
            CommandEvent("cmdTextChanged", item.content, fromBrandKit = true).send()
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        // argAction has the form cmdTryAiWrite:reason; splitting on every colon keeps only the
        // second part, so cmdTryAiWrite:a:b gives a, and a missing part falls back to asset texts.
        arguments?.getString("argAction")?.let {
            it.split(':').let { action ->
                if (action.firstOrNull() == "cmdTryAiWrite") {
                    openAiWriteScreen(action.getOrNull(1) ?: "asset texts")
                    // Removing the action from the arguments keeps a later onCreateView of this
                    // fragment from opening the AI screen again.
                    arguments?.remove("argAction")
                }
            }
        }
    }

    override fun onEventMainThread(event: CommandEvent) {
        when (event.command) {
            "cmdElementSelected" -> {
                // The identity comparison limits this to events for this exact brand kit context;
                // the cast throws if obj is not an EditorElement.
                if (event.data == "ADD_AI" && event.brandKitContext === brandKitContext) {
                    add(BrandKitText()) { content = (event.obj as EditorElement).text }
                }
            }
            "cmdTryAiWrite" -> {
                // Splitting at the first colon only keeps everything after it, so
                // cmdTryAiWrite:a:b gives a:b; data with no colon is used whole, and non-string
                // data falls back to asset texts.
                openAiWriteScreen((event.data as? String)?.split(':', limit = 2)?.last() ?: "asset texts")
                arguments?.remove("argAction")
            }
            else -> super.onEventMainThread(event)
        }
    }

    fun openAiWriteScreen(from: String) {
        if (!canEditKit()) return
        // Inside EditorActivity the AI screen starts as a ContainerActivity, with the AI write
        // title as text and the arguments in an item bundle; elsewhere it is pushed as a fragment
        // into R.id.container.
        if (activity is EditorActivity) {
            toolbarActivity?.let {
                it.startActivity(
                    Screen.PULL_OUT_AI_TEXT.intent.setClass(it, ContainerActivity::class.java).putExtra(
                        "text",
                        string(R.string.ai_write)
                    ).putExtra(
                        "item", bundleOf(
                            "argReason" to from,
                            "argBrandKitContext" to brandKitContext.ordinal,
                            "item" to "ADD_AI"
                        )
                    )
                )
            }
        } else {
            toolbarActivity?.let {
                val fragment = Screen.PULL_OUT_AI_TEXT.create()
                // The brand kit context travels as its ordinal, and ADD_AI matches the tag
                // onEventMainThread checks for cmdElementSelected.
                fragment.withArguments(
                    "argReason" to from,
                    "argBrandKitContext" to brandKitContext.ordinal,
                    "item" to "ADD_AI"
                )
                it.showSupportFragment(fragment, R.id.container, Transition.RIGHT, true, true)
            }
        }
    }

    fun startAiWrite() {
        // The analytics event is tracked only on this path; the onCreateView and event paths open
        // the screen without it.
        Analytics.track("Try AI write", AnalyticsParams.of("from", "asset texts"))
        openAiWriteScreen("asset texts")
    }
    /**
     * View types 0 and 2 get this class's holders; all other types, including the add tile's 1, go
     * to the base class.
     */
    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<BrandKitText> = when (viewType) {
        0 -> TextViewHolder(v)
        2 -> AiHeaderViewHolder(v)
        else -> super.createViewHolder(v, viewType)
    }
    override fun createItemViewHolder(v: View, viewType: Int): BaseViewHolder =
        if (viewType < -4) EmptyViewHolder(v) else super.createItemViewHolder(v, viewType)

    override val assetType: BrandKitAssetType
        get() = BrandKitAssetType.TEXT

    override fun getItemLayout(viewType: Int) = when (viewType) {
        // Kits that add content on edit use the editable row layout, matching the edit dialog
        // onItemSelected opens for them.
        0 -> if (isKit && brandKitContext.isContentAddedOnEdit) R.layout.item_brand_kit_text_edit else R.layout.item_brand_kit_text
        1 -> R.layout.item_brand_kit_text_add
        2 -> R.layout.item_ai_write_header
        else -> super.getItemLayout(viewType)
    }

    fun showEditDialog(text: BrandKitText) = showTextInputDialog(
        R.string.default_content,
        R.string.enter_your_text_here,
        text = text.content,
        inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    ) { newContent ->
        if (newContent != text.content) {
            // Unchanged input is accepted with no update. A change to non-empty text updates the
            // item, and clearing an already empty or null text is accepted as a no-op. Clearing a
            // non-empty text, such as Hi to empty, is refused with must_not_be_empty.
            when {
                newContent.isNotEmpty() -> update(text) { content = newContent }
                text.content.isNullOrEmpty() -> {}
                else -> return@showTextInputDialog R.string.must_not_be_empty
            }
        }

        null
    }

    override fun showItemMenu(v: View, position: Int) {
        // The item and position are captured when the menu opens, and the picked action uses them.
        val text = items[position]
        val activity = activity ?: return

        ActionPopupMenu(activity, v, Gravity.BOTTOM or Gravity.END)
            .apply {
                // The name action reads Add name when the text has no name yet and Edit name
                // otherwise.
                setTitles(
                    R.id.edit to R.string.edit,
                    R.id.edit_name to (if (text.name.isNullOrEmpty()) R.string.add_name else R.string.edit_name),
                    R.id.delete to R.string.remove
                )
                inflate(R.menu.brand_kit_text)
                // The test keys are set only after inflate, because findItem needs the inflated
                // menu.
                brandKitKeys.button.edit.set(menu.findItem(R.id.edit))
                brandKitKeys.button.editName.set(menu.findItem(R.id.edit_name))
                brandKitKeys.button.remove.set(menu.findItem(R.id.delete))
                setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.delete -> removeElement(text)
                        R.id.edit -> showEditDialog(text)
                        R.id.edit_name -> editName(text, position)
                    }
                    // Every click counts as handled, including ids not listed above.
                    true
                }
            }
            .show()
    }

    inner class AiHeaderViewHolder(v: View) : BaseViewHolder(v) {
        private val tryNowButton by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<MaterialButton>(R.id.bTryNow) }

        init {
            tryNowButton.setOnClickListener { startAiWrite() }

            // With a custom AI name the title is reformatted with AppConfig.aiBrandName; otherwise
            // the layout's own title stays.
            if (hasCustomAiName()) {
                v.findViewById<TextView>(R.id.tvTitle).text =
                    formatString(R.string.generate_text_with_s_ai, AppConfig.aiBrandName)
            }
        }

        override fun bind(position: Int) {
            // The button changes only in this mode: RTL gets the editor_ai_write icon tinted with
            // the accent color, while LTR has its icon removed.
            if (isLeftSideUpAndRightSideDown()) {
                tryNowButton.apply {
                    if (isRtl) {
                        iconTint = ColorStateList.valueOf(accentColor(this))
                    }

                    setIconResource(if (isRtl) R.drawable.editor_ai_write else 0)

                    // Strips one leading inverted exclamation mark, then one trailing ASCII and
                    // one trailing fullwidth exclamation mark, from the text currently on the
                    // button.
                    text = text.toString()
                        .removePrefix("\u00a1")
                        .removeSuffix("!")
                        .removeSuffix("\uff01")
                }
            }
        }
    }

    /**
     * Handles the -5 empty view type; its root, its add button and the more menu's only remaining
     * item all lead to onAddClick.
     */
    inner class EmptyViewHolder(v: View) : BaseViewHolder(v) {
        private val addButton by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View?>(R.id.bAdd) }

        init {
            v.setOnClickListener { onRootClick(it) }
            // bMore and bAdd are looked up as nullable, so an empty layout without them gets no
            // listener.
            v.findViewById<View?>(R.id.bMore)?.setOnClickListener { showMoreMenu(it) }
            addButton?.setOnClickListener { onAddButtonClick(it) }
        }

        private fun onRootClick(clickedView: View) {
            onAddClick()
        }

        fun showMoreMenu(clickedView: View) {
            val activity = activity ?: return
            ActionPopupMenu(activity, clickedView, Gravity.BOTTOM or Gravity.END)
                .apply {
                    setTitles(
                        R.id.edit to R.string.edit
                    )
                    inflate(R.menu.brand_kit_text)
                    // Of the shared brand_kit_text menu only the edit item is left, titled Edit.
                    menu.removeItem(R.id.edit_name)
                    menu.removeItem(R.id.delete)
                    setOnMenuItemClickListener { onAddMenuItemClick(it) }
                }
                .show()
        }

        fun onAddButtonClick(clickedView: View) {
            onAddClick()
        }

        /**
         * Returns true for any item, but only the edit id triggers onAddClick.
         */
        fun onAddMenuItemClick(menuItem: MenuItem): Boolean {
            if (menuItem.itemId == R.id.edit)
                onAddClick()

            return true
        }
    }

    inner class TextViewHolder(v: View) : ViewHolder(v) {
        val contentText by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvContent) }

        init {
            // Outside a kit, when content is added on edit, the content field shows no placeholder
            // hint.
            if (!isKit && brandKitContext.isContentAddedOnEdit)
                contentText.hint = null
        }

        override fun bind(position: Int, item: BrandKitText) {
            super.bind(position, item)

            // Only the content is set here; the rest of the row is bound by the base ViewHolder.
            contentText.text = item.content
        }
    }
}
