package com.dorderio.app.model

/**
 * The status that file events carry, under the name that upload and import code uses.
 */
typealias EventData = FileStatus
