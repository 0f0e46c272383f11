package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.AutoCompleteTextView
import android.widget.Filterable
import android.widget.ListAdapter
import androidx.appcompat.widget.SearchView
import com.solrelix.dorderio.R

/** A search view whose suggestions come from a list adapter instead of a cursor. */
open class ArrayAdapterSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.searchViewStyle
) : SearchView(context, attrs, defStyleAttr) {
    private val searchText: AutoCompleteTextView = findViewById<AutoCompleteTextView>(R.id.search_src_text)!!

    /** The adapter of the suggestions shown, or null. */
    val adapter: ListAdapter? get() = searchText.adapter

    fun <T> setAdapter(adapter: T?) where T : ListAdapter, T : Filterable = searchText.setAdapter(adapter)
}
