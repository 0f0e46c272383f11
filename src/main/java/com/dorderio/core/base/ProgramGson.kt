package com.dorderio.core.base

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** The program's Gson, with its type adapters; the application puts its own in at start. */
var gson: Gson = GsonBuilder().enableComplexMapKeySerialization().create()

fun gson(): Gson = gson

/** A Gson without the program's adapters, to read again what the program's one rejects. */
val fallbackGson: Gson get() = plainGson

val defaultGson: Gson get() = plainGson
