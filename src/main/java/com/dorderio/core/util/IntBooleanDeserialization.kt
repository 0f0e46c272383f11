/*
 * Lets Gson read booleans from numbers and text as well as from true/false. register puts it in
 * for both the primitive and the boxed type. deserialize turns JSON null into null, reads the
 * primitive by its kind, and throws for arrays, objects and text it can't read.
 */
package com.dorderio.core.util

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Reads a boolean written as true/false, as a number (0 is false, any other is true) or as the
 * text of either; null stays null.
 */
object IntBooleanDeserialization : JsonDeserializer<Boolean> {
    @JvmStatic
    fun register(builder: GsonBuilder): GsonBuilder = builder
        .registerTypeAdapter(Boolean::class.java, this)
        .registerTypeAdapter(java.lang.Boolean::class.java, this)

    /**
     * Blank text reads as false, and "2" reads as true by its number.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Boolean? {
        if (json.isJsonNull) return null
        if (!json.isJsonPrimitive) throw JsonParseException("Not a boolean: $json")
        val value = json.asJsonPrimitive
        return when {
            value.isBoolean -> value.asBoolean
            // Any number counts: 0.5 gives true, while 0 and 0.0 give false.
            value.isNumber -> value.asDouble != 0.0
            else -> when (value.asString.trim().lowercase()) {
                "true" -> true
                "false", "" -> false
                else -> value.asString.trim().toDoubleOrNull()?.let { it != 0.0 }
                    ?: throw JsonParseException("Not a boolean: $json")
            }
        }
    }
}
