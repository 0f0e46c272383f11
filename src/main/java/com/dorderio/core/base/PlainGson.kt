package com.dorderio.core.base

import com.google.gson.Gson

/** A Gson with none of the program's type adapters: it binds JSON to the fields as they stand. */
val plainGson: Gson = Gson()

/** The same plain Gson, under the name some callers use. */
val rawGson: Gson get() = plainGson
