package com.dorderio.core.util

import android.text.Spanned

/** The HTML text read into styled text. */
fun String.fromHtml(): Spanned = com.dorderio.core.base.fromHtml(this)

fun String.byHtml(): Spanned = fromHtml()
