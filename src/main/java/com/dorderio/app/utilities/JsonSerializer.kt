package com.dorderio.app.utilities

import com.dorderio.core.base.gson

/** Turns objects into JSON text and back, through the program's Gson. */
object JsonSerializer {
    @JvmStatic
    @Throws(java.io.IOException::class)
    fun serialize(value: Any?): String = gson.toJson(value)

    /** The value of the JSON [json]: arrays come back as lists, objects as maps; null stays null. */
    @JvmStatic
    fun deserialize(json: String?): Any? = json?.let { gson.fromJson(it, Any::class.java) }
}
