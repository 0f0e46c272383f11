package com.dorderio.app.fragments.businesscard

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.SignedInRun
import com.dorderio.app.activity.businesscard.CardOnboardingActivity
import com.dorderio.app.fragments.businesscard.main.CreateCard
import com.dorderio.app.model.CommandEvent
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.solrelix.dorderio.R
import de.greenrobot.event.EventBus
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The digital card banner of the template carousels makes the user's first card. */
@RunWith(RobolectricTestRunner::class)
class BusinessCardsTest : SignedInRun() {

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    @Test
    fun theDigitalCardBannerCreatesACardWithItsQrCode() {
        val main = main()
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault())
        poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)
        CommandEvent("cmdTryDigitalCard", "business cards collection").send()
        var started: android.content.Intent? = null
        assertTrue(idleUntil { started = shadowOf(main).nextStartedActivity; started != null })
        assertEquals(CardOnboardingActivity::class.java.name, started!!.component!!.className)

        val onboarding = Robolectric.buildActivity(CardOnboardingActivity::class.java, started).setup().get()
        val card = find(onboarding, CreateCard::class.java) { it.view != null }
        val view = card.requireView()
        assertTrue(idleUntil { view.findViewById<View>(R.id.vCard).visibility == View.VISIBLE })

        val cards = JSONArray(stored("brand/companies/dorderio/cards"))
        assertEquals(1, cards.length())
        assertEquals("ann", cards.getJSONObject(0).getString("name"))
        assertEquals("ann", view.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("ann@example.com", view.findViewById<TextView>(R.id.tvEmail).text.toString())

        val qr = view.findViewById<ImageView>(R.id.ivPreviewStub)
        assertTrue(idleUntil { (qr.drawable as? BitmapDrawable)?.bitmap != null })
        assertEquals(card.digitalCardViewModel.state.value.card!!.shareLink(), decode((qr.drawable as BitmapDrawable).bitmap))
    }
}
