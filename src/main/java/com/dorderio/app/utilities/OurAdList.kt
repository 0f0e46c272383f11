package com.dorderio.app.utilities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.dorderio.app.model.Ad
import com.dorderio.app.model.Event
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.loadImage
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import com.squareup.picasso.RequestCreator
import java.lang.ref.WeakReference

/**
 * A list that places the program's own ads ([Ad.cached]) among its items: the first at
 * [firstAdPosition], then one after every [adRepeatInterval] items (never again when that is 0).
 * Ad rows have the view type [AD_VIEW_TYPE].
 */
interface OurAdList<T> {
    /** Items between two ads; 0 places a single ad. */
    fun adRepeatInterval(): Int = adRowInterval()

    /** The position of the first ad. */
    fun firstAdPosition(): Int = firstAdOffset()

    /** The position of the first ad, for lists that set it under this name. */
    fun firstAdOffset(): Int = 0

    /** Whether this list shows ads to this user at all. */
    fun isAdSupported(): Boolean = true

    /** Whether ads are switched on for this list now. */
    fun adsEnabled(): Boolean = true

    /** The ad that an item shows; null for an item that is no ad. */
    val T.ad: Ad? get() = null

    fun isAd(item: T): Boolean = item.ad != null

    /** The index among the placed ads of the ad that [item] shows; -1 for an item that is no ad. */
    fun getAdIndex(item: T): Int = if (isAd(item)) item.adPosition.coerceAtLeast(0) else -1

    /** The item that shows [ad] as the [index]th ad placed in the list. */
    fun createAdItem(index: Int, ad: Ad): T

    fun isAdPosition(position: Int): Boolean

    fun isAdViewType(viewType: Int): Boolean = viewType == AD_VIEW_TYPE

    /**
     * [items] without the ads that they hold, with ads placed among them afresh. With [fromStart] the
     * ads are taken from the first one on; else they go on after the last ad that [items] held.
     */
    fun insertAds(items: Collection<T>, fromStart: Boolean): Collection<T> {
        val content = items.filter { getAdIndex(it) == -1 }
        val ads = Ad.cached()
        if (!isAdSupported() || !adsEnabled() || ads.isEmpty()) return content
        if (content.isEmpty()) return if (showsAdsWhenEmpty()) listOf(createAdItem(0, ads[0])) else content

        val first = firstAdPosition()
        val interval = adRepeatInterval()
        var adIndex = if (fromStart) 0 else items.maxOfOrNull { getAdIndex(it) + 1 } ?: 0
        val result = ArrayList<T>(content.size + 1 + if (interval > 0) content.size / interval else 0)
        for (item in content) {
            val position = result.size
            if (position == first || interval > 0 && position > first && (position - first) % (interval + 1) == 0) {
                result.add(createAdItem(adIndex, ads[adIndex % ads.size]))
                adIndex++
            }
            result.add(item)
        }
        return result
    }

    /** Events for the list; an ad list handles none of its own. */
    fun onEventMainThread(event: Event) {}

    /** Items between two ads, for lists that set it under this name ([adRepeatInterval]). */
    fun adRowInterval(): Int = 0

    /** Whether the list shows an ad while it has no items. */
    fun showsAdsWhenEmpty(): Boolean = false

    /** The index among the placed ads of the ad that an item shows; -1 for an item that is no ad. */
    val T.adPosition: Int get() = -1

    /** [items] with ads placed among them from the first one on. */
    fun withAds(items: Collection<T>?): Collection<T>? = items?.let { insertAds(it, true) }

    /** A next page of [items], with ads placed among them after those that the list shows. */
    fun withAdsAppended(items: Collection<T>): Collection<T> = insertAds(items, false)

    /** Ad rows have [AD_VIEW_TYPE]; other rows 0. */
    fun getItemViewType(position: Int): Int = if (isAdPosition(position)) AD_VIEW_TYPE else 0

    /** The row of an ad: shows its picture, and a tap opens its page. */
    open class AdViewHolder<T>(recycler: Recycler<T>, v: View) : RecyclerViewHolder<T>(recycler, v, false) {
        private val ownerRef = WeakReference(recycler)

        /** The list that shows the ad; null once it is gone. */
        val owner: Recycler<T>? get() = ownerRef.get()

        val adView: ImageView = v.findViewById(R.id.ivAd)

        override fun bind(position: Int, item: T) {
            @Suppress("UNCHECKED_CAST")
            val ad = (owner as? OurAdList<T>)?.run { item.ad } ?: return
            adView.contentDescription = ad.title
            @Suppress("UNCHECKED_CAST")
            loadImage(ad.imageUrl, adView, modification = OurAdListViewHolderFunction() as Recycler<T>.(RequestCreator) -> Unit)
            itemView.setOnClickListener { view ->
                val url = ad.url ?: return@setOnClickListener
                Analytics.logEvent("Our ad tapped", mapOf("ad" to ad.id))
                try {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    view.context.toast(R.string.we_could_not_process_your_request_at_this_time)
                }
            }
        }

        companion object {
            /** An ad's picture fills its row, cropped to it, once the row is laid out. */
            @JvmStatic
            fun configureRequest(recycler: Recycler<*>, request: RequestCreator): Any {
                request.fit().centerCrop()
                return Unit
            }
        }
    }

    companion object {
        const val AD_VIEW_TYPE = 100

        /** Whether [list] may show ads: it is an ad list that supports them, and the account pays for no plan. */
        fun canShowAds(list: Any?): Boolean = (list as? OurAdList<*>)?.isAdSupported() == true && !isAdFree()
    }
}
