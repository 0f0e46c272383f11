package com.dorderio.core.util

/** The constant as analytics names the item it stands for: GET_STARTED is "get_started". */
fun Enum<*>.titleForAnalytics(): String = analyticsValue()

/** The item as logs name it: a template's name, else what the item says of itself. */
val Any.titleOf: String get() = (this as? com.dorderio.app.model.PlaceholderTemplate)?.name ?: toString()
