package com.dorderio.app.utilities

/** True when the device's language is written right to left. */
val isRtl: Boolean get() = com.dorderio.core.base.isRtl()
