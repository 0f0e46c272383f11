package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.iToastRes
import com.solrelix.dorderio.R

/** Tells the user that a file that he picked can't be read. */
fun Context.reportFileError() = iToastRes(this, R.string.the_selected_file_seems_to_be_missing)
