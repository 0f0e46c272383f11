package com.dorderio.core.util

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.core.content.IntentCompat
import androidx.fragment.app.Fragment
import java.io.Serializable

/** Puts each pair in as an extra of its own type; a null value is put as a null string. */
private fun Intent.putExtras(params: Array<out Pair<String, Any?>>): Intent {
    for ((key, value) in params) {
        when (value) {
            null -> putExtra(key, null as String?)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is String -> putExtra(key, value)
            is CharSequence -> putExtra(key, value)
            is Float -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is Char -> putExtra(key, value)
            is Short -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Byte -> putExtra(key, value)
            is Bundle -> putExtra(key, value)
            is Parcelable -> putExtra(key, value)
            is IntArray -> putExtra(key, value)
            is LongArray -> putExtra(key, value)
            is FloatArray -> putExtra(key, value)
            is DoubleArray -> putExtra(key, value)
            is CharArray -> putExtra(key, value)
            is ShortArray -> putExtra(key, value)
            is BooleanArray -> putExtra(key, value)
            is ByteArray -> putExtra(key, value)
            is Array<*> -> when {
                value.isArrayOf<String>() -> putExtra(key, value)
                value.isArrayOf<CharSequence>() -> putExtra(key, value)
                value.isArrayOf<Parcelable>() -> putExtra(key, value)
                else -> putExtra(key, value as Serializable)
            }
            is Serializable -> putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
        }
    }
    return this
}

/** An intent for the component [cls] of this program, with [params] as extras. */
fun createIntent(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent =
    Intent(context, cls).putExtras(params)

fun Context.intentFor(cls: Class<*>, vararg params: Pair<String, Any?>): Intent = createIntent(this, cls, *params)

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent = intentFor(T::class.java, *params)

/** Null while the fragment has no activity. */
fun Fragment.intentFor(cls: Class<*>, vararg params: Pair<String, Any?>): Intent? = activity?.intentFor(cls, *params)

inline fun <reified T : Any> Fragment.intentFor(vararg params: Pair<String, Any?>): Intent? = intentFor(T::class.java, *params)

object IntentFactory {
    @JvmStatic
    fun create(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent = createIntent(context, cls, *params)

    @JvmStatic
    fun intentFor(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent = createIntent(context, cls, *params)

    /** Lets the intent start an activity from outside an activity. */
    @JvmStatic
    fun newTask(intent: Intent): Intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /**
     * Readies a share intent: the shared stream also goes in as clip data, so the read permission
     * of the intent's flags reaches the receiving app.
     */
    @JvmStatic
    fun prepare(intent: Intent): Intent {
        val stream = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
        if (stream != null && intent.clipData == null) intent.clipData = ClipData.newRawUri(null, stream)
        return intent
    }
}
