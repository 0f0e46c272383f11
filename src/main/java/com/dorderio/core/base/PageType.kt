package com.dorderio.core.base

/** A kind of page that the program registers in [Config.pageTypes]. */
interface PageType
