package com.dorderio.core.util

/** The constant as the back-end and paths name it: "icon" for ICON. */
fun Enum<*>.toKey(): String = key

@JvmName("keyOf")
fun toKey(value: Enum<*>): String = value.key
