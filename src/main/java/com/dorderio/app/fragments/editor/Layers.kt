package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.EditorElement
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.unregisterFromEvents
import com.dorderio.core.fragment.RecyclerScreenFragment

/** The layers of the page open in the editor, asked for with "cmdRequestLayers"; a tap selects one with "cmdEditorElementsSelected". */
open class Layers : RecyclerScreenFragment<EditorElement>() {
    override val screen: Screen
        get() = Screen.LAYERS

    /** Whether [element] is listed here. */
    open fun shows(element: EditorElement) = true

    /** The line that names [element] in the list. */
    open fun labelOf(element: EditorElement): String = element.text?.takeIf { it.isNotBlank() } ?: element.type.name

    override fun emptyTextId() = R.string.no_layers

    /** The layers come from the editor alone: the list's own refresh leaves those shown. */
    override fun fetchItems(offset: Int): List<EditorElement>? = null

    override fun getItemLayout(viewType: Int) = android.R.layout.simple_list_item_1

    override fun createViewHolder(v: View, viewType: Int) = LayerViewHolder(v)

    override fun onItemClick(v: View, position: Int) {
        CommandEvent("cmdEditorElementsSelected", elements = listOf(items[position])).post(0L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerForEvents(this)
        CommandEvent("cmdRequestLayers").post(0L)
    }

    open fun onEventMainThread(event: CommandEvent) {
        if (event.command == "cmdShowLayers") {
            // The editor sends the page's layers, top-level ones first, each with its children.
            val layers = ((event.data ?: event.layers) as? List<*>).orEmpty().filterIsInstance<EditorElement>()
            showItems(layers.flatMap { listOf(it) + it.children.orEmpty() }.filter { shows(it) })
        }
        // An element that an action changed (its colour, spacing, stroke) shows anew, while the page may wait for the final value.
        if (event.command == "cmdEditorElementUpdated") ((event.element ?: event.id) as? EditorElement)?.let { element ->
            val index = items.indexOfFirst { it.id == element.id }
            if (index >= 0) {
                items[index] = element
                notifyItemChanged(index)
            }
        }
    }

    override fun onDestroy() {
        unregisterFromEvents(this)
        super.onDestroy()
    }

    inner class LayerViewHolder(v: View) : ItemViewHolder(v) {
        private val label = v.findViewById<TextView>(android.R.id.text1)!!

        override fun bind(position: Int, item: EditorElement) {
            label.text = labelOf(item)
        }
    }
}
