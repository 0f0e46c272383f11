/*
 * Keeps the adapter handed to setAdapter and passes it to the search text field, which shows its
 * items as suggestions.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.appcompat.widget.SearchView
import com.solrelix.dorderio.R

/** A search view whose suggestions come from an [ArrayAdapter]. */
class ArrayAdapterSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.searchViewStyle) :
    SearchView(context, attrs, defStyleAttr) {

    var adapter: ArrayAdapter<*>? = null
        /**
         * The private setter is renamed because its JVM name would otherwise clash with
         * setAdapter.
         */
        @JvmName("setAdapterValue") private set

    /**
     * The field is looked up on each read and throws when the layout lacks it.
     */
    private val queryField: SearchAutoComplete get() = findViewById<SearchAutoComplete>(R.id.search_src_text)!!

    fun setAdapter(adapter: ArrayAdapter<*>) {
        this.adapter = adapter
        queryField.setAdapter(adapter)
    }
}
