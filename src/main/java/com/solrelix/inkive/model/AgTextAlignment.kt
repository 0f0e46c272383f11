/*
 * Text alignment choices, with flush as a fourth option beside left, right and center.
 */
package com.solrelix.inkive.model

enum class AgTextAlignment {
    left,
    right,
    center,
    flush,
}
