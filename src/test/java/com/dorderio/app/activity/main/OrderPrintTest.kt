package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.model.Page
import com.dorderio.app.model.Project
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.ApiRequestCallback
import com.dorderio.app.utilities.defaultPrefs
import com.solrelix.dorderio.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Request
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A print order is asked for, priced and placed through the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class OrderPrintTest {
    companion object {
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            baseUrl = backend.start(0)
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // Each test orders as a user of its own, for whom the backend makes the order anew.
        val email = "ann${System.nanoTime()}@example.com"
        backend.addUser(email, "secret")
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val body = FormBody.Builder().add("emailAddress", email).add("password", "secret").build()
        val answer = OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute()
        Utils.saveLogin(context, JSONObject(answer.body!!.string()), "secret", false, false, null, null)
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /** The order as the backend keeps it, with what the program sent to price it. */
    private fun storedOrder() = ApiRequest(context, "business/print-order/5001?product-options=true").execute(object : ApiRequestCallback() {
        override fun parseResponse() = responseJson
    }) as JSONObject

    @Test
    fun anOrderIsPricedAndPlacedThroughTheBackend() {
        val project = Project().apply {
            encodedId = "201"
            isPrintable = true
            pages.add(Page().apply { id = 11L })
        }
        val intent = Intent(context, OrderPrintActivity::class.java).putExtra("argProject", project.serialize())
        val order = Robolectric.buildActivity(OrderPrintActivity::class.java, intent).setup().get()

        // The backend's offer: the first quantity, 50 copies, with its price and the saving on 500.
        idleUntil { order.printOrder?.options != null }
        // Every page picked: the whole design is priced.
        assertEquals("201", storedOrder().getJSONObject("project").getString("encoded_id"))
        assertEquals(50, order.printOrder!!.quantity)
        assertEquals("matte", order.printOrder!!.coatingType)
        assertEquals("170-gsm", order.printOrder!!.paperWeight)
        assertTrue(order.findViewById<TextView>(R.id.tvSave).text.contains("20%"))
        assertTrue(order.findViewById<TextView>(R.id.bContinue).isEnabled)

        order.findViewById<TextView>(R.id.bContinue).performClick()
        idleUntil { order.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(order).resultCode)
        assertEquals("5001", JSONObject(shadowOf(order).resultIntent.getStringExtra("argPrintOrder")!!).getString("id"))

        // The backend keeps the order as the program placed it.
        val stored = storedOrder()
        assertEquals(50, stored.getInt("quantity"))
        assertEquals("p1", stored.getString("price_id"))

        // A second order in the same run is a new one, with the backend's offer again.
        val second = Robolectric.buildActivity(OrderPrintActivity::class.java, intent).setup().get()
        idleUntil { second.printOrder?.options != null }
        assertEquals(50, second.printOrder!!.quantity)
        assertTrue(second.printOrder!!.id != "5001")
    }

    @Test
    fun aPrintCopyLosesThePagesThatCantBePrinted() {
        // A design whose first page, in pixels, can't be printed, while the others can
        val design = """{"id": "777", "pages": [{"id": 1, "unit": "px"}, {"id": 2, "unit": "mm"}, {"id": 3, "unit": "mm"}]}"""
        ApiRequest(context, "brand/designs/777", design.toRequestBody()).execute(null)
        val project = Project().apply {
            encodedId = "777"
            basedOnId = "777"
            listOf("px", "mm", "mm").forEach { pages.add(Page().apply { unit = it }) }
        }
        val intent = Intent(context, OrderPrintActivity::class.java).putExtra("argProject", project.serialize())
            .putExtra("argPrintPages", intArrayOf(0, 1))
        val order = Robolectric.buildActivity(OrderPrintActivity::class.java, intent).setup().get()

        // The program prints a copy of the design without that page, which the backend deleted from the copy.
        idleUntil { order.project.isPrintCopy }
        assertEquals(listOf("mm", "mm"), order.project.pages.map { it.unit })
        // The picked second page is the copy's first.
        assertEquals(listOf(0), order.pages.toList())
        val copy = ApiRequest(context, "brand/designs/" + order.project.encodedId).execute(object : ApiRequestCallback() {
            override fun parseResponse() = responseJson
        }) as JSONObject
        assertEquals(2, copy.getJSONArray("pages").length())
    }

    @Test
    fun somePagesPickedArePricedByTheirIds() {
        val project = Project().apply {
            encodedId = "202"
            isPrintable = true
            listOf(11L, 12L, 13L).forEach { pageId -> pages.add(Page().apply { id = pageId }) }
        }
        val intent = Intent(context, OrderPrintActivity::class.java).putExtra("argProject", project.serialize())
            .putExtra("argPrintPages", intArrayOf(0, 2))
        val order = Robolectric.buildActivity(OrderPrintActivity::class.java, intent).setup().get()
        idleUntil { order.printOrder?.options != null }
        val priced = storedOrder().getJSONObject("project")
        assertEquals("[11,13]", priced.getJSONArray("pages").toString())
        assertTrue(!priced.has("encoded_id"))
    }
}
