package com.dorderio.core.util

import androidx.fragment.app.Fragment

/** True when [permissions] are all granted; else asks for them under [requestCode] and gives false. */
fun Fragment.requestPermissionsIfNeeded(requestCode: Int, vararg permissions: String): Boolean =
    checkOrRequestPermissions(requestCode, *permissions)
