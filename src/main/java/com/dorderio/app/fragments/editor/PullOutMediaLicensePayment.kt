package com.dorderio.app.fragments.editor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.Licenseable
import com.dorderio.core.util.picassoRequest

/**
 * The editor's panel for the paid media of a design ("argLicenseables"): each with its picture and
 * price; a tap picks it for licensing, and the payment goes through [LicensePaymentScreen].
 */
class PullOutMediaLicensePayment : LicensePaymentScreen() {
    override val screen: Screen
        get() = Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT

    override fun getItemLayout(viewType: Int) = R.layout.item_media

    override fun createViewHolder(v: View, viewType: Int) = LicenseableViewHolder(v)

    override fun isSelectedAt(position: Int) = items[position].licenseId == selectedLicenseId

    override fun onItemClick(v: View, position: Int) {
        items[position].licenseId?.let { onLicenseSelected(it, false) }
    }

    inner class LicenseableViewHolder(v: View) : ItemViewHolder(v) {
        private val thumb = v.findViewById<ImageView>(R.id.ivThumb)!!
        private val price = v.findViewById<TextView>(R.id.tvTitle)!!

        override fun bind(position: Int, item: Licenseable) {
            picassoRequest(item.thumbUrl ?: item.url).fit().centerCrop().into(thumb)
            price.text = item.priceCodeOrCredits
            itemView.isSelected = isSelectedAt(position)
        }
    }
}
