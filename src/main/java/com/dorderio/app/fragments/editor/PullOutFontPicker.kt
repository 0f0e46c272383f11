/*
 * Hosts the font-picker pages in a tabbed pager, with a text-size slider and an input field beside
 * them. When each page is created, it gets a copy of this fragment's arguments. Events update
 * those arguments: a font choice stores the family, style and upload flag, and a silent update
 * merges a new bundle and re-checks the size controls. The element type and the text restrictions
 * in the arguments decide whether those controls appear. When they do, the slider is bound again
 * to the current size, and the previous text watcher is removed first.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.children

import com.solrelix.dorderio.R
import com.dorderio.app.DorderioIds
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.ElementType
import com.dorderio.app.activity.main.TextSizeChangeHandler
import com.dorderio.app.model.Event
import com.dorderio.app.model.FontSelection
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.editor.EditorUtils
import com.dorderio.app.utilities.hasWorkspace
import com.dorderio.app.utilities.isAllowed
import com.dorderio.app.utilities.test.elementPicker
import com.dorderio.app.utilities.test.fontPicker
import com.dorderio.core.base.ColorHelper
import com.dorderio.core.base.Destination
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.SimpleTextWatcher
import com.dorderio.core.view.SeekBar
import com.dorderio.core.view.TextInputEditText

import org.json.JSONObject

class PullOutFontPicker : EditorPagerFragment() {
    override val screen: Screen
        get() = Screen.PULL_OUT_FONT_PICKER

    /**
     * Views looked up by id; cleared in onDestroyView so that views from an earlier layout are
     * never returned.
     */
    private val viewCache = hashMapOf<Int, View>()

    /**
     * The return inside the lambda exits the whole function, so a missing view or id gives null
     * and stores nothing, and a later call looks it up again.
     */
    private fun getCachedView(id: Int): View? = viewCache.getOrPut(id) { view?.findViewById<View>(id) ?: return null }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        fontPicker.textField.textSize.set(getCachedView(DorderioIds.etSize) as TextInputEditText?)

        tabLayout?.elevation = 0f

        elevateTabs = false
        updateSizeControls()
    }

    /**
     * Watcher returned by the most recent bindSeekBar call; kept so the next binding can remove it
     * from the size field.
     */
    var sizeTextWatcher: SimpleTextWatcher? = null

    private fun updateSizeControls() {
        // -1 means no element type was passed.
        val elementType = CoreUtils.argumentsOf(this).getInt("argElementType", -1)
        val spaceForControls = getCachedView(DorderioIds.llSize) as LinearLayout?

        if (spaceForControls != null) {
            // Text stickers always get the size controls; any other type needs the text_font_size
            // permission and either no type at all or the plain text type.
            val fontSize = if (elementType == ElementType.textSticker.ordinal)
                true
            else {
                // argRestrictions must be present here, or the non-null assertion throws; the JSON
                // parse also throws on malformed input.
                val restrictions = JSONObject(CoreUtils.argumentsOf(this).getString("argRestrictions")!!)
                // elementType < 0 is tested first, so values() is never indexed with -1.
                isAllowed("text_font_size", restrictions.optJSONObject(ElementType.text.restrictionKey())) &&
                        (elementType < 0 || ElementType.values()[elementType] == ElementType.text)
            }

            if (fontSize) {

                val size = CoreUtils.argumentsOf(this).getFloat("argFontSize")

                updateTextSize(size)
            }

            // When hidden, the row shrinks to 1 pixel high and its children are made invisible.
            spaceForControls.layoutParams.height = if (fontSize) LinearLayout.LayoutParams.WRAP_CONTENT else 1

            spaceForControls.children.forEach {
                it.visibility = if (fontSize) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    private fun updateTextSize(size: Float) {
        // This runs again on every scale change and silent update, so without removing the old
        // watcher each new binding would add one more listener to the same field.
        sizeTextWatcher?.let {
            (getCachedView(DorderioIds.etSize) as TextInputEditText?)?.removeTextChangedListener(it)
        }

        // Bounds run from 1 to the text_size_max resource, starting at the given size; if the
        // slider view is missing, the stored watcher becomes null.
        sizeTextWatcher = (getCachedView(DorderioIds.sbSize) as SeekBar?)?.let {
            EditorUtils.bindSeekBar(
                it,
                getCachedView(DorderioIds.etSize) as TextInputEditText?,
                1,
                ColorHelper.integer(R.integer.text_size_max),
                999,
                size,
                testKey = fontPicker.slider.textSize.key,
                // A size still being dragged goes as temporary.
                onSizeChanged = { textSize, finished -> TextSizeChangeHandler(textSize, !finished) }
            )
        }
    }

    override fun onEventMainThread(event: Event) {
        when (event.action) {
            "cmdFontSelected" -> {
                // Event data of any other type is ignored.
                val fontSelection = event.data as? FontSelection

                if (fontSelection != null) {
                    // The family name goes into the fragment's string argument, and the style and
                    // upload flag go into named keys; with no arguments bundle, those two keys are
                    // skipped.
                    CoreUtils.setStringArgument(this, fontSelection.family.name)
                    arguments?.putString("argStyle", fontSelection.style)
                    arguments?.putBoolean("argFamilyIsUploaded", fontSelection.family.isUploaded)
                }
            }
            "cmdTextSizeScaleChanged" ->
                updateTextSize(event.scale)
            "cmdSilentUpdate" -> {
                // The cast throws if the event carries anything but a Bundle; after the merge, the
                // size controls are worked out again from the new arguments.
                CoreUtils.argumentsOf(this).putAll(event.data as Bundle)
                updateSizeControls()
            }
        }
    }

    override fun onPause() {
        Fonts.release(requireActivity())

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        activity?.let { ColorHelper.hideKeyboard(it, null) }
    }

    override fun onPageCreated(i: Int, page: Destination?, pageFragment: ScreenFragment) {
        super.onPageCreated(i, page, pageFragment)

        // Each page starts with a copy of this fragment's current arguments, so values that events
        // stored before the page existed are included.
        CoreUtils.argumentsOf(pageFragment).putAll(CoreUtils.argumentsOf(this))

        // Only the first two pages get a brand-kit context. A page counts as company assets when
        // its index is past the one pageIndexOf reports for its screen; since every page here is a
        // font picker, if pageIndexOf gives 0, page 0 is user assets and page 1 is company assets.
        if (i < 2) {
            val brandKitContext =
                if (page == Screen.FONT_PICKER && i > pageIndexOf(page)) BrandKitContext.EDITOR_COMPANY_ASSETS
                else BrandKitContext.EDITOR_USER_ASSETS

            CoreUtils.argumentsOf(pageFragment).putInt("argBrandKitContext", brandKitContext.ordinal)
        }
    }

    override fun addPages() {
        // The user's own fonts page is always added; the workspace and stock pages follow only
        // when a workspace exists, and the stock page also needs the function_use_dorderio_font
        // permission.
        addPage(Screen.FONT_PICKER, R.string.my_assets, tag = elementPicker.button.brandKit.key)

        if (hasWorkspace()) {
            addPage(
                Screen.FONT_PICKER,
                R.string.workspace_assets,
                tag = elementPicker.button.companyAssets.key
            )

            if (isAllowed("function_use_dorderio_font", restrictions)) {
                addPageWithTitle(
                    Screen.FONT_PICKER,
                    ColorHelper.string(R.string.stock),
                    tag = elementPicker.button.companyAssets.key
                )
            }
        } else {
            // Without a workspace only one page exists, so the tab strip is hidden.
            tabLayout?.visibility = View.GONE
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_pull_out_font_picker
}
