package com.dorderio.app.utilities

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

/** A new, empty JSON object to put request values in. */
fun jsonObject(): JSONObject = JSONObject()

/** A new, empty JSON object for a request's parameters. */
fun newJsonParams(): JSONObject = JSONObject()

/** This object as the JSON body of a request. */
fun JSONObject.toRequestBody(): RequestBody = toString().toRequestBody(jsonMediaType)

fun JSONObject.toJsonRequestBody(): RequestBody = toRequestBody()

val JSONObject.jsonBody: RequestBody get() = toRequestBody()

fun jsonBody(json: JSONObject): RequestBody = json.toRequestBody()

/** The JSON body of a request, or null (no body) without [json]. */
fun jsonRequestBody(json: JSONObject?): RequestBody? = json?.toRequestBody()

/** This array as the JSON body of a request. */
val JSONArray.jsonArrayBody: RequestBody get() = toString().toRequestBody(jsonMediaType)
