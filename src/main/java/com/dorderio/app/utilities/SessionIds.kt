package com.dorderio.app.utilities

import java.util.UUID

/** A new random id for one upload session: 32 hex digits. */
fun generateSessionId(): String = UUID.randomUUID().toString().replace("-", "")
