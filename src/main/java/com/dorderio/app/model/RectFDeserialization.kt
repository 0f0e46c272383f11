/*
 * Lets Gson turn Android RectF values into JSON and back: register hooks this one object in as
 * both writer and reader, so each Gson built from that builder sends every RectF through serialize
 * and deserialize.
 */
package com.dorderio.app.model

import android.graphics.RectF
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes a [RectF] as {"left", "top", "right", "bottom"} and reads it back; a missing side is 0.
 */
object RectFDeserialization : JsonSerializer<RectF>, JsonDeserializer<RectF> {
    /**
     * Returns the same builder, so the call can be chained.
     */
    @JvmStatic
    fun register(builder: GsonBuilder): GsonBuilder = builder.registerTypeAdapter(RectF::class.java, this)

    override fun serialize(src: RectF, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply {
            addProperty("left", src.left)
            addProperty("top", src.top)
            addProperty("right", src.right)
            addProperty("bottom", src.bottom)
        }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RectF? {
        // A JSON null, number or array gives a null RectF.
        if (!json.isJsonObject) return null
        val o = json.asJsonObject
        // Example: {"left":1.5,"top":"2"} gives RectF(1.5, 2, 0, 0), because a numeric string
        // counts as a number.
        fun side(name: String) = o.get(name)?.takeIf { it.isJsonPrimitive }?.asFloat ?: 0f
        return RectF(side("left"), side("top"), side("right"), side("bottom"))
    }
}
