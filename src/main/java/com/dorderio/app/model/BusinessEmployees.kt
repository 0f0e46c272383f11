package com.dorderio.app.model

/** The size of the user's company, as the setup asks it: [value] is what the back-end stores, [count] the most employees it stands for. */
enum class BusinessEmployees(val value: String, val count: Int) {
    N1("1", 1),
    N2_10("2-10", 10),
    N11_50("11-50", 50),
    N51_100("51-100", 100),
    N101_500("101-500", 500),
    N500_PLUS("500+", Int.MAX_VALUE);

    /** Shown as the option's text. */
    override fun toString() = value
}
