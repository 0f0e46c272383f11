package com.dorderio.core.util

import android.os.Bundle
import android.util.Log
import com.dorderio.core.base.gson
import com.google.gson.reflect.TypeToken
import java.io.InputStream
import kotlinx.coroutines.CancellationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** This value as JSON, written by the program's Gson. */
fun Any?.toJson(): String = gson.toJson(this)

@JvmName("toJsonOf")
fun toJson(value: Any?): String = gson.toJson(value)

/** [value] as JSON, written as the type of [type]. */
fun <T> toJson(type: TypeToken<T>, value: T): String = gson.toJson(value, type.type)

fun Any?.toJsonString(): String = toJson()

fun <T> T.toJsonString(type: TypeToken<T>): String = toJson(type, this)

@JvmName("toJsonStringOf")
fun toJsonString(value: Any?): String = toJson(value)

/** Reads this JSON as [type]; text that can't be read is logged under [tag] and gives null. */
fun <T> String.toObject(type: TypeToken<T>, tag: String): T? =
    try {
        gson.fromJson(this, type)
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        L.log(Log.WARN, Exception("$tag cannot read ${type.type} from JSON", t))
        null
    }

/** Puts [value] as JSON under [key]. */
fun Bundle.putJson(key: String, value: Any) = putString(key, value.toJson())

fun Bundle.putAsJson(key: String, value: Any) = putJson(key, value)

fun Bundle.putObject(key: String, value: Any) = putJson(key, value)

/** The string under [name], or [fallback] when it is missing or null. */
fun JSONObject.optStringOrNull(name: String, fallback: String? = null): String? =
    if (has(name) && !isNull(name)) optString(name) else fallback

fun optStringOrNull(name: String, fallback: String?, obj: JSONObject): String? = obj.optStringOrNull(name, fallback)

fun optString(name: String, fallback: String?, obj: JSONObject): String? = obj.optStringOrNull(name, fallback)

/** The whole stream as UTF-8 text; the stream is closed. */
fun InputStream.readText(): String = bufferedReader().use { it.readText() }

fun InputStream.readString(): String = readText()

/** This text as a plain-text request body. */
val String.textBody: RequestBody get() = toRequestBody("text/plain; charset=utf-8".toMediaType())
