package com.dorderio.core.util

/** The constant as analytics names the item it stands for: GET_STARTED is "get_started". */
fun Enum<*>.titleForAnalytics(): String = analyticsValue()
