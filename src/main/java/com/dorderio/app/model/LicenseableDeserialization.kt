package com.dorderio.app.model

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Lets Gson write and read [Licenseable] values, an interface: the JSON of each carries the name of
 * its class under [CLASS_KEY], and is read back as that class ([Media] when the key is missing).
 */
object LicenseableDeserialization : JsonSerializer<Licenseable>, JsonDeserializer<Licenseable> {
    private const val CLASS_KEY = "licenseableClass"

    @JvmStatic
    fun register(builder: GsonBuilder): GsonBuilder =
        builder.registerTypeAdapter(Licenseable::class.java, this)

    override fun serialize(src: Licenseable, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        context.serialize(src, src.javaClass).also {
            if (it is JsonObject) it.addProperty(CLASS_KEY, src.javaClass.name)
        }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Licenseable? {
        if (!json.isJsonObject) return null
        val className = json.asJsonObject.get(CLASS_KEY)?.takeIf { it.isJsonPrimitive }?.asString
        val type = className
            ?.let { runCatching { Class.forName(it) }.getOrNull() }
            ?.takeIf { Licenseable::class.java.isAssignableFrom(it) }
            ?: Media::class.java
        return context.deserialize(json, type)
    }
}
