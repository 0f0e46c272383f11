package com.dorderio.app.utilities

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.dorderio.app.viewmodel.qrcode.QrViewField
import com.dorderio.core.util.picassoRequest
import com.dorderio.core.base.recycler.loadImage

// What the digital card screens ask of the account and of the cards' pictures.

/** True when the user's plan is paid, which takes the app's branding off his cards' QR codes. */
val isPaidFluer: Boolean get() = isPro

/** True when a new card must be activated by upgrading before others can open it: without a paid plan. */
fun needsCardActivation(): Boolean = !isPro

/** True when the user's account keeps a brand colour of its own ("brand_color"). */
fun hasCustomBrandColor(): Boolean = !storedAccount?.optString("brand_color").isNullOrEmpty()

/**
 * The path under a card picture's URL that serves it in [field]'s size ("1100x500"); empty when
 * there is no picture.
 */
fun String?.imageSizePath(field: QrViewField): String =
    if (isNullOrEmpty()) "" else "${field.size.width.toInt()}x${field.size.height.toInt()}"

/** Loads the picture at [url] into this view while [fragment] lives. */
fun ImageView.loadUrl(url: String?, fragment: Fragment) {
    if (fragment.isAdded) picassoRequest(url).into(this)
}

/** Offers the upgrade for [reason]; when [forced] the offer opens even for a paid plan. */
fun android.app.Activity?.goPro(reason: String, forced: Boolean = false, fragment: Fragment? = null) {
    if (forced || !isPro) showUpgrade(reason, fragment = fragment)
}

/** True on a screen narrower than a tablet's. */
val Fragment.isPhone: Boolean get() = resources.configuration.smallestScreenWidthDp < 600

/** True when the user's plan is paid, which unlocks all of his cards, not only the first. */
val hasSubscription: Boolean get() = isPro

/**
 * True when the user may go through the card making on his own: with a paid plan, or for his first
 * card; else making another card offers the upgrade.
 */
val usesFullFlow: Boolean get() = hasSubscription || com.dorderio.app.model.Cache.digitalCards.isNullOrEmpty()

/** The path under the card picture at [url] that serves it in [field]'s size; see [imageSizePath]. */
fun imageUrlFor(url: String?, field: QrViewField): String = url.imageSizePath(field)

/** Loads the logo at [url] into this view for the list row [holder]. */
fun <T> ImageView.loadLogo(url: String?, holder: com.dorderio.core.base.recycler.RecyclerViewHolder<T>) =
    holder.loadImage(url = url, imageView = this)

/** True when the lists' cache holds a list under [cacheKey]. */
fun usesCachedData(cacheKey: String): Boolean = com.dorderio.app.model.Cache.lists.containsKey(cacheKey)

/**
 * Offers the upgrade for [action]; a [serviceFlowEvent] is also tracked as an upgrade asked for in
 * the middle of a service's flow.
 */
fun android.app.Activity?.showUpgrade(action: String, serviceFlowEvent: Boolean) {
    if (serviceFlowEvent) Analytics.track("Service flow upgrade", com.dorderio.app.AnalyticsParams.of("action", action))
    openUpgrade(action)
}
