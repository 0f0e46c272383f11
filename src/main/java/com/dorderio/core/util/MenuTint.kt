package com.dorderio.core.util

import android.view.Menu
import androidx.core.view.forEach

/** Tints the icons of this menu's items with [color]. */
fun Menu.level(color: Int) = forEach { item -> item.icon?.mutate()?.setTint(color) }
