package com.dorderio.app.utilities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent

/** The request code with which [pickFontFile] hands the picked file back to the activity. */
const val REQUEST_PICK_FONT_FILE = 9004

/** The types of font files; many apps give fonts no type of their own, hence the binary one. */
private val fontMimeTypes = arrayOf(
    "font/ttf", "font/otf", "font/sfnt", "application/x-font-ttf", "application/x-font-otf",
    "application/font-sfnt", "application/vnd.ms-opentype", "application/octet-stream"
)

/** Lets the user pick a font file; it comes back to onActivityResult with [REQUEST_PICK_FONT_FILE]. */
fun Activity.pickFontFile() {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
        .addCategory(Intent.CATEGORY_OPENABLE)
        .setType("*/*")
        .putExtra(Intent.EXTRA_MIME_TYPES, fontMimeTypes)
    try {
        startActivityForResult(intent, REQUEST_PICK_FONT_FILE)
    } catch (e: ActivityNotFoundException) {
        Logger.log("No app can pick a font file")
        toastError()
    }
}
