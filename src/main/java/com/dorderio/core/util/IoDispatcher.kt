package com.dorderio.core.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher for blocking file and network work. */
val ioDispatcher: CoroutineDispatcher get() = Dispatchers.IO

fun ioDispatcher(): CoroutineDispatcher = Dispatchers.IO
