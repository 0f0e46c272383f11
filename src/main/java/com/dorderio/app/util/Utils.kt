package com.dorderio.app.util

/** Helpers of the Java screens: follow states changed in this session, and image sizes by device. */
object Utils {
    /** The follow state (91 followed, 90 requested, 92 not followed) last set for each e-mail. */
    private val followStates = HashMap<String, Int>()

    /** Records that the person with the e-mail [key] now has the follow state [status]. */
    @JvmStatic
    fun setStatus(key: String, status: Int) {
        if (key.isNotEmpty()) followStates[key] = status
    }

    /** The follow state last set for [email] in this session; [status] when none was set. */
    @JvmStatic
    fun updateStatus(email: String?, status: Int): Int = email?.let { followStates[it] } ?: status

    /**
     * [url] with its image size folder ("/mobile/", "/tab/" or "/original/") replaced by [device];
     * a URL without one is kept.
     */
    @JvmStatic
    fun forDevice(url: String?, device: String): String? =
        url?.replaceFirst(Regex("/(mobile|tab|original)/"), device)
}
