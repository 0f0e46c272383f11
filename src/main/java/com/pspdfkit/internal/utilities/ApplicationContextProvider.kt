/*
 * Holds one process-wide context; setApplicationContext must run before getApplicationContext,
 * which otherwise throws IllegalStateException.
 */
package com.pspdfkit.internal.utilities

import android.content.Context

internal object ApplicationContextProvider {

    private var applicationContext: Context? = null

    fun setApplicationContext(context: Context) {
        // A later call replaces the earlier context.
        applicationContext = context
    }

    fun getApplicationContext(): Context {
        return applicationContext
            ?: throw IllegalStateException("The application context should not be null. Please call fun setApplicationContext(context: Context) first")
    }
}
