/*
 * Takes a Context, hides the shape picker's progress bar, and tells the recycler's adapter that
 * all of its data changed. The !! means the recycler must already have an adapter.
 */
package com.solrelix.inkive.fragments.editor

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.widget.MaterialProgressBar

class ShapeProcessedCallback(val fragment: ShapePickerFragment) : (Context) -> Unit {
    override fun invoke(context: Context) {
        fragment.requireView().findViewById<MaterialProgressBar>(ViewIds.progressBar).visibility =
            View.INVISIBLE
        fragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter!!.notifyDataSetChanged()
    }
}
