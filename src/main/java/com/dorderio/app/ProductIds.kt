package com.dorderio.app

import com.dorderio.app.utilities.configuredProductIds

/** The store ids of the plans that the upgrade screens compare with. */
object ProductIds {
    /** The pro plan's yearly subscription: the first that remote config lists under "pro_annual". */
    val proYearly: String
        get() = configuredProductIds("pro_annual", listOf("com.dorderio.pro.yearly.3")).first()
}
