package com.dorderio.core.base

/** A kind of list row that the program registers in [Config.viewTypes]. */
interface ViewType
