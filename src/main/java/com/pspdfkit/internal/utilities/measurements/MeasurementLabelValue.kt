/*
 * Pairs a computed measurement value with its display label text.
 */
package com.pspdfkit.internal.utilities.measurements

data class MeasurementLabelValue(val label: String, val value: Float)
