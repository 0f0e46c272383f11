/*
 * Kotlinx-serializable model holding an optional unavailable face name.
 */
package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * The null default lets decoded input omit this field.
 */
@Serializable
internal class FaceMismatch(val unavailableFaceName: String? = null)
