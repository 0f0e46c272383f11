package com.dorderio.app.fragments.editor

import com.dorderio.app.network.ApiResult
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.companyId
import org.json.JSONObject

// The back-end calls of the screens that list a restricted project's pages (RestrictedPagesFragment).

/** A GET of [path], its answer parsed as [T]. */
suspend inline fun <reified T : Any> Repository.fetch(path: String): ApiResult<T> = request(path)

/** The company's template [templateId], with what it lets the user change. */
suspend fun Repository.fetchTemplate(templateId: Any?): ApiResult<JSONObject> =
    request(String.format("brand/companies/%1\$s/templates/%2\$s", companyId(), templateId))
