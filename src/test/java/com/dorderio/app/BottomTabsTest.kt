package com.dorderio.app

import android.content.DialogInterface
import android.os.Looper
import backend.LocalBackend
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.defaultPrefs
import de.greenrobot.event.EventBus
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen's bottom tabs are those whose readers say that this app and account show them. */
@RunWith(RobolectricTestRunner::class)
class BottomTabsTest {
    private val backend = LocalBackend()
    private val heard = CopyOnWriteArrayList<String>()

    @Suppress("unused")
    fun onEvent(event: CommandEvent) {
        heard += event.command
    }

    @After
    fun stopBackend() {
        EventBus.getDefault().unregister(this)
        backend.stop()
    }

    @Test
    fun theBottomTabsReadWhatBottomTabGivesThem() {
        defaultPrefs.edit().putString("api_base_url", backend.start(0)).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = (0 until main.bottomTabs.tabCount).map { main.bottomTabs.getTabAt(it)!!.tag }
        // The design app: no PDF or video tab, and no brand assets for an account without the brand kit
        assertEquals(listOf(BottomTab.HOME, BottomTab.CREATE, BottomTab.PROJECTS, BottomTab.IMAGES, BottomTab.SCHEDULE, BottomTab.MORE), shown)
    }

    @Test
    fun thePdfTabStartsPickingAPdfInsteadOfShowingAScreen() {
        defaultPrefs.edit().putString("api_base_url", backend.start(0)).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val home = main.supportFragmentManager.findFragmentById(com.solrelix.dorderio.R.id.container)
        EventBus.getDefault().register(this)

        main.showTab(BottomTab.IMPORT_PDF)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(heard.contains("cmdStartPdfEdit"))
        // Home, still shown, takes the command: outside the PDF app it offers the ways to import one
        assertTrue(heard.contains("cmdShowPdfImportOptions"))
        assertSame(home, main.supportFragmentManager.findFragmentById(com.solrelix.dorderio.R.id.container))

        // Outside the PDF app, the PDF editor app is offered; without it installed, its store page opens
        val offer = shadowOf(main).nextStartedActivity
        assertEquals(PdfRedirectActivity::class.java.name, offer.component?.className)
        val redirect = Robolectric.buildActivity(PdfRedirectActivity::class.java, offer).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.dorderio.pdf", shadowOf(redirect).nextStartedActivity.dataString)
        assertTrue(redirect.isFinishing)
    }
}
