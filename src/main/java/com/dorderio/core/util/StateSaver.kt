package com.dorderio.core.util

import android.os.Bundle
import androidx.fragment.app.Fragment

/** Keeps a screen's arguments, as they stand when it is saved, for the screen made again from that state. */
object StateSaver {
    private const val KEY = "StateSaver:arguments"

    fun save(fragment: Fragment, outState: Bundle) {
        fragment.arguments?.let { outState.putBundle(KEY, Bundle(it)) }
    }

    /** Puts the saved arguments back into [arguments], or makes them the fragment's arguments when it has none. */
    fun restore(fragment: Fragment, arguments: Bundle?, savedInstanceState: Bundle?) {
        val saved = savedInstanceState?.getBundle(KEY) ?: return
        if (arguments != null) arguments.putAll(saved) else fragment.arguments = saved
    }
}
