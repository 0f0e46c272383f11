/*
 * Runs a network call on a dispatcher and, when the error looks like a rejected or expired token,
 * tries a silent login and repeats the call once. The login callback gets the start time of the
 * first attempt, the endpoint and the method. Successful results and any other errors are returned
 * unchanged.
 */
package com.dorderio.multiplatform.data.core.account.interceptor

import io.ktor.http.HttpStatusCode
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import resource.ErrorResource
import resource.Resource

class TokenExpiredHandler(
    private val silentLogin: suspend (timeBeforeAuthorization: Long, endpoint: String, method: String) -> Boolean,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend operator fun <R> invoke(
        baseUrl: String,
        endpoint: String,
        method: String,
        call: suspend () -> Resource<R>,
    ): Resource<R> = withContext(dispatcher) {
        // Taken before the first attempt so the login callback sees when the failing request
        // started.
        val timeBeforeAuthorization = getTimeMillis()
        val resource = call()

        if (resource !is ErrorResource) return@withContext resource

        // Forbidden always retries; Unauthorized only for token errors on the matching backend
        if (resource.code == HttpStatusCode.Forbidden.value ||
            baseUrl.contains(".example.") &&
            resource.code == HttpStatusCode.Unauthorized.value &&
            (resource.message?.contains("Invalid token", true) == true ||
                    resource.message?.contains("JWT Token", true) == true ||
                    resource.message?.contains("Expired token", true) == true)
        ) {
            // A 403 from an "ai." host with exactly this message is returned without attempting a
            // login.
            if (baseUrl.startsWith("https://ai.") && resource.message == "not enough tokens")
                return@withContext resource

            // Retries only once; a second failure is returned as is, with no further login.
            return@withContext if (silentLogin(timeBeforeAuthorization, endpoint, method))
                call()
            else
                resource
        } else {
            return@withContext resource
        }
    }
}
