/*
 * Shows a digital card in a sheet so that it can be shared. onCreateView reads the card from the
 * arguments, fills in its name, and has QRGenerator build a QR code from the card's id and
 * branding. It then wires the share button to a plain-text send chooser that carries the card's
 * share link.
 */
package com.dorderio.app.fragments.businesscard.dialog

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.DigitalCard
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.QRGenerator
import com.dorderio.core.fragment.DialogScreenFragment
import com.solrelix.dorderio.R

/**
 * Shares a digital card ("argCardDetails"): shows its QR code to be scanned, and hands its link to
 * the apps that share text.
 */
class ShareCard : DialogScreenFragment() {
    override val layoutRes: Int get() = R.layout.dialog_share_card

    override val screenType: Type get() = Type.SHEET

    private val card: DigitalCard? get() = arguments?.getSerializable("argCardDetails") as? DigitalCard

    override fun onCreateView(savedInstanceState: android.os.Bundle?) {
        // With no argument, or one that is not a DigitalCard, the sheet closes at once and nothing
        // is filled in.
        val card = card ?: return dismiss()
        val view = requireView()
        view.findViewById<TextView>(R.id.tvName).text = card.fullName()
        // The bitmap arrives through the callback, so the image view is set only when QRGenerator
        // delivers it.
        QRGenerator.generate(lifecycleScope, card.id, card.fluerBranding) { view.findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(it) }
        view.findViewById<TextView>(R.id.bShare).setOnClickListener {
            Analytics.track("Digital card shared")
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, card.shareLink())
            startActivity(Intent.createChooser(send, getString(R.string.share)))
            // The sheet is dismissed right after the chooser starts, so it is not left open behind
            // the sharing app.
            dismiss()
        }
    }
}
