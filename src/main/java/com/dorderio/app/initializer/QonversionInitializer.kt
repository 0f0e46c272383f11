/*
 * Sets up the Qonversion SDK at startup in analytics launch mode against the production
 * environment, syncs historical data, and returns the shared instance.
 */
package com.dorderio.app.initializer

import android.content.Context
import com.solrelix.dorderio.R
import com.dorderio.core.util.i
import com.dorderio.core.util.logException
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionConfig
import com.qonversion.android.sdk.dto.QEnvironment
import com.qonversion.android.sdk.dto.QLaunchMode

class QonversionInitializer : IndependentInitializer<Any>() {

    override fun create(context: Context): Any {
        val key = context.getString(R.string.qonversion_key)

        // An empty key skips setup entirely and only logs an info message.
        if (key.isNotEmpty())
            // Any throwable from initialization or the sync is caught and logged, so startup
            // carries on.
            try {
                Qonversion.initialize(
                    QonversionConfig.Builder(context, key, QLaunchMode.Analytics)
                        .setEnvironment(QEnvironment.Production)
                        .build()
                )
                Qonversion.sharedInstance.syncHistoricalData()
            } catch (e: Throwable) {
                // Logged at warning priority
                logException(5, e)
            }
        else
            "App is not set up to use Qonversion".i()

        // Returned even when the key was empty or setup threw.
        return Qonversion.sharedInstance
    }
}
