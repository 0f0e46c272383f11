package com.dorderio.app.model

import java.util.concurrent.ConcurrentHashMap

// Answers of the back-end kept by the address that serves them, so that a screen that opens the
// same address next finds the answer at hand.

private val responses = ConcurrentHashMap<String, Any>()

/** Keeps [response] as the answer of [url]; a null response drops what was kept. */
fun cacheResponse(url: String, response: Any?) {
    if (response == null) responses.remove(url) else responses[url] = response
}

/** The answer kept for [url] by [cacheResponse]; null when none is. */
fun cachedResponse(url: String): Any? = responses[url]

/** Keeps [json] as the answer of this address. */
fun String.cacheJson(json: org.json.JSONObject) = cacheResponse(this, json)

/** Keeps [json], a design as the back-end sent it, as the answer of [url], its address. */
fun cacheDesign(url: String, json: org.json.JSONObject) = cacheResponse(url, json)
