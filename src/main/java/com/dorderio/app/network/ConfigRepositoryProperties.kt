/*
 * Holds three Long settings: a fetch interval and two maximum ages.
 */
package com.dorderio.app.network

data class ConfigRepositoryProperties(
    val fetchInterval: Long,
    val maxAge: Long,
    val maxSensitiveAge: Long
)
