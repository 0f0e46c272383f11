package com.dorderio.app

import com.squareup.picasso.Picasso
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Before each test, ends the threads that the Application of an earlier test left running, as a
 * fresh process has none: the loopers of Picasso's instance and of Sentry's frame metrics. Robolectric
 * wakes every live looper at each tick of its clock, so that each one left slowed every later test.
 */
class EarlierTestsThreads : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // This sandbox's threads: another one (other settings) has its own classes and clock.
        val threads = Thread.getAllStackTraces().keys.filter { it.javaClass.classLoader == javaClass.classLoader }
        // The new Application sets its own shared instance, as it does at a process's start (Picasso's
        // class is left as it is until an Application has set it up, as it needs the main looper).
        if (threads.any { it.name == "Picasso-Dispatcher" })
            Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        for (thread in threads) when (thread.name) {
            "Picasso-Dispatcher", "Picasso-Stats", "io.sentry.android.core.internal.util.SentryFrameMetricsCollector" ->
                (thread as android.os.HandlerThread).quit()
            "Picasso-refQueue" -> thread.interrupt()
        }
    }
}
