/*
 * Lets the user assign colors to six brand kit color placeholders, each bound to a row view by key
 * through the superclass constructor. Tapping a row opens a color picker seeded with the current
 * color or a black or white default, and the pick comes back through onActivityResult. Before
 * applying it, the cached brand kit content elements and color list must both be present; missing
 * ones are fetched on the IO dispatcher and both paths end in the same completion check on the
 * main thread. A color already linked to the placeholder is PATCHed on the server, while an
 * unlinked one is saved as a new asset.
 */
package com.dorderio.app.fragments.tour

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.solrelix.dorderio.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.main.ColorPickerActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.ColorAsset
import com.dorderio.app.model.cachedColors
import com.dorderio.app.model.cachedElements
import com.dorderio.app.model.elementFor
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.apiUrl
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.colorToHex
import com.dorderio.app.utilities.tintDrawable
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.colorBackground
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchOnMain
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.setVisibility
import intents.ActivityLauncher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SetupPlaceholdersColors : PlaceholderAssetSetup<BrandKitAsset>(
    when (AppConfig.microApp) {
        MicroApp.LOGO -> null
        else -> null
    },
    "colour_primary" to R.id.bPrimary,
    "colour_secondary" to R.id.bSecondary,
    "colour_tertiary" to R.id.bTertiary,
    "colour_quaternary" to R.id.bQuaternary,
    "colour_black" to R.id.bBlack,
    "colour_white" to R.id.bWhite
) {
    private val valuesByKey = mutableMapOf<String, Any>()

    override val screen = DialogScreen.SETUP_PLACEHOLDERS_COLORS

    // Casts every asset to ColorAsset, so a different BrandKitAsset subtype passed here throws
    // ClassCastException.
    override fun getColorString(asset: BrandKitAsset) = (asset as ColorAsset).hexCode

    override fun onClick(group: ViewGroup, key: String, asset: BrandKitAsset?) {
        // A null asset means nothing is assigned yet, so black and white fall back to their opaque
        // ARGB ints and other keys send no preselected color.
        val colorAsset = asset as ColorAsset?
        val params = arrayOf<Pair<String, Any?>>(
            "argDisableNoColorOption" to true,
            "argBrandKitContext" to brandKitContext.ordinal,
            "item" to (colorAsset?.color ?: when (key) {
                "colour_black" -> -16777216
                "colour_white" -> -1
                else -> null
            })
        )

        activity?.let { ActivityLauncher.createIntent(it, ColorPickerActivity::class.java, *params) }?.let {
            startActivityForResult(it, 9103)
        }
    }

    // Expects child 1 of the row group to be the hex label and child 2 the swatch; the safe casts
    // skip either view if its type differs.
    override fun setValue(group: ViewGroup, key: String, asset: BrandKitAsset?) {
        val colorAsset = asset as ColorAsset?

        (group.getChildAt(1) as? TextView)?.text = colorAsset?.hexCode ?: when (key) {
            "colour_black" -> "#000000"
            "colour_white" -> "#FFFFFF"
            else -> null
        }

        (group.getChildAt(2) as? ImageView)?.run {
            val color = colorAsset?.color ?: when (key) {
                "colour_black" -> -16777216
                "colour_white" -> -1
                else -> null
            }

            // A null color only happens for a key other than black or white with no asset, and
            // those rows show the stroked empty circle instead of a tint.
            if (color != null) {
                drawable?.let { tintDrawable(it, color, colorBackground, context) }
            } else {
                setImageResource(R.drawable.solid_circle_stroked)
            }
        }
    }

    override fun clearValues() {
        valuesByKey.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 9103 must match the request code passed in onClick.
        if (requestCode == 9103 && resultCode == Activity.RESULT_OK) {
            // Read once when the result arrives, so the async completion below applies the pick to
            // that key.
            val key = selectedKey
            // Missing data or a missing extra yields 0, which the later branches treat as no color
            // picked.
            val color = data?.getIntExtra("item", 0) ?: 0
            var error = false
            // These flags are shared with both fetch coroutines and checkCompletion. They are only
            // set and read on the main dispatcher, so the two completions cannot race.
            var contentLoaded = brandKitContext.cachedElements != null
            var colorsLoaded = brandKitContext.cachedColors != null

            // Applies the picked color once both the brand kit content and colors are available
            suspend fun checkCompletion() {
                withContext(mainDispatcher) {
                    if (contentLoaded && colorsLoaded) {
                        if (error) {
                            loadingView?.let { setVisibility(View.GONE, it) }
                            showLoadError()
                        } else {
                            // Resolves the placeholder key to its content element, then finds the
                            // cached color whose id matches that element's assetId.
                            val asset = brandKitContext.elementFor(key)?.let { element ->
                                brandKitContext.cachedColors!!.firstOrNull { it.id == element.assetId } as ColorAsset?
                            }

                            val url = "${BrandKitAssetType.COLOR.endpointFor(brandKitContext.isPublic)}/${asset?.id}"

                            if (asset != null && color != 0) {
                                // Edits a copy so the shown asset keeps its old value unless the
                                // PATCH succeeds.
                                val clone = ColorAsset(asset.toJSONObject())
                                clone.value = colorToHex(color)

                                loadingView?.let { setVisibility(View.VISIBLE, it) }

                                FirestarterK(
                                    activity,
                                    url,
                                    clone.jsonForUpdate().toRequestBody(),
                                    Constants.apiUrl,
                                    method = MethodType.PATCH
                                ) { response ->
                                    loadingView?.let { setVisibility(View.GONE, it) }

                                    if (response.result != null) {
                                        // Copies the new hex into the original only after a
                                        // non-null server result, then refreshes the row for this
                                        // key.
                                        asset.value = clone.value
                                        updateAsset(asset, key)
                                    } else {
                                        showLoadError()
                                    }
                                }
                            } else if (color != 0) {
                                // No color is linked to this placeholder yet, so a fresh
                                // ColorAsset holding only the picked hex is saved under the key.
                                saveAsset(ColorAsset().apply { value = colorToHex(color) }, key)
                            } else {
                                // Hides the spinner that may have been shown while the fetches
                                // ran.
                                loadingView?.let { setVisibility(View.GONE, it) }
                            }
                        }
                    }
                }
            }

            // When both caches are already filled, no fetch runs and the completion check is
            // launched directly.
            if (contentLoaded && colorsLoaded) {
                lifecycleScope.launchOnMain { checkCompletion() }
            } else {
                loadingView?.let { setVisibility(View.VISIBLE, it) }
            }

            if (!contentLoaded) {
                lifecycleScope.launch(ioDispatcher) {
                    // Any failed fetch sets error, and checkCompletion then shows the load error
                    // instead of applying the color.
                    if (!repository.fetchAssets(brandKitContext, BrandKitAssetType.CONTENT, activity).success) {
                        error = true
                    }
                    withContext(mainDispatcher) {
                        contentLoaded = true
                        // Whichever fetch finishes first returns from checkCompletion without
                        // acting, because the other flag is still false. The second one applies
                        // the result.
                        checkCompletion()
                    }
                }
            }

            if (!colorsLoaded) {
                lifecycleScope.launch(ioDispatcher) {
                    if (!repository.fetchAssets(brandKitContext, BrandKitAssetType.COLOR, activity).success) {
                        error = true
                    }
                    withContext(mainDispatcher) {
                        colorsLoaded = true
                        checkCompletion()
                    }
                }
            }
        }
    }
}
