package com.dorderio.app.fragments

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

// Starts of activities from the intents that the screens of this package make with their activity,
// null while they have none: nothing is started then.

fun Fragment.startActivity(intent: Intent?) {
    if (intent != null) startActivity(intent)
}

fun Fragment.startActivity(intent: Intent?, options: Bundle?) {
    if (intent != null) startActivity(intent, options)
}

@Suppress("DEPRECATION")
fun Fragment.startActivityForResult(intent: Intent?, requestCode: Int) {
    if (intent != null) startActivityForResult(intent, requestCode)
}

@Suppress("DEPRECATION")
fun Fragment.startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
    if (intent != null) startActivityForResult(intent, requestCode, options)
}
