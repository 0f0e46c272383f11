package com.dorderio.core.base

import android.content.Intent
import com.dorderio.core.fragment.ScreenFragment

/** A screen of the program: it names itself and makes its fragment. */
interface ScreenInfo {
    val index: Int
    fun getName(): String

    /** The screen's name, as cache keys and logs use it. */
    val id: String get() = getName()
    fun create(): ScreenFragment
    fun toIntent(): Intent

    /** The intent that opens the screen, as [toIntent] makes it. */
    val intent: Intent get() = toIntent()
}

interface Page : ScreenInfo
