/*
 * On a fresh launch, logs an analytics event with the launch reason and opens the desktop features
 * screen in the skippable container.
 */
package com.dorderio.app.activity

import android.os.Bundle
import com.dorderio.app.AnalyticsParams
import com.dorderio.app.Screen
import com.dorderio.app.utilities.Analytics

class DesktopFeaturesActivity : SkippableContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null bundle means a first creation, so recreating the activity neither logs the event
        // nor opens the screen again.
        if (savedInstanceState == null) {
            val reason = intent.getStringExtra("argReason")
            Analytics.logEvent("Access desktop feature", AnalyticsParams.of("reason", reason ?: "unknown"))
            openScreen(Screen.DESKTOP_FEATURES)
        }
    }
}
