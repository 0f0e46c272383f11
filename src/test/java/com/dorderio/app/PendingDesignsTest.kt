package com.dorderio.app

import android.content.Context
import android.os.Looper
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.defaultPrefs
import de.greenrobot.event.EventBus
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A design that the backend still makes is told ready over the pending-designs web socket. */
@RunWith(RobolectricTestRunner::class)
class PendingDesignsTest {
    private val backend = LocalBackend()
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val heard = CopyOnWriteArrayList<CommandEvent>()

    @Suppress("unused")
    fun onEvent(event: CommandEvent) {
        heard += event
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(this)
        backend.stop()
    }

    @Test
    fun anAutoCreatedDesignIsToldReadyOverTheSocket() {
        val baseUrl = backend.start(0)
        backend.addUser("ann@example.com", "secret")
        defaultPrefs.edit().putString("api_base_url", baseUrl).putString("api_socket_url", backend.socketUrl()).commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        val answer = OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute()
        Utils.saveLogin(context, JSONObject(answer.body!!.string()), "secret", false, false, null, null)
        EventBus.getDefault().register(this)

        assertTrue(runBlocking { TemplateAutomation.handlePush(context, JSONObject().put("template_id", "101"), false) })
        assertEquals(1, TemplateAutomation.loadPendingRequests().size)
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (heard.any { it.command == "cmdPendingDesignReady" }) break
            Thread.sleep(25)
        }
        val ready = heard.firstOrNull { it.command == "cmdPendingDesignReady" }
        assertTrue(ready?.string?.isNotEmpty() == true)
        assertTrue(TemplateAutomation.loadPendingRequests().isEmpty())
    }
}
