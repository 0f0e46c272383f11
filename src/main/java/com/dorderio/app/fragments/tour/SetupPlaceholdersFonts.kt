/*
 * Lets the user assign a font to each of four placeholder slots, keyed by name and bound to button
 * ids, within the current brand-kit context. A slot click opens either the font picker or a
 * font-sources dialog. The chosen font comes back through onEventMainThread, where it is matched
 * against the brand-kit fonts or fetched with Fonts.pickFont and then handed to onAssetSelected
 * for the edited key. Upload events show and hide a cached progress overlay, setValue renders a
 * slot's label and typeface, and onPause cancels pending downloads.
 */
package com.dorderio.app.fragments.tour

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solrelix.dorderio.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.main.FontPickerActivity
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.Event
import com.dorderio.app.model.EventData
import com.dorderio.app.model.FontPickEvent
import com.dorderio.app.model.FontSelection
import com.dorderio.app.model.getBrandKitFonts
import com.dorderio.app.model.toFontFamilies
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.isBrandKitEnabled
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.parseFileKey
import com.dorderio.app.utilities.toVariantKey
import com.dorderio.core.util.editedKey
import com.dorderio.core.util.findToolbarActivity
import com.dorderio.core.util.newIntent
import com.dorderio.core.util.setViewVisibility
import com.dorderio.core.util.textOrNull
import com.dorderio.core.view.ProgressBar

class SetupPlaceholdersFonts : PlaceholderAssetSetup<BrandKitFont>(
    null,
    "font_primary" to R.id.bPrimary,
    "font_secondary" to R.id.bSecondary,
    "font_tertiary" to R.id.bTertiary,
    "font_quaternary" to R.id.bQuaternary
) {
    /**
     * Kotlin's getOrPut treats a stored null as absent, so an id that was not found is looked up
     * again on every call instead of staying cached as missing.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override val screen = DialogScreen.SETUP_PLACEHOLDERS_FONTS

    override fun getFontName(asset: BrandKitFont) = asset.name

    /**
     * The picker gets the slot's current font name and the text of the group's first child, and it
     * opens only when that child is a TextView whose textOrNull is non-null. Without brand-kit or
     * premium access, the font-sources dialog opens instead and is told which key is being edited.
     */
    override fun onClick(group: ViewGroup, key: String, asset: BrandKitFont?) {
        val kitAccess = isBrandKitEnabled() || isPremium()

        if (kitAccess) {
            val fontName = asset?.name
            val fontNameViewXml = group.getChildAt(0) as? TextView

            if (fontNameViewXml != null) {
                fontNameViewXml.textOrNull?.let { text ->
                    activity?.newIntent<FontPickerActivity>(
                        "argShowAll" to true,
                        "argBrandKitContext" to brandKitContext.ordinal,
                        "item" to fontName,
                        "text" to text
                    )?.let(::startActivity)
                }
            }
        } else {
            group.findToolbarActivity()?.let { a ->
                val fragment = DialogScreen.FONT_SOURCES.create()
                com.dorderio.core.util.putArgs(fragment, "argBrandKitContext" to brandKitContext.ordinal)
                fragment.editedKey(editedKey)
                a.showDialog(fragment, false)
            }
        }
    }

    /**
     * The slot group is read by position: child 1 is the empty-state placeholder and child 2 is
     * the label. The asset is converted through toFontFamilies as a one-element list, and a null
     * asset shows the placeholder.
     */
    override fun setValue(group: ViewGroup, key: String, asset: BrandKitFont?) {
        val f = asset?.let { brandKitContext.toFontFamilies(arrayListOf(it)).firstOrNull() }
        val tvFont = group.getChildAt(2) as? TextView
        val placeholderView = group.getChildAt(1)

        placeholderView.visibility = if (f != null) View.GONE else View.VISIBLE

        // Only the first variant key is shown. For example, a family with first key "Bold" is
        // labelled "Name Bold", while "Regular" leaves just the name.
        tvFont?.text = f?.let { font ->
            if (font.variants.keys.first() != "Regular") "${font.name} ${font.variants.keys.first()}" else font.name
        }

        // The typeface loads asynchronously. A cleared slot is reset to the default normal
        // typeface so the label doesn't keep the previous font.
        if (f != null) {
            activity?.let { a ->
                Fonts.loadTypeface(a, f) { typeface ->
                    tvFont?.typeface = typeface
                }
            }
        } else tvFont?.setTypeface(null, Typeface.NORMAL)
    }

    // Caches found views by id until the view is destroyed
    fun findViewCached(id: Int) = viewCache.getOrPut(id) { view?.findViewById<View>(id) }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy, so they must be dropped before a new
        // view is created.
        viewCache.clear()
    }

    fun onEventMainThread(event: Event) {
        // key being edited when the event arrived
        val key = editedKey
        when (event.name) {
            "cmdFontSelected" -> {
                val c = brandKitContext

                if (event.`object` is FontSelection) {
                    val fontSelection = event.`object` as FontSelection
                    val fontName = fontSelection.font.name
                    val fontVariant = fontSelection.variant.toVariantKey(false)

                    // A brand-kit font with the same name and variant key is used directly and
                    // needs no download. Only when none matches is the font fetched remotely, with
                    // the progress view shown during the fetch.
                    getBrandKitFonts(c)?.firstOrNull { font ->
                        font.name == fontName && font.variants.any { it.name == fontVariant }
                    }?.let { localSelection ->
                        onAssetSelected(localSelection, key)
                    } ?: run {
                        progressView?.let { setViewVisibility(View.VISIBLE, it) }
                        // The selection's variant must exist in its font's variant map, or the !!
                        // throws.
                        Fonts.pickFont(activity ?: return, c, fontSelection.font.variants[fontSelection.variant]!!, fontName, fontVariant) { localSelection ->
                            progressView?.let { setViewVisibility(View.GONE, it) }

                            // A null result means the fetch produced no font, so no slot is
                            // changed.
                            if (localSelection != null)
                                onAssetSelected(localSelection, key)
                        }
                    }
                } else if (event.`object` is FontPickEvent) {
                    val fontSelection = event.`object` as FontPickEvent
                    val fontName = fontSelection.name
                    // Only the first variant and the first variantMap entry of the pick event are
                    // used, and this path shows no progress view.
                    val fontVariant = fontSelection.variants.first()

                    getBrandKitFonts(c)?.firstOrNull { font ->
                        font.name == fontName && font.variants.any { it.name == fontVariant }
                    }?.let { localSelection ->
                        onAssetSelected(localSelection, key)
                    } ?: Fonts.pickFont(activity ?: return, c, fontSelection.variantMap.values.first(), fontName, fontVariant) { localSelection ->
                        if (localSelection != null)
                            onAssetSelected(localSelection, key)
                    }
                }
            }
            "cmdFileUploaded" -> {
                val c = brandKitContext
                findViewCached(R.id.flProgress)?.visibility = View.GONE
                progressView?.let { setViewVisibility(View.VISIBLE, it) }
                // The uploaded file's data string is split by parseFileKey into family name and
                // variant, and event.key is the source passed to pickFont.
                val (name, variant) = event.data!!.parseFileKey()
                Fonts.pickFont(activity ?: return, c, event.key!!, name, variant, true) { localSelection ->
                    progressView?.let { setViewVisibility(View.GONE, it) }

                    if (localSelection != null) {
                        // Unlike the selection branches, the target key comes from the event
                        // bundle's "text" entry and falls back to editedKey as it is when the
                        // fetch completes.
                        val text = (event.`object` as Bundle).getString("text", editedKey)
                        onAssetSelected(localSelection, text)
                    }
                }
            }
            "cmdFileUploadProgress" -> {
                val ed = event.`object` as? EventData
                findViewCached(R.id.flProgress)?.visibility = View.VISIBLE
                // Progress falls back to 0 and to a determinate bar when the event object is not
                // EventData.
                findViewCached(R.id.progressBarUpload)?.let { it as ProgressBar }?.setProgress(ed?.progress ?: 0)
                findViewCached(R.id.progressBarUpload)?.let { it as ProgressBar }?.setIndeterminate(ed?.isIndeterminate == true)
            }
            "cmdFileUploadFail" -> {
                findViewCached(R.id.flProgress)?.visibility = View.GONE
            }
        }
    }

    override fun onPause() {
        // Pending font downloads stop whenever the screen pauses, so their callbacks don't update
        // slots after the user leaves.
        Fonts.cancelDownloads(requireActivity())
        super.onPause()
    }
}
