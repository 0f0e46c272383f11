package com.dorderio.core.util

import java.util.Locale

/** The name of [value] as the server and the editor write it: "add_video" for ADD_VIDEO. */
fun typeName(value: Enum<*>): String = value.name.lowercase(Locale.ROOT)

fun pathName(value: Enum<*>): String = typeName(value)

/** The stream type that the media prober gives to streams of [type]: "audio" or "video". */
fun streamType(type: Enum<*>): String = typeName(type)

val Enum<*>.rawValue: String get() = typeName(this)

fun Enum<*>.toStorageValue(): String = typeName(this)

/** The id that the editor gives to the element of this type: its name. */
val Enum<*>.toElementId: String get() = name

/** "Add Logo" becomes "add_logo", the form of values sent to analytics. */
fun String.toAnalyticsValue(): String = trim().lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "_").trim('_')

fun String.toAnalyticsName(): String = toAnalyticsValue()

/** The HTTP verb of this method, as sent on the request line: its name. */
val Enum<*>.methodName: String get() = name
