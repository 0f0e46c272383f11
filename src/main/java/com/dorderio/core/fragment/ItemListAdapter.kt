package com.dorderio.core.fragment

/** A screen that lists items of [T]: the program's [RecyclerScreenFragment]. */
typealias ItemListAdapter<T> = RecyclerScreenFragment<T>
