/*
 * The HTTP verbs a request can use; their order sets each ordinal.
 */
package com.solrelix.inkive.network

enum class MethodType {
    POST,
    PUT,
    GET,
    DELETE
}
