/*
 * Lets the user choose a replacement for each unsafe or missing font of an imported PDF, then
 * hands the PDF back to PdfImportService. onCreate reads per-URL font lists and the saved
 * replacement map from userPrefs and builds the row list. showItems derives a starting FontAction
 * for every row. A row button records the row in pendingPosition and opens a picker. Results come
 * back through onActivityResult and onEventMainThread, which may first add the font to the brand
 * kit and then call replaceFont. replaceFont persists the map, and once no row is left at NONE it
 * calls handleFonts, which starts the service and finishes; the option rows can also call
 * handleFonts directly.
 */
package com.dorderio.app.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.solrelix.dorderio.R
import com.dorderio.app.Dorderio
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.main.FontPickerActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.FontPickEvent
import com.dorderio.app.model.FontSelection
import com.dorderio.app.model.brandKitFamilies
import com.dorderio.app.model.brandKitFonts
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.SupportInfo
import com.dorderio.app.utilities.isCompanyUser
import com.dorderio.app.utilities.pickFontFile
import com.dorderio.app.utilities.toFileName
import com.dorderio.app.utilities.toFontFamilyAndVariant
import com.dorderio.app.utilities.toReadableVariant
import com.dorderio.app.utilities.toVariantName
import com.dorderio.app.utilities.uploadPickedFile
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.test.importPdf
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getObject
import com.dorderio.core.base.getStringValue
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.putString
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.string
import com.dorderio.core.util.anyDenied
import com.dorderio.core.util.ensurePermissions
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.log
import com.dorderio.core.util.logException
import com.dorderio.core.util.setLongClickToast
import com.dorderio.core.util.setLongClickToastRes
import com.dorderio.core.util.startServiceCompat
import com.dorderio.core.util.tint
import com.dorderio.core.util.toast
import com.google.gson.reflect.TypeToken
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.startActivity
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * Each row is a font name from `fonts`, and fontActions holds that row's FontAction at the same
 * index, so both lists must stay the same length and order.
 */
class PdfImportActivity : RecyclerActivity<String>() {

    /**
     * Maps each original font name to its chosen replacement family and variant.
     */
    private lateinit var fontReplaceMap: JSONObject

    /**
     * Shared repository used to fetch brand kit font assets on refresh.
     */
    private val repository = Dorderio.repository

    /**
     * Source URL of the PDF; it suffixes every userPrefs key this screen reads or writes.
     */
    private lateinit var url: String
    /**
     * Rows shown: unsafe fonts followed by missing fonts, with duplicates dropped.
     */
    private lateinit var fonts: List<String>
    /**
     * Only decides the header count, one option layout and an analytics flag; these fonts are not
     * shown as rows.
     */
    private lateinit var notEmbeddedFonts: List<String>
    private lateinit var missingFonts: List<String>
    private lateinit var unsafeFonts: List<String>

    private val brandKitContext = BrandKitContext.USER_ASSETS
    /**
     * True when either brand kit holds a font that is neither temporary nor built in. It picks
     * REPLACE_WITH_BRAND_KIT over REPLACE_WITH_GOOGLE for preset rows and hides the brand kit
     * button in each row.
     */
    private var userHasFonts = false

    /**
     * One entry per row, filled once in showItems or restored from saved state, and saved as enum
     * ordinals.
     */
    private val fontActions = arrayListOf<FontAction>()

    /**
     * When set, showItems keeps the restored userHasFonts instead of recomputing it.
     */
    private var restoredFromState = false

    override fun layoutId(): Int = R.layout.activity_pdf_import

    /**
     * The header is shown only when there are no non-embedded fonts, while the footer always is.
     */
    override fun headerCount() = if (notEmbeddedFonts.isEmpty()) 1 else 0
    override fun footerCount() = 1
    override fun cachedItems(): List<String> = fonts
    /**
     * True when the user's brand kit fonts are not loaded, or, for company users, when the company
     * fonts are not loaded either.
     */
    val isBrandKitMissing: Boolean
        get() = brandKitFonts(brandKitContext) == null || when {
            isCompanyUser() -> brandKitFonts(BrandKitContext.COMPANY_ASSETS) == null
            else -> false
        }
    val isFontListEnabled: Boolean get() = true
    /**
     * Row index that the next picker result applies to, or -1 when there is none; it survives
     * recreation through savedPosition.
     */
    private var pendingPosition = -1

    override fun setUpRecycler(savedInstanceState: Bundle?) {
        super.setUpRecycler(savedInstanceState)
        importPdf.fontList.set(recyclerView)
    }

    override fun refreshFromNetwork() {
        lifecycleScope.launchSafely {
            // The two fetches run one after the other; the company fetch runs only for company
            // users.
            val fontsResult = repository.fetchAssets(brandKitContext, BrandKitAssetType.FONT, this@PdfImportActivity)
            val companyFontsResult = if (isCompanyUser()) repository.fetchAssets(BrandKitContext.COMPANY_ASSETS, BrandKitAssetType.FONT, this@PdfImportActivity) else null

            // companyFontsResult is null for non-company users, and `companyFontsResult?.success != false`
            // is then true. Items reload only when every fetch that ran succeeded. finishRefresh runs
            // either way.
            if (fontsResult.success && companyFontsResult?.success != false) {
                reloadItems()
            }

            finishRefresh()
        }
    }

    /**
     * Negative view types are the option rows; -2 switches layout depending on whether
     * non-embedded fonts exist.
     */
    override fun getItemLayout(viewType: Int) = when (viewType) {
        -1 -> R.layout.item_help_missing_characters_replace
        -2 -> if (notEmbeddedFonts.isNotEmpty()) R.layout.item_help_missing_fonts else R.layout.item_help_missing_characters
        else -> R.layout.item_pdf_font
    }

    /**
     * Builds fontActions before the base class shows the rows, so each bind finds an action at its
     * index.
     */
    override fun showItems(collection: List<String>?) {
        brandKitFonts(brandKitContext)?.let { userFonts ->
            if (!restoredFromState) {
                // For example, if the user brand kit holds only built-in fonts but the company kit
                // holds an uploaded one, this is true.
                userHasFonts = userFonts.any { !it.isTemporary && !it.isBuiltIn } || brandKitFonts(BrandKitContext.COMPANY_ASSETS)?.any { !it.isTemporary && !it.isBuiltIn } ?: false
            }

            // Only an empty list is filled, so restored or earlier actions are kept and repeated
            // refreshes do not append extra entries.
            if (fontActions.isEmpty()) {
                fonts.forEach {
                    // A row gets a replace action if a replacement is already saved for it, or if
                    // a brand kit font has the same name ignoring case; otherwise it starts at
                    // NONE.
                    fontActions += if (fontReplaceMap.has(it)) {
                        if (userHasFonts)
                            FontAction.REPLACE_WITH_BRAND_KIT
                        else
                            FontAction.REPLACE_WITH_GOOGLE
                    } else if (userFonts.any { brandKitFont -> brandKitFont.fontName?.equals(it, true) == true } ||
                        brandKitFonts(BrandKitContext.COMPANY_ASSETS)?.any { brandKitFont -> brandKitFont.fontName?.equals(it, true) == true } == true) {
                        if (userHasFonts)
                            FontAction.REPLACE_WITH_BRAND_KIT
                        else
                            FontAction.REPLACE_WITH_GOOGLE
                    } else
                        FontAction.NONE
                }
            }
        } ?: run {
            // With no user brand kit loaded, every row starts at NONE, and a later showItems
            // leaves them as they are because the list is no longer empty.
            if (fontActions.isEmpty())
                fonts.forEach { fontActions += FontAction.NONE }
        }

        super.showItems(collection)
    }

    /**
     * Exposed to Java callers as showLoadingState.
     */
    @JvmName("showLoadingState")
    fun setLoading(loading: Boolean) {
        this.loading = loading
        // 0 and 8 are View.VISIBLE and View.GONE.
        setProgressVisibility(if (loading) 0 else 8)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only a successful result is handled; the row index travels in the Bundle under
            // "index".
            9004 -> when (resultCode) {
                Activity.RESULT_OK -> uploadPickedFile(data, Bundle().apply {
                    putInt("index", pendingPosition)
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved ordinals are turned back into FontAction values, which leaves fontActions
        // non-empty so showItems keeps these choices.
        savedInstanceState?.getIntegerArrayList("FONT_ACTIONS")?.let { actionIndices ->
            actionIndices.forEach { fontActions += FontAction.values()[it] }

            restoredFromState = true
        }

        // Defaults to false on a fresh start; showItems then computes it from the brand kits.
        userHasFonts = savedInstanceState?.getBoolean("USER_HAS_FONTS") ?: false

        super.onCreate(savedInstanceState)
        // Restores the row a picker was opened for before recreation.
        pendingPosition = savedPosition

        // The screen cannot work without a URL and throws here if none was passed.
        url = dataUrl!!

        // The replacement map is stored as a JSON string per URL, and "{}" gives an empty map when
        // nothing was saved.
        fontReplaceMap = JSONObject(userPrefs.getString("prefsKeyPdfFontReplaceMapForUrl_$url", "{}")!!)

        notEmbeddedFonts = userPrefs.getObject("prefsKeyPdfNotEmbeddedFontsForUrl_$url", object : TypeToken<List<String>>() {}) ?: emptyList()
        missingFonts = userPrefs.getObject("prefsKeyPdfMissingFontsForUrl_$url", object : TypeToken<List<String>>() {}) ?: emptyList()
        unsafeFonts = userPrefs.getObject("prefsKeyPdfUnsafeFontsForUrl_$url", object : TypeToken<List<String>>() {}) ?: emptyList()

        // For example, unsafe [A, B] and missing [B, C] give rows [A, B, C].
        fonts = unsafeFonts
            .plus(missingFonts)
            .distinct()

        // If the import service is neither running nor queued for this notification id, the
        // notification is cancelled directly; otherwise the service is asked to cancel it.
        NotificationService.getNotificationId(url).let { notificationId ->
            if (PdfImportService::class.java.name !in NotificationService.activeServices &&
                NotificationService.pendingServices[notificationId] != PdfImportService::class.java.name) {
                // The import service isn't working on this file, so only its notification is left to dismiss
                androidx.core.app.NotificationManagerCompat.from(this).cancel(notificationId)
            } else {
                startServiceCompat(intentFor<PdfImportService>("NotificationService:Internal:CANCEL_NOTIFICATION" to notificationId))
            }
        }

        // Pads the list by 8 dp on every side.
        val padding = dpToPx(8).toInt()
        recyclerView.setPadding(padding, padding, padding, padding)

        // The title comes from the name stored for this URL.
        setTitle(userPrefs.getStringValue("prefsKeyNameForUrl_$url"))
    }

    /**
     * Handles font choices from the pickers and finished uploads, applying each to the row saved
     * in pendingPosition or the index carried by the event.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdFontSelected" -> {
                // A missing or foreign extra falls back to this screen's brand kit context.
                val brandKitContext = event.extra as? BrandKitContext ?: this.brandKitContext
                val data = event.data

                // Accepts choices for this screen's context or the company kit, and ignores events
                // whose flag is true.
                if (data is FontSelection && (brandKitContext == this.brandKitContext || brandKitContext == BrandKitContext.COMPANY_ASSETS) && event.flag != true) {
                    val family = data.family.name
                    val variant = data.variant.toVariantName(false)
                    val familyObj = data.family

                    // A family from outside the brand kit is mapped directly if the kit already
                    // has that family and variant; otherwise it is first added to the kit.
                    if (!familyObj.isFromBrandKit()) {
                        val foundFont = brandKitFonts(brandKitContext)?.firstNotNullOfOrNull {
                            if (it.family == family && it.variants.any { it.name == variant })
                                it
                            else
                                null
                        }

                        if (foundFont != null) {
                            replaceFont(pendingPosition, FontAction.REPLACE_WITH_BRAND_KIT, family, variant)
                            return
                        }
                        // Index and action are captured now because pendingPosition may change
                        // before the async callback runs.
                        val index = pendingPosition
                        val action = FontAction.REPLACE_WITH_BRAND_KIT

                        setLoading(true)
                        val context = this
                        // Throws if the family has no file URL for the chosen variant.
                        Fonts.addToBrandKit(this, brandKitContext, familyObj.fileUrls()[data.variant]!! as String, family, variant, false) { brandKitFont ->
                            brandKitFont?.let {
                                // The mapping uses the family and last variant of the font the
                                // brand kit returns.
                                replaceFont(index, action, it.family, it.variants.last().name)
                            }
                            // finishRefresh runs even when the add fails and no font comes back.
                            context.finishRefresh()
                        }
                        return
                    } else {
                        // A brand kit family needs no upload and is mapped at once.
                        replaceFont(pendingPosition, FontAction.REPLACE_WITH_BRAND_KIT, family, variant)
                        return
                    }
                }

                // Google font picks are recorded as REPLACE_WITH_GOOGLE and use the first variant
                // and the first file URL.
                if (data is FontPickEvent && (brandKitContext == this.brandKitContext || brandKitContext == BrandKitContext.COMPANY_ASSETS)) {
                    val family = data.name
                    val variant = data.variants().first()

                    val foundFont = brandKitFonts(brandKitContext)?.firstNotNullOfOrNull {
                        if (it.family == family && it.variants.any { it.name == variant })
                            it
                        else
                            null
                    }

                    if (foundFont != null) {
                        replaceFont(pendingPosition, FontAction.REPLACE_WITH_GOOGLE, family, variant)
                        return
                    }
                    val index = pendingPosition
                    val action = FontAction.REPLACE_WITH_GOOGLE

                    setLoading(true)
                    val context = this
                    Fonts.addToBrandKit(this, brandKitContext, data.files().values.first(), family, variant, false) { brandKitFont ->
                        brandKitFont?.let {
                            replaceFont(index, action, it.family, it.variants.last().name)
                        }
                        context.finishRefresh()
                    }
                    return
                }
            }
            "cmdFileUploaded" -> {
                // The uploaded file name is split into family and variant; the row comes from the
                // event Bundle and defaults to pendingPosition.
                val filename = event.fileName!!
                val familyAndVariant = filename.toFontFamilyAndVariant()
                val index = (event.data as Bundle).getInt("index", pendingPosition)

                // With no target row (-1), the upload is ignored.
                if (index > -1) {
                    val brandKitContext = this.brandKitContext
                    val action = FontAction.UPLOAD_FILE

                    setLoading(true)
                    val context = this
                    // Uploads always go to this screen's own brand kit context, not the company
                    // one.
                    Fonts.addToBrandKit(this, brandKitContext, event.url!!, familyAndVariant.first, familyAndVariant.second, true) { brandKitFont ->
                        brandKitFont?.let {
                            replaceFont(index, action, it.family, it.variants.last().name)
                        }
                        context.finishRefresh()
                    }
                    return
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // 5002 is the request code used by the upload button.
            5002 -> when {
                grantResults.anyDenied() -> toast(formatString(R.string.s_needs_access_to_your_external_storage_for_you_to_upload_a_font, SupportInfo.appNameFull))
                // An empty result means the request was interrupted, so the picker does not open.
                grantResults.isNotEmpty() -> pickFontFile()
            }
        }
    }

    /**
     * savedPosition is set before super so the base class save sees the current row.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        savedPosition = pendingPosition
        super.onSaveInstanceState(outState)
        // Saved as ordinals, so reordering FontAction would remap restored choices.
        outState.putIntegerArrayList("FONT_ACTIONS", fontActions.map { it.ordinal }.toCollection(ArrayList()))
        outState.putBoolean("USER_HAS_FONTS", userHasFonts)
    }

    /**
     * Both option row types share one holder; every other type is a font row.
     */
    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<String> = when (viewType) {
        -1, -2 -> OptionsViewHolder(v)
        else -> ViewHolder(v)
    }

    /**
     * success means fonts are swapped automatically, fontsAreReal means the PDF's own fonts count
     * as usable, and byTheUser means every row was handled by hand.
     */
    private fun handleFonts(success: Boolean, fontsAreReal: Boolean, byTheUser: Boolean) {
        log("About to import ${url.toFileName()} with was_swapped=$success, real_fonts=$fontsAreReal${if (byTheUser) ", fonts handled manually" else ""}")

        Analytics.track(
            "Edit PDF WIP",
            mapOf(
                "error" to "user_replaced_fonts",
                "was_swapped" to success.toString(),
                "real_fonts" to fontsAreReal.toString(),
                "manually" to byTheUser.toString(),
                "has_non_embedded_fonts" to notEmbeddedFonts.isNotEmpty().toString(),
                "has_unsafe_fonts" to unsafeFonts.isNotEmpty().toString()
            )
        )

        // Both flags are stored per URL before the service starts.
        userPrefs.putBoolean("prefsKeyPdfSwappedFontsForUrl_$url", success)
        userPrefs.putBoolean("prefsKeyPdfRealFontsForUrl_$url", fontsAreReal)

        // Restarts the import for this URL and then leaves the screen.
        startServiceCompat(intentFor<PdfImportService>("item" to url).setData(null))
        RedirectTarget.PDF.redirect(this, "handled")
        finish()
    }

    /**
     * Non-null name and variant store a mapping for the row's font; a null in either removes it.
     */
    private fun replaceFont(index: Int, action: FontAction, brandKitFontName: String?, brandKitFontVariant: String?) {
        try {
            // Locks the map, prefs write and action update together, since async brand kit
            // callbacks can also land here.
            synchronized(this) {
                // An index out of range throws here and ends up logged by the catch below.
                val originalFont = items[index]

                if (brandKitFontName != null && brandKitFontVariant != null) {
                    fontReplaceMap.put(originalFont, JSONObject().put("family", brandKitFontName).put("variant", brandKitFontVariant))
                } else {
                    fontReplaceMap.remove(originalFont)
                }

                log("Manually mapped $originalFont to $brandKitFontName - $brandKitFontVariant")

                userPrefs.putString("prefsKeyPdfFontReplaceMapForUrl_$url", fontReplaceMap.toString())
                fontActions[index] = action
                updateItem(index)
            }

            // Once every row has an action other than NONE, the import continues without further
            // input.
            if (fontActions.count { it == FontAction.NONE } == 0)
                handleFonts(false, true, true)
        } catch (t: Throwable) {
            // Coroutine cancellation is rethrown rather than logged.
            if (t is CancellationException) throw t
            logException(Log.ERROR, t)
        }
    }

    /**
     * How a row's font is resolved; NONE means it is still unresolved.
     */
    private enum class FontAction {
        NONE,
        REPLACE_WITH_BRAND_KIT,
        REPLACE_WITH_GOOGLE,
        UPLOAD_FILE
    }

    /**
     * Font row with three replacement buttons plus the current replacement's name shown in its own
     * typeface.
     */
    private inner class ViewHolder(v: View) : ItemViewHolder(v) {
        val name: TextView = v.findViewById(R.id.tvName)
        val replacementName: TextView = v.findViewById(R.id.tvReplacementName)
        val brandKitButton: ImageView = v.findViewById(R.id.bReplaceWithBrandKitFont)
        val googleButton: ImageView = v.findViewById(R.id.bReplaceWithGoogleFont)
        val uploadButton: ImageView = v.findViewById(R.id.bUploadFont)
        val brandKitFrame: View = v.findViewById(R.id.flReplaceWithBrandKitFont)
        val googleFrame: View = v.findViewById(R.id.flReplaceWithGoogleFont)
        val uploadFrame: View = v.findViewById(R.id.flUploadFont)
        /**
         * Layout params of the replacement name view, edited in bind to change its alignment.
         */
        val replacementLayoutParams = name.layoutParams as RelativeLayout.LayoutParams

        /**
         * Records the row and opens the matching picker; the result later reaches replaceFont.
         */
        private fun handleAction(i: Int, action: FontAction) {
            pendingPosition = i

            when (action) {
                FontAction.REPLACE_WITH_BRAND_KIT -> {
                    startActivity<FontPickerActivity>()
                }
                FontAction.REPLACE_WITH_GOOGLE -> {
                    DialogScreen.GOOGLE_FONT_PICKER.create().let { dialog ->
                        com.dorderio.core.util.putArgs(dialog, "argBrandKitContext" to brandKitContext.ordinal)
                        showDialog(dialog, false)
                    }
                }
                // The picker opens at once only if storage permission is already held; otherwise
                // onRequestPermissionsResult opens it.
                FontAction.UPLOAD_FILE -> if (ensurePermissions(this@PdfImportActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 5002))
                    pickFontFile()
                // NONE clears any saved mapping for the row.
                FontAction.NONE -> replaceFont(pendingPosition, action, null, null)
            }
        }

        init {
            importPdf.cell.button.replaceWithBrandKitFont.set(brandKitButton)
            importPdf.cell.button.replaceWithGoogleFont.set(googleButton)
            importPdf.cell.button.uploadFont.set(uploadButton)

            // Checked once when the holder is built, so a later change to userHasFonts does not
            // affect existing holders.
            if (!userHasFonts)
                brandKitFrame.visibility = View.GONE

            // The Int the click lambda receives is passed on as the row index.
            brandKitButton.onClick { handleAction(it, FontAction.REPLACE_WITH_BRAND_KIT) }

            googleButton.onClick { handleAction(it, FontAction.REPLACE_WITH_GOOGLE) }

            uploadButton.onClick { handleAction(it, FontAction.UPLOAD_FILE) }

            brandKitButton.setLongClickToast(formatString(R.string.replace_with_s_font, string(R.string.brand_kit)))
            googleButton.setLongClickToast(formatString(R.string.replace_with_s_font, "Google"))
            setLongClickToastRes(R.string.upload_true_font_file, uploadButton)
        }

        /**
         * Shows the original font name, its saved replacement if any, and button colours for the
         * row's action.
         */
        override fun bind(i: Int, item: String) {
            item.let { originalFont ->
                val replacementLayoutParams = replacementLayoutParams
                val replacementName = replacementName
                // A saved replacement makes the name visible and drops the bottom alignment.
                fontReplaceMap.optJSONObject(originalFont)?.also { replacements ->
                    val brandKitFontName = replacements.getString("family")
                    val brandKitFontVariant = replacements.getString("variant").toReadableVariant()

                    replacementLayoutParams.run {
                        removeRule(RelativeLayout.ALIGN_BOTTOM)
                        replacementName.typeface = null
                        // For example, family "Roboto" with variant "Bold" shows "Roboto Bold",
                        // and with "Regular" shows just "Roboto".
                        replacementName.text = "$brandKitFontName${if (brandKitFontVariant != "Regular") " $brandKitFontVariant" else ""}"
                        replacementName.visibility = View.VISIBLE

                        // The family is looked up in the user kit first and then in the company
                        // kit, and must have a file for the variant.
                        brandKitFamilies(brandKitContext)?.firstOrNull { it.name == brandKitFontName && it.fileUrls().containsKey(brandKitFontVariant) }
                            ?: brandKitFamilies(BrandKitContext.COMPANY_ASSETS)?.firstOrNull { it.name == brandKitFontName && it.fileUrls().containsKey(brandKitFontVariant) }
                    }?.let { family ->
                        Fonts.loadTypeface(this@PdfImportActivity, family, brandKitFontVariant) { typeface ->
                            if (boundPosition() == i)
                                replacementName.typeface = typeface
                        }
                    }
                } ?: run {
                    // With no replacement, the name view is hidden and aligned to the upload
                    // frame's bottom.
                    replacementLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.flUploadFont)
                    replacementName.visibility = View.GONE
                }
                // Rule changes only take effect after a new layout pass.
                replacementName.parent.requestLayout()

                name.text = originalFont

                fontActions[i].let { action ->
                    val notReplaced = action == FontAction.NONE
                    val isBrandKit = action == FontAction.REPLACE_WITH_BRAND_KIT
                    val isGoogle = action == FontAction.REPLACE_WITH_GOOGLE
                    val isCustom = action == FontAction.UPLOAD_FILE

                    // The chosen action's button is dark gray, and the others are light gray; with
                    // no choice yet, brand kit and upload use the accent colour.
                    brandKitButton.tint(if (isBrandKit) colorOf(R.color.gray7, this@PdfImportActivity) else if (notReplaced) accentColor(this@PdfImportActivity) else colorOf(R.color.gray5, this@PdfImportActivity))
                    if (notReplaced)
                        // With no choice yet, the Google button shows its own image instead of a
                        // tint.
                        googleButton.setImageResource(R.drawable.source_google)
                    else
                        googleButton.tint(colorOf(if (isGoogle) R.color.gray7 else R.color.gray5, this@PdfImportActivity))
                    uploadButton.tint(if (isCustom) colorOf(R.color.gray7, this@PdfImportActivity) else if (notReplaced) accentColor(this@PdfImportActivity) else colorOf(R.color.gray5, this@PdfImportActivity))

                    // The chosen action's frame gets a light background, and the others are
                    // cleared to 0.
                    brandKitFrame.setBackgroundColor(if (isBrandKit) colorOf(R.color.gray2, this@PdfImportActivity) else 0)
                    googleFrame.setBackgroundColor(if (isGoogle) colorOf(R.color.gray2, this@PdfImportActivity) else 0)
                    uploadFrame.setBackgroundColor(if (isCustom) colorOf(R.color.gray2, this@PdfImportActivity) else 0)
                }
            }
        }
    }

    /**
     * Option row whose skip and swap buttons end the screen through handleFonts.
     */
    private inner class OptionsViewHolder(v: View) : StaticViewHolder(v) {
        init {
            val skip: View? = v.findViewById(R.id.bSkip)
            val swap: View? = v.findViewById(R.id.bSwap)

            importPdf.button.useAsIs.set(skip)
            importPdf.button.replaceFontsForMe.set(swap)

            // Skip keeps the original fonts; they count as real only when no font is missing or
            // unsafe.
            skip?.setOnClickListener { handleFonts(false, missingFonts.isEmpty() && unsafeFonts.isEmpty(), false) }
            // Swap asks for automatic replacement without marking the fonts as real.
            swap?.setOnClickListener { handleFonts(true, false, false) }
        }
    }
}
