package com.dorderio.core.util

import android.net.Uri
import android.text.Spanned
import com.dorderio.core.base.fromHtml
import java.io.File

fun File.toUri(): Uri = Uri.fromFile(this)

fun File.toFileUri(): Uri = Uri.fromFile(this)

/** This text as a uri; null when it is empty. */
fun String.toUrl(): Uri? = takeIf { it.isNotBlank() }?.let { Uri.parse(it.trim()) }

/** The name of the file that this url or path ends in, without its query. */
fun String.toFileName(): String = substringBefore('?').substringBefore('#').trimEnd('/').substringAfterLast('/')

/** This HTML as styled text. */
fun String.toHtml(): Spanned = fromHtml(this)

/** The uri that this intent opens or shares: its data, else its shared stream. */
val android.content.Intent.uri: Uri?
    get() = data ?: androidx.core.content.IntentCompat.getParcelableExtra(this, android.content.Intent.EXTRA_STREAM, Uri::class.java)
