package com.dorderio.core.util

import com.dorderio.core.base.appContext
import com.dorderio.core.base.resourceId
import java.util.Locale

/** The constant's name in lower case, as the program's JSON, prefs and pages spell it: IMAGE is "image". */
val Enum<*>.key: String get() = name.lowercase(Locale.ROOT)

val Enum<*>.jsonKey: String get() = key

val Enum<*>.enumKey: String get() = key

fun jsonName(value: Enum<*>): String = value.key

fun classKey(value: Enum<*>): String = value.key

/** The constant's name as a reader sees it: OTHER_PROJECTS is "Other projects". */
val Enum<*>.displayName: String
    get() = name.lowercase(Locale.ROOT).replace('_', ' ').replaceFirstChar { it.titlecase(Locale.ROOT) }

/** The constant as analytics records it: ADD_TEXT is "add_text". */
fun Enum<*>.analyticsValue(): String = key

fun Enum<*>.asAnalyticsValue(): String = key

val Enum<*>.analyticsName: String get() = key

/** The program's string resource named like this key, or the key itself when there is none. */
fun String.i18n(): String {
    val id = resourceId(lowercase(Locale.ROOT), "string")
    return if (id != 0) appContext.getString(id) else this
}
