package com.dorderio.app.network.model

import org.json.JSONObject

/**
 * The outcome of fetching the signed-in user's details: the [Success.details] as the back-end sent
 * them, or a [Failure] with the HTTP status (0 when no answer came).
 */
sealed class UserDetailsResponse {
    data class Success(val details: JSONObject) : UserDetailsResponse()

    data class Failure(val status: Int) : UserDetailsResponse()
}
