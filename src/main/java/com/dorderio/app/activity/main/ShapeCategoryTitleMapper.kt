/*
 * Maps a shape category JSON object to a display title. It uses the string resource shapes_<key>
 * when key is present and that resource exists, otherwise the name field, or null.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.base.ColorHelper
import com.dorderio.core.util.optString
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

object ShapeCategoryTitleMapper : Lambda<String?>(1), (JSONObject) -> String? {
    override fun invoke(jo: JSONObject): String? =
        optString("key", null, jo)?.let { key ->
            ColorHelper.identifier("shapes_$key", "string")?.takeIf { it != 0 }?.let(ColorHelper::string)
        } ?: optString("name", null, jo)
}
