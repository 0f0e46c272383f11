package com.dorderio.app.network

import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

/** The answer types that the request layer reads without a Gson type token. */
fun typesWithoutToken(): Set<KClass<*>> = setOf(String::class, JSONObject::class, JSONArray::class)

/** A call's [result] for an error line: its status and its body, the body cut at 500 characters. */
fun describeResult(result: ApiResult<*>): String {
    val body = result.result?.toString()
    return "status ${result.status}: " + if (body == null) "no body" else if (body.length > 500) body.take(500) + "…" else body
}

/** A JSON error that is thrown where only unchecked exceptions may be. */
class JSONRuntimeException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
