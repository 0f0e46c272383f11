package com.dorderio.core.fragment

/** A [RecyclerDialogFragment] that lists what [fetchItems] gives when the dialog opens. */
abstract class DialogRecyclerScreenFragment<T> : RecyclerDialogFragment<T>() {
    /** The rows of the dialog. */
    abstract fun fetchItems(): List<T>

    override fun createItems(): List<T> = fetchItems()
}
