/*
 * Shows the payment screen for a single picked item and reports a successful payment as the
 * activity result. createView reads the "item" extra and, on first creation, passes it to the
 * screen with the other extras. The activity listens for events from createView until onDestroy;
 * meanwhile a payment success command sets the result without closing the activity.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Licenseable
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.unregisterFromEvents
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.gson
import com.dorderio.core.util.withArguments
import com.google.gson.reflect.TypeToken

/**
 * The licence payment of one paid item picked in an element picker ("item", its JSON), shown in the
 * media licence payment screen; answers [Activity.RESULT_OK] once the payment went through.
 */
class MediaLicensePaymentActivity : ContainerActivity() {

    override fun createView(savedInstanceState: Bundle?) {
        super.createView(savedInstanceState)
        registerForEvents(this)

        // The screen is created and shown only on first creation, not again after recreation.
        if (savedInstanceState == null) {
            val item = intent.getStringExtra("item")?.let { gson.fromJson(it, Licenseable::class.java) }
            // Without an "item" extra the activity closes at once with no result set, so the
            // caller gets RESULT_CANCELED.
            if (item == null) {
                finish()
                return
            }
            // The screen takes a list, so the single item is serialized as a one-element list
            // using the list's generic type.
            val licenseables = gson.toJson(mutableListOf(item), object : TypeToken<MutableList<Licenseable>>() {}.type)
            showFragment(
                Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT.create().withArguments(
                    "argLicenseables" to licenseables,
                    "argBrandKitContext" to intent.getIntExtra("argBrandKitContext", -1),
                    "argMediaPickingFlow" to intent.getStringExtra("argMediaPickingFlow"),
                    "argTransitionName" to intent.getStringExtra("argTransitionName"),
                    "argSenderTag" to intent.getStringExtra("text")
                )
            )
        }
    }

    fun onEventMainThread(event: CommandEvent) {
        // Other commands are ignored, and the caller sees RESULT_OK only once the activity is
        // closed.
        if (event.command == "cmdNotifyPaymentSuccessful")
            setResult(Activity.RESULT_OK)
    }

    override fun onDestroy() {
        unregisterFromEvents(this)
        super.onDestroy()
    }
}
