package com.dorderio.app

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.create.Formats
import com.dorderio.app.network.ws.PendingDesignWsPinger
import com.dorderio.app.utilities.defaultPrefs
import de.greenrobot.event.EventBus
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A signed-in run of the program against the backend replacement, from the manifest's launcher. */
abstract class SignedInRun {
    /** The backend replacement, fresh for each test: what one test stores, the next doesn't read. */
    val backend = LocalBackend()
    lateinit var baseUrl: String

    @After
    fun stopBackend() = backend.stop()

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** The session token that the backend gave at sign-in. */
    lateinit var token: String

    @Before
    fun signIn() {
        // Robolectric drops the main-thread messages left by an earlier test; EventBus's main-thread
        // poster then still believes its message queued and hands on no more events from other
        // threads: it is told to send anew, as in a fresh process.
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault())
        poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)
        // The pending-designs socket that an earlier test opened goes to its stopped backend, and is
        // dropped only 7 s after its last design (unsubscribeAfterDelay): a fresh process has none.
        PendingDesignWsPinger.socket = null
        PendingDesignWsPinger.unsubscribeSocket()
        baseUrl = backend.start(0)
        backend.addUser("ann@example.com", "secret")
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute().body!!.string())
        token = answer.getString("auth_token")
        Utils.saveLogin(context, answer, "secret", false, false, null, null)
    }

    /** What the backend holds for the signed-in user at [path]. */
    fun stored(path: String): String =
        OkHttpClient().newCall(Request.Builder().url(baseUrl + path).header("Authorization", "Bearer $token").build()).execute().body!!.string()

    /** The main activity, started from the launcher as Android would. */
    fun main(): MainActivity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val landing = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
    }

    /** Picks the Create tab's Instagram post format in [main], as the user does. */
    fun pickCreateTabFormat(main: MainActivity) {
        main.selectTab(BottomTab.CREATE)
        val formats = find(main, Formats::class.java) { it.items.isNotEmpty() }
        formats.select(formats.items.first { it.id == "instagram-post" })
    }

    /** Runs the main thread's tasks until [done], while the backend answers on its own threads (15 s at least, for a slow machine). */
    fun idleUntil(done: () -> Boolean): Boolean {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(25)
        }
        return false
    }

    /** The first fragment of [type] in [activity], at any depth, for which [ready] holds, waited for. */
    fun <T : Fragment> find(activity: FragmentActivity, type: Class<T>, ready: (T) -> Boolean = { true }): T {
        fun search(fragments: List<Fragment>): T? = fragments.firstNotNullOfOrNull {
            @Suppress("UNCHECKED_CAST")
            if (type.isInstance(it) && ready(it as T)) it else if (it.isAdded) search(it.childFragmentManager.fragments) else null
        }
        var found: T? = null
        idleUntil { found = search(activity.supportFragmentManager.fragments); found != null }
        return found ?: throw AssertionError("no ready ${type.simpleName}")
    }
}
