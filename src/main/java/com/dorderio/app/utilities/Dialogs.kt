package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.isDialogUnavailable

/** True when there is an activity to show a dialog in that is not going away. */
val Context?.canShowDialogs: Boolean get() = this != null && !isDialogUnavailable()
