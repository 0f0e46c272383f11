package com.dorderio.app.activity.main

import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.util.toObject
import org.json.JSONObject

/**
 * Parses a [ApiResponse] containing a restricted template JSON into a [RestrictedTemplate]
 * model.
 */
class RestrictedTemplateParser(private val response: ApiResponse<JSONObject>) {
    /**
     * Returns null when the response has no result. The JSONObject is turned back into text so the
     * type token can map it.
     */
    suspend operator fun invoke(): RestrictedTemplate? {
        return response.result?.toString()?.toObject<RestrictedTemplate>(RestrictedTemplateTypeToken(), tag = "")
    }
}
