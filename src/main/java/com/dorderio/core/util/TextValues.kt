package com.dorderio.core.util

import android.util.Base64
import android.util.Log
import org.json.JSONArray
import java.util.Locale

/** The text with its first letter in upper case: "smart text" becomes "Smart text". */
fun String.capitalized(): String = replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

/** The text, or null when it is blank. */
fun CharSequence.asNonBlank(): String? = toString().takeIf { it.isNotBlank() }

/** The whole number the text holds, or null. */
val String.intOrNull: Int? get() = trim().toIntOrNull()

/** Whether any element of the array equals [value]. */
fun JSONArray.hasValue(value: Any?): Boolean = (0 until length()).any { opt(it) == value }

/** What is in only one of the two collections. */
fun <T> Collection<T>.diff(other: Collection<T>): Set<T> = (this - other.toSet()).toSet() + (other - this.toSet())

/** The text in Base64, to keep it out of plain sight in storage. */
fun String.encode(): String = Base64.encodeToString(toByteArray(), Base64.NO_WRAP)

/** The throwable with its causes and stack, for the log. */
fun errorDetails(t: Throwable): String = Log.getStackTraceString(t)
