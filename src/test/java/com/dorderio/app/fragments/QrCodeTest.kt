/*
 * Drives the QR code screen the way a user would. The screen is added to the main activity and a
 * link is typed into its field. The test then waits until the image view holds a bitmap and the
 * screen's state carries the link. The bitmap is read back with ZXing, and the pro button is
 * clicked to save the picture into the download folder.
 */
package com.dorderio.app.fragments

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.widget.ImageView
import com.dorderio.app.Screen
import com.dorderio.app.SignedInRun
import com.dorderio.app.utilities.downloadFolder
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.solrelix.dorderio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The QR code screen makes the code of a link as it is typed, and saves it as a picture. */
@RunWith(RobolectricTestRunner::class)
class QrCodeTest : SignedInRun() {

    /**
     * Copies the bitmap's pixels row by row (stride equal to the width) into ZXing's luminance
     * source; decode throws when no QR code is found, which fails the test.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    @Test
    fun aLinkTypedBecomesAQrCodeThatIsSaved() {
        val main = main()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, Screen.QR_CODE.create()).commitNow()
        val qr = find(main, QrCode::class.java) { it.view != null }
        qr.requireView().findViewById<EditText>(R.id.etQrContent).setText("example.com/menu")
        val image = qr.requireView().findViewById<ImageView>(R.id.ivQrCode)
        assertTrue(idleUntil { (image.drawable as? BitmapDrawable)?.bitmap != null && qr.currentState?.content == "https://example.com/menu" })
        assertEquals("https://example.com/menu", decode((image.drawable as BitmapDrawable).bitmap))
        assertTrue(qr.proButton().isEnabled)
        qr.proButton().performClick()
        // Saving counts only once a non-empty file whose name starts with qr_code_ appears in the
        // download folder.
        assertTrue(idleUntil { main.downloadFolder().listFiles().orEmpty().any { it.name.startsWith("qr_code_") && it.length() > 0 } })
    }
}
