package com.dorderio.core.view

/** The program's text view, which stands in com.dorderio.dynamic; the name that earlier code imports. */
typealias TextView = com.dorderio.dynamic.TextView
