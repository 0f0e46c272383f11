package com.dorderio.app.fragments.tour

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.fragments.library.BrandKitRepository
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitElement
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.elementFor
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.editedKey
import com.dorderio.core.util.toKey
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * A setup dialog in which the user picks the brand kit assets (colours, fonts, images) of some
 * placeholders. Each of [keys] names a placeholder and the slot of the layout that shows it; the
 * labels of the slots are the titles given, if any. A placeholder is a field of the brand kit's content
 * (its elements) that points at an asset of the kit ("asset_id"): the dialog loads both, shows each
 * placeholder's asset ([setValue]) and a tap on a slot opens its picker ([onClick]). What the user
 * picks is stored in the kit and the placeholder is pointed at it on the back-end.
 */
abstract class PlaceholderAssetSetup<T : BrandKitAsset>(
    title: List<String>?,
    private vararg val keys: Pair<String, Int>
) : SetupDialogFragment() {

    private val slotTitles = title

    /** The library whose assets are picked, from "argBrandKitContext" (an ordinal). */
    val brandKitContext: BrandKitContext
        get() = arguments?.getInt("argBrandKitContext", -1)?.let { BrandKitContext.entries.getOrNull(it) } ?: BrandKitContext.current()

    val repository get() = BrandKitRepository

    /** The placeholder whose picker is open. */
    var selectedKey: String = ""

    /** The type of the assets that the placeholders point at. */
    open val assetType: BrandKitAssetType
        get() = when (screen) {
            DialogScreen.SETUP_PLACEHOLDERS_COLORS -> BrandKitAssetType.COLOR
            DialogScreen.SETUP_PLACEHOLDERS_FONTS -> BrandKitAssetType.FONT
            else -> BrandKitAssetType.IMAGE
        }

    override val layoutId: Int
        get() = if (screen == DialogScreen.SETUP_PLACEHOLDERS_FONTS) R.layout.dialog_setup_placeholders_fonts else R.layout.dialog_setup_placeholders_colors

    val loadingView: View? get() = view?.findViewById(R.id.progressMain)

    /** The same as [loadingView]. */
    val progressView: View? get() = loadingView

    /** Opens the picker of placeholder [key], shown in [group], which points at [asset]. */
    abstract fun onClick(group: ViewGroup, key: String, asset: T?)

    /** Shows [asset], the asset of placeholder [key], in its slot [group]. */
    abstract fun setValue(group: ViewGroup, key: String, asset: T?)

    /** Opens the photo picker for placeholder [key], which points at [asset]; steps of images pick there. */
    open fun launchPhotoPicker(group: ViewGroup, key: String, asset: T?) {}

    /** Forgets the values kept while the placeholders load again. */
    open fun clearValues() {}

    /** The colour that [asset] is, as reported; null when it is no colour. */
    open fun getColorString(asset: T): String? = null

    /** The font that [asset] is, as reported; null when it is no font. */
    open fun getFontName(asset: T): String? = null

    override fun setupViews(savedInstanceState: android.os.Bundle?) {
        keys.forEachIndexed { i, (key, id) ->
            val group = view?.findViewById<ViewGroup>(id) ?: return@forEachIndexed
            slotTitles?.getOrNull(i)?.let { (group.getChildAt(0) as? TextView)?.text = it }
            group.setOnClickListener {
                selectedKey = key
                editedKey(key)
                onClick(group, key, assetOf(key))
            }
        }
        view?.findViewById<View>(R.id.bRefresh)?.setOnClickListener { load() }
        load()
    }

    override fun addDialogButtons(builder: AlertDialog.Builder) {
        builder.setPositiveButton(R.string.next) { _, _ -> FormatGroup.finishStep(this) }
    }

    /** Loads the placeholders and the kit's assets, where not loaded yet, then shows them. */
    fun load() {
        clearValues()
        view?.findViewById<View>(R.id.bRefresh)?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
        val context = brandKitContext
        lifecycleScope.launch {
            val loaded = listOf(BrandKitAssetType.CONTENT, assetType).all { type ->
                context.getCached(type) != null || repository.fetchAssets(context, type, activity).success
            }
            if (view == null) return@launch
            loadingView?.visibility = View.GONE
            if (loaded) keys.forEach { (key, _) -> show(key) } else showLoadError()
        }
    }

    /** Tells that loading or saving failed and offers to load again. */
    fun showLoadError() {
        loadingView?.visibility = View.GONE
        view?.findViewById<View>(R.id.bRefresh)?.visibility = View.VISIBLE
        toast(R.string.something_went_wrong)
    }

    /** The asset that placeholder [key] points at; null for none. */
    @Suppress("UNCHECKED_CAST")
    fun assetOf(key: String): T? = brandKitContext.elementFor(key)?.let { element ->
        brandKitContext.getCached(assetType)?.firstOrNull { it.id == element.assetId } as T?
    }

    private fun show(key: String) {
        val id = keys.firstOrNull { it.first == key }?.second ?: return
        view?.findViewById<ViewGroup>(id)?.let { setValue(it, key, assetOf(key)) }
    }

    /** Shows [asset], which changed, as the asset of placeholder [key]. */
    fun updateAsset(asset: T, key: String) {
        show(key)
        // The brand kit's lists of that type show the asset added or changed
        CommandEvent("cmdBrandKitItemsUpdated", element = assetType).post()
        Analytics.track(key, mapOf("value" to (getColorString(asset) ?: getFontName(asset) ?: asset.name)))
    }

    /** Adds the new [asset] to the kit, then points placeholder [key] at it. */
    fun saveAsset(asset: T, key: String) {
        val context = brandKitContext
        loadingView?.visibility = View.VISIBLE
        FirestarterK<JSONObject>(activity, assetType.endpointFor(context.isPublic), asset.toJSONObject().toRequestBody(), context.baseUrl) { response ->
            @Suppress("UNCHECKED_CAST")
            val saved = response.result?.let { assetType.createAsset(it.optJSONObject("data") ?: it, true) as T? }
            if (saved == null) return@FirestarterK showLoadError()
            context.getCached(assetType)?.add(saved)
            selectBrandKitAsset(saved, key)
        }
    }

    /** Points placeholder [key] at [asset], an asset of the kit. */
    fun selectBrandKitAsset(asset: T, key: String) {
        val context = brandKitContext
        val element = context.elementFor(key)
        val body = JSONObject().put("name", key).put("type", assetType.toKey()).put("asset_id", asset.id)
        val fields = BrandKitAssetType.CONTENT.endpointFor(context.isPublic)
        loadingView?.visibility = View.VISIBLE
        FirestarterK(activity, if (element != null) "$fields/${element.id}" else fields, body.toRequestBody(), context.baseUrl,
            method = if (element != null) MethodType.PATCH else MethodType.POST) { response ->
            val result = response.result ?: return@FirestarterK showLoadError()
            loadingView?.visibility = View.GONE
            if (element != null) element.assetId = asset.id
            else context.getCached(BrandKitAssetType.CONTENT)?.add(BrandKitElement(result.optJSONObject("data") ?: result))
            updateAsset(asset, key)
        }
    }

    /** Points placeholder [key] (the one whose picker is open when null) at [asset], an asset of the kit. */
    fun onAssetSelected(asset: T, key: String?) = selectBrandKitAsset(asset, key ?: selectedKey)
}
