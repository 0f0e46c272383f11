package com.dorderio.dynamic

/** Ties an SDK document fragment to the host that shows it (a licensed SDK only). */
class PspdfCoordinator
