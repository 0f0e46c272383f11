/*
 * Starts LocalBackend, and subscribes the test to the default EventBus so every CommandEvent
 * posted is kept in heard. It registers two activities that take text/plain ACTION_SEND: one in
 * the app's own package and one from another package. Sharing must open a chooser that excludes
 * only the app's own target. Cancelling the offer must post cmdShareLoveCancelled.
 */
package com.dorderio.app.utilities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import backend.LocalBackend
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.CommandEvent
import com.dorderio.core.activity.ContainerActivity
import com.solrelix.dorderio.R
import de.greenrobot.event.EventBus
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The referral offer: its link goes to other apps only, and closing it unused tells the screens that asked. */
@RunWith(RobolectricTestRunner::class)
class ReferralTest {
    private val backend = LocalBackend()
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * A thread-safe list, in case events are posted from other threads.
     */
    private val heard = CopyOnWriteArrayList<CommandEvent>()

    /**
     * EventBus finds onEvent by its name through reflection, so nothing in the code calls it.
     */
    @Suppress("unused")
    fun onEvent(event: CommandEvent) {
        heard += event
    }

    @Before
    fun start() {
        defaultPrefs.edit().putString("api_base_url", backend.start(0)).commit()
        // Registered before each test and unregistered after it, so no test object lingers in the
        // shared default bus.
        EventBus.getDefault().register(this)
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(this)
        backend.stop()
    }

    @Test
    fun theLinkIsOfferedToOtherAppsAndClosingUnusedIsHeard() {
        val textShare = IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain") }
        // This component lives in the app's own package, so it is the one the chooser must leave
        // out.
        val own = ComponentName(context.packageName, "com.dorderio.app.TextShareTarget")
        val other = ComponentName("com.example.chat", "com.example.chat.Send")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(own)
            addIntentFilterForActivity(own, textShare)
            addActivityIfNotPresent(other)
            addIntentFilterForActivity(other, textShare)
        }

        val intent = Screen.BLANK.toIntent().setClass(context, ContainerActivity::class.java)
        val host = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
        host.showDialogScreen(DialogScreen.REFERRAL, immediately = true)
        // single() fails unless exactly one Referral fragment was added.
        val referral = host.supportFragmentManager.fragments.filterIsInstance<Referral>().single()

        referral.requireView().findViewById<View>(R.id.bShare).performClick()
        val chooser = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val excluded = chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS)!!.toList()
        // Only the app's own target is excluded; the other app stays offered.
        assertEquals(listOf(own), excluded)

        referral.requireView().findViewById<View>(R.id.bCancel).performClick()
        // The main looper is idled so the cancel event is delivered before heard is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(heard.any { it.command == "cmdShareLoveCancelled" })
    }
}
