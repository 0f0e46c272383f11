/*
 * Covers two flows that cross screens in a signed-in run. In the first, a premium purchase made
 * from a screen stacked above an open cards screen must unlock that cards screen. In the second, a
 * password-protected PDF handed over by a view intent must be imported once its password is
 * entered. Activities are chained by reading each started intent from Robolectric and building the
 * next activity from it. The billing store is swapped for a paid fake and put back after each
 * test.
 */
package com.dorderio.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.android.vending.IabHelper
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.activity.PremiumFeaturesActivity
import com.dorderio.app.activity.businesscard.CardOnboardingActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.businesscard.main.DigitalCards
import com.dorderio.app.fragments.tour.PremiumPayment
import com.dorderio.app.utilities.RedirectTarget
import com.solrelix.dorderio.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What pickers, services and purchases tell the screens that are open. */
@RunWith(RobolectricTestRunner::class)
class PickersAndServicesTest : SignedInRun() {
    /**
     * Captured when the test instance is created, before any test replaces the store, so
     * restoreStore can put it back.
     */
    private val storeOfTheDevice = IabHelper.store

    @After
    fun restoreStore() {
        IabHelper.store = storeOfTheDevice
    }

    /**
     * Takes the next intent the given activity started, asserts that it targets the expected
     * class, and builds that activity from it. An intent with no component counts as aiming at the
     * launcher activity.
     */
    private fun <T : Activity> startedBy(from: Activity, type: Class<T>): T {
        val started: Intent = shadowOf(from).nextStartedActivity
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.component!!.className
        assertEquals(type.name, started.component?.className ?: launcher)
        return Robolectric.buildActivity(type, started).setup().get()
    }

    @Test
    fun aPurchaseThatUnlocksPremiumUnlocksTheOpenScreen() {
        IabHelper.store = PremiumPurchaseTest.PaidStore()
        runBlocking { Dorderio.paymentRepository.loadProducts() }
        // Creates one card for the signed-in user directly on the backend, so the cards list has a
        // row that can carry the badge.
        OkHttpClient().newCall(Request.Builder().url(baseUrl + "brand/companies/dorderio/cards").header("Authorization", "Bearer $token")
            .post("""{"name":"Ann Lee","color":"#336699","card_items":[]}""".toRequestBody("application/json".toMediaType())).build()).execute().close()
        // The user's cards, opened by their push, show the branding badge of a user who isn't premium
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            .putExtra(RedirectTarget.KEY_TARGET, RedirectTarget.DIGITAL_CARD.lowerCaseName)
        val landing = Robolectric.buildActivity(LandingActivity::class.java, launch).setup().get()
        val cardsScreen = startedBy(startedBy(landing, MainActivity::class.java), CardOnboardingActivity::class.java)
        val cards = find(cardsScreen, DigitalCards::class.java) { it.view != null }
        // Searches the current rows on each call, because rows are bound after the list loads.
        fun badge(): View? = (0 until cards.recyclerView.childCount).firstNotNullOfOrNull { cards.recyclerView.getChildAt(it).findViewById(R.id.ivFluerBadge) }
        assertTrue(idleUntil { badge()?.visibility == View.VISIBLE })

        // The badge offers premium; paying for it closes the premium screen and unlocks the cards still open
        badge()!!.performClick()
        // Tapping the badge routes through landing and main before the premium screen, the same
        // way the first launch did.
        val premium = startedBy(startedBy(startedBy(cardsScreen, LandingActivity::class.java), MainActivity::class.java), PremiumFeaturesActivity::class.java)
        val page = premium.pageIndex(Screen.PREMIUM_PAYMENT)
        premium.selectPage(page, false)
        var payment: PremiumPayment? = null
        // The payment fragment may not exist right after selectPage, so each round re-reads it
        // until it is resumed.
        idleUntil { payment = premium.pageFragments[page] as? PremiumPayment; payment?.isResumed == true }
        payment!!.requireView().findViewById<View>(R.id.bUpgradeMonthly).performClick()
        assertTrue(idleUntil { premium.isFinishing })
        // The badge is read from the cards screen that stayed open beneath the premium screen, so
        // this checks that the unlock reached a screen not in front.
        assertTrue(idleUntil { badge()?.visibility == View.GONE })
    }

    @Test
    fun aProtectedPdfHandedOverIsImportedOnceItsPasswordIsGiven() {
        PDFBoxResourceLoader.init(context)
        shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val pdf = File(context.cacheDir, "Locked.pdf")
        // Both the owner and user passwords are set, so the file cannot be opened without one.
        PDDocument().use { it.addPage(PDPage()); it.protect(StandardProtectionPolicy("pw", "pw", AccessPermission())); it.save(pdf) }
        val handler = Robolectric.buildActivity(PdfEditRedirectActivity::class.java, Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")).setup().get()
        // Each question before the import is accepted, then the password is asked for
        var asked: Intent? = null
        // On each pass, clicks the positive button of any showing alert, until the handler starts
        // an activity, so any number of confirmations is accepted.
        idleUntil {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
            asked = shadowOf(handler).nextStartedActivity
            asked != null
        }
        assertEquals(PdfPasswordActivity::class.java.name, asked!!.component!!.className)
        Robolectric.buildActivity(PdfPasswordActivity::class.java, asked).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Walks the dialog's view tree depth first and returns the first EditText, so the field is
        // found without an id.
        fun field(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }
        field(dialog.window!!.decorView)!!.setText("pw")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Unlocked, the PDF is imported and opened
        var opened: Intent? = null
        assertTrue(idleUntil { opened = shadowOf(handler).nextStartedActivity; opened != null })
        assertEquals(RedirectTarget.PDF.lowerCaseName, opened!!.getStringExtra(RedirectTarget.KEY_TARGET))
        // Loading the copy in filesDir/pdfs without a password throws if the copy is missing or
        // still encrypted.
        PDDocument.load(File(File(context.filesDir, "pdfs"), "Locked.pdf")).close()
    }
}
