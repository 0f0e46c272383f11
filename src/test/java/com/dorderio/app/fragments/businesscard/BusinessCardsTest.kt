/*
 * Follows the digital card flows end to end. One flow starts with the banner's command and ends
 * with a card, its stored record and its QR code. Another starts with the redirect push on the
 * launcher intent and passes through the main activity to the card list. Cards are seeded over
 * HTTP, the activities each step starts are built from their intents, and edits come back through
 * an activity result.
 */
package com.dorderio.app.fragments.businesscard

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.SignedInRun
import com.dorderio.app.activity.businesscard.CardOnboardingActivity
import com.dorderio.app.fragments.businesscard.main.CreateCard
import com.dorderio.app.fragments.businesscard.main.DigitalCards
import com.dorderio.app.activity.businesscard.CardEditorActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.utilities.RedirectTarget
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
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
    fun theDigitalCardBannerCreatesACardWithItsQrCode() {
        val main = main()
        // Reads the default EventBus's mainThreadPoster by reflection and clears its handlerActive
        // flag, so the next main-thread post schedules a new handler message. The field names must
        // match the library's, or getDeclaredField throws.
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault())
        poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)
        CommandEvent("cmdTryDigitalCard", "business cards collection").send()
        var started: android.content.Intent? = null
        assertTrue(idleUntil { started = shadowOf(main).nextStartedActivity; started != null })
        // The command must start CardOnboardingActivity from the main activity.
        assertEquals(CardOnboardingActivity::class.java.name, started!!.component!!.className)

        val onboarding = Robolectric.buildActivity(CardOnboardingActivity::class.java, started).setup().get()
        val card = find(onboarding, CreateCard::class.java) { it.view != null }
        val view = card.requireView()
        // The card view becomes visible once the card exists.
        assertTrue(idleUntil { view.findViewById<View>(R.id.vCard).visibility == View.VISIBLE })
        // On a portrait phone the card fits the screen's width.
        assertTrue(view.findViewById<View>(R.id.vCard).layoutParams.width <= view.resources.displayMetrics.widthPixels)

        // Exactly one card must be stored, under the signed-in user's name, and that name and
        // email must also show on the card.
        val cards = JSONArray(stored("brand/companies/dorderio/cards"))
        assertEquals(1, cards.length())
        assertEquals("ann", cards.getJSONObject(0).getString("name"))
        assertEquals("ann", view.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("ann@example.com", view.findViewById<TextView>(R.id.tvEmail).text.toString())

        val qr = view.findViewById<ImageView>(R.id.ivPreviewStub)
        assertTrue(idleUntil { (qr.drawable as? BitmapDrawable)?.bitmap != null })
        // The drawn QR code must decode to the share link of the card in the view model's current
        // state.
        assertEquals(card.digitalCardViewModel.state.value.card!!.shareLink(), decode((qr.drawable as BitmapDrawable).bitmap))
    }

    /** Adds a card for the signed-in user to the backend, as the card creation sends it. */
    private fun addCard(name: String, email: String) {
        // A single EMAIL item carries the address, and the colour is fixed.
        val card = org.json.JSONObject().put("name", name).put("color", "#336699")
            .put("card_items", JSONArray().put(org.json.JSONObject().put("type", "EMAIL").put("value", email)))
        // Posted straight to the cards path with the test's bearer token, and closed to release
        // the response.
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(baseUrl + "brand/companies/dorderio/cards").header("Authorization", "Bearer $token")
            .post(card.toString().toRequestBody("application/json".toMediaType())).build()).execute().close()
    }

    /** The digital_card push opens the user's cards, listed from the backend. */
    private fun openCards(): Pair<CardOnboardingActivity, DigitalCards> {
        // The app's launcher intent carries the digital card redirect target as an extra.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            .putExtra(RedirectTarget.KEY_TARGET, RedirectTarget.DIGITAL_CARD.lowerCaseName)
        @Suppress("UNCHECKED_CAST")
        val landing = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch).setup().get()
        // The landing activity must start the main activity, which in turn must start card
        // onboarding.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(CardOnboardingActivity::class.java.name, started.component!!.className)
        val activity = Robolectric.buildActivity(CardOnboardingActivity::class.java, started).setup().get()
        return activity to find(activity, DigitalCards::class.java) { it.view != null }
    }

    private fun DigitalCards.shownNames(): List<String> =
        (0 until recyclerView.childCount).mapNotNull { recyclerView.getChildAt(it).findViewById<TextView>(R.id.tvName)?.text?.toString() }

    @Test
    fun theDigitalCardPushListsTheUsersCards() {
        addCard("Ann Lee", "ann@example.com")
        addCard("Ann at work", "ann@work.example.com")
        val (_, cards) = openCards()
        assertTrue(idleUntil { cards.items.size == 2 && cards.recyclerView.childCount > 0 })
        // The cards must be listed in the order they were added.
        assertEquals(listOf("Ann Lee", "Ann at work"), cards.items.map { it.name })
        assertTrue(cards.shownNames().contains("Ann Lee"))
    }

    @Test
    fun anEditedCardIsSavedAndListedAnew() {
        addCard("Ann Lee", "ann@example.com")
        val (activity, cards) = openCards()
        assertTrue(idleUntil { cards.shownNames().contains("Ann Lee") })
        // The first attached row with an edit button is used.
        val row = (0 until cards.recyclerView.childCount).map { cards.recyclerView.getChildAt(it) }.first { it.findViewById<View>(R.id.bEdit) != null }
        row.findViewById<View>(R.id.bEdit).performClick()
        // The editor is started for a result, which is delivered back below.
        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CardEditorActivity::class.java.name, edit.intent.component!!.className)

        val editor = Robolectric.buildActivity(CardEditorActivity::class.java, edit.intent).setup().get()
        editor.findViewById<android.widget.EditText>(R.id.etName).setText("Ann B. Lee")
        editor.findViewById<android.widget.EditText>(R.id.etPhone).setText("+1 555 0100")
        editor.findViewById<View>(R.id.bSave).performClick()
        // Saving must store the card and finish the editor.
        assertTrue(idleUntil { editor.isFinishing })
        val saved = JSONArray(stored("brand/companies/dorderio/cards")).getJSONObject(0)
        assertEquals("Ann B. Lee", saved.getString("name"))
        assertTrue(saved.getJSONArray("card_items").toString().contains("+1 555 0100"))

        // The editor's result is handed to the onboarding activity, which must then list the card
        // under its new name.
        shadowOf(activity).receiveResult(edit.intent, android.app.Activity.RESULT_OK, shadowOf(editor).resultIntent)
        assertTrue(idleUntil { cards.shownNames().contains("Ann B. Lee") })
    }
}
