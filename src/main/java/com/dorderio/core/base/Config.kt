/*
 * Holds process-wide settings and pluggable hooks for the core code in one singleton. It keeps
 * plain values such as page limits and type arrays, nullable slots for implementations of the
 * nested interfaces, and two concurrent maps. Callers install an implementation by assigning its
 * slot, and each slot stays null until then, so readers must handle null. Assigning version
 * empties cache, tying cached entries to the current version, while dataCache keeps its own
 * per-key refresh times and that clearing does not touch them.
 */
package com.dorderio.core.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import com.dorderio.app.utilities.AudioProbe
import androidx.fragment.app.Fragment
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.ActivityEvent
import com.dorderio.core.util.VideoProvider
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Configuration for the core lib.
 */
object Config {
    val showcaseVersion = 204

    /**
     * Because this is a function, each caller gets whatever the currently assigned lambda returns
     * at call time, so reassigning it affects all later reads.
     */
    var showcasePrefsModifier: () -> String = { "" }

    /**
     * Changing the version invalidates everything held in [cache].
     */
    var version: Int? = null
        set(value) {
            // The new value is stored before the clear, so entries added to cache after this
            // assignment belong to the new version. The clear runs on every assignment, including
            // one that sets the same value or null.
            field = value

            cache.clear()
        }

    var pageTypes = arrayOf<PageType>()

    var viewTypes = arrayOf<ViewType>()

    var limit: Int? = null

    var pageLimit = 0

    var defaultPage = 0

    /**
     * The value type is nullable, but ConcurrentHashMap throws on a null key or value, so callers
     * must not put null. Entries are untyped, so readers cast what they get back.
     */
    val cache = ConcurrentHashMap<Any, Any?>()

    var prefs: LongPrefs? = null

    interface LongPrefs {
        fun putLong(key: Long, value: String)
        fun getLongValue(key: String): Long
        fun registerRecycler(recycler: Recycler<*>)
        fun unregisterRecycler(recycler: Recycler<*>)
        fun getLongValueForKey(key: String): Long
    }

    /**
     * Like the other hook slots below, this stays null until assigned, and every user must handle
     * the null case.
     */
    var ffmpegFactory: FfmpegFactory? = null

    /** When the data under each key (a list's cache key) was last refreshed from the back-end. */
    val dataCache: DataCache? = DataCache()

    /**
     * Backed by a ConcurrentHashMap so that markUpdated and lastUpdated can be called from
     * different threads. No entry is ever removed here.
     */
    class DataCache {
        private val updated = ConcurrentHashMap<String, Long>()

        /** The time, in milliseconds, that the data under [key] was last refreshed; null when never. */
        fun lastUpdated(key: String): Long? = updated[key]

        fun markUpdated(key: String) {
            // Overwrites any earlier time, so only the latest refresh is kept. This is wall-clock
            // time, so it can jump if the device clock changes.
            updated[key] = System.currentTimeMillis()
        }
    }

    interface FfmpegFactory {
        fun create(): AudioProbe
    }

    var mediaProvider: MediaProvider? = null

    interface MediaProvider {
        fun createMediaFile(file: File?, fileExtension: String?, tryReUse: Long): File
        fun createVideoSource(path: String): VideoProvider.Companion.VideoSource
    }

    var fragmentCallbacks: FragmentCallbacks? = null

    interface FragmentCallbacks {
        fun onFragmentAttached(f: Fragment)
        fun onFragmentStarted(f: Fragment)
        fun onFragmentResumed(f: Fragment)
        fun onFragmentPaused(f: Fragment)
        fun onFragmentStopped(f: Fragment)
        fun onFragmentDestroyed(f: Fragment)
        fun onFragmentViewCreated(f: Fragment)
        fun onFragmentViewDestroyed(f: Fragment)
        fun onFragmentDetached(f: Fragment)
        fun onFragmentShown(f: Fragment)
        fun onFragmentHidden(f: Fragment)
        fun onFragmentResult(f: Fragment, args: Bundle)
        fun onFragmentSaved(f: Fragment)
        fun onFragmentCreated(f: Fragment)
    }

    var activityCallbacks: ActivityCallbacks? = null

    interface ActivityCallbacks {
        fun onActivityEvent(event: ActivityEvent, activity: Activity)
        /**
         * Default argument values declared here apply to calls made through this interface, and
         * overriding implementations cannot declare their own.
         */
        fun onActivityFocus(activity: Activity, hasFocus: Boolean = false, handleFragments: Boolean = false)
        fun onActivityTitle(activity: Activity, title: String)
        fun onActivityAttach(activity: Activity, newBase: Context, init: Boolean)
    }

    var localeProvider: LocaleProvider? = null

    interface LocaleProvider {
        fun attachContext(context: Context): Context
        fun onContextChanged(context: Context)
        fun onContextReset(context: Context)
        fun getLocale(): Locale
        fun createContext(base: Context): Context
    }

    var viewVisibilityListener: ViewVisibilityListener? = null

    interface ViewVisibilityListener {
        fun onViewVisibilityChanged(view: View, visible: Boolean)
    }
}
