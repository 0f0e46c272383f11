package com.dorderio.app.network

/**
 * HTTP verb of a back-end call; name() is the verb sent on the request line, for example "PATCH".
 */
enum class MethodType {
    POST,
    PUT,
    GET,
    DELETE,
    PATCH
}
