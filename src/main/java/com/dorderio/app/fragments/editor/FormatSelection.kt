/*
 * Lists the size sections from the size repository as expandable section rows with format rows
 * under them, and posts a command event when a format row is tapped. It also hosts a custom-size
 * row whose width, height and unit inputs are mirrored into fragment fields. The bundle from
 * onCreate is kept until that row's holder is built and reads it. onSaveInstanceState clears it
 * and writes the current fields back.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.solrelix.dorderio.R
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.FormatCreator
import com.dorderio.app.fragments.create.FormatOrder
import com.dorderio.app.model.Campaign
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.utilities.test.resize
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.doOnTextChanged
import com.dorderio.core.util.parseDouble
import com.google.android.material.button.MaterialButtonToggleGroup

class FormatSelection : FormatOrder() {
    override val screen: Screen = Screen.FORMAT_SELECTION

    /**
     * Read only in the custom-size holder's init. After a save it is null, so a holder built later
     * sets width, height and unit to null.
     */
    private var savedState: Bundle? = null
    private var width: Double? = null
    private var height: Double? = null
    private var unit: String? = null

    companion object {
        const val KEY_WIDTH = "WIDTH"
        const val KEY_HEIGHT = "HEIGHT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedState = savedInstanceState
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        savedState = null

        // A key is written only when its field has a value and removed otherwise, so an absent key
        // means no value. Init checks containsKey before getDouble, because getDouble returns 0.0
        // for a missing key.
        width?.let { outState.putDouble(KEY_WIDTH, it) } ?: outState.remove(KEY_WIDTH)
        height?.let { outState.putDouble(KEY_HEIGHT, it) } ?: outState.remove(KEY_HEIGHT)
        unit?.let { outState.putString("UNIT", it) } ?: outState.remove("UNIT")
    }

    override val menuResId get() = -2
    override val screenType get() = screen
    /**
     * View type -1 is the custom-size row, 1 a section row and -2 goes to the superclass. Every
     * other type is drawn as a format row.
     */
    override fun layoutForViewType(viewType: Int) = when (viewType) {
        -2 -> super.layoutForViewType(viewType)
        -1 -> R.layout.item_custom_resize
        1 -> R.layout.item_format_root
        else -> R.layout.item_format_leaf
    }
    /**
     * One header row on phones, none on tablets.
     */
    override fun getHeaderCount() = if (isTablet) 0 else 1

    /**
     * Only the custom-size row gets its own holder.
     */
    override fun createViewHolder(v: View, viewType: Int) = if (viewType == -1) CustomSizeViewHolder(v) else super.createViewHolder(v, viewType)

    /**
     * Builds one Campaign per section and one LayoutFormat per size, keeping the repository's
     * order. A size whose name is null takes its id as the format id and is marked custom, so a
     * nameless size with id X yields id X and isCustom true.
     */
    override fun getCache(): List<Campaign> {
        val sizes = sizeRepository.sections

        val campaigns = ArrayList<Campaign>(sizes.size).apply {
            for (section in sizes) {
                add(Campaign().apply {
                    id = section.id
                    name = section.name()
                    formats = ArrayList<LayoutFormat>(section.sizes.size).apply {
                        for (size in section.sizes) {
                            val name = size.name ?: size.id

                            add(LayoutFormat().apply {
                                id = name
                                title = size.name()
                                width = size.size.width
                                height = size.size.height
                                unit = size.unit
                                multiplier = size.multiplier
                                isCustom = size.name == null
                            })
                        }
                    }
                })
            }
        }

        // The built list always goes through filterItems with false before it is returned.
        return filterItems(campaigns, false)
    }

    override fun onItemClick(v: View, position: Int) {}

    /**
     * Tapping a section row expands it when no section is expanded or a different one is, and
     * collapses it when it is the expanded one. Tapping a format row posts cmdFormatSelected
     * carrying the item and the activity's hash code, or 0 when the fragment has no activity.
     */
    override fun onItemClick2(v: View, position: Int) {
        val item = items[position]
        if (item !is LayoutFormat) {
            if (expandedPosition == null || expandedPosition != position)
                expandSection(position)
            else
                collapseSection(position)
        } else {
            CommandEvent("cmdFormatSelected", null, activity?.hashCode() ?: 0, null, item).post()
        }
    }

    inner class CustomSizeViewHolder(v: View) : ItemViewHolder(v), FormatCreator {
        override val createButton: View? by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.bCreate) }
        override val unitToggleGroup: MaterialButtonToggleGroup? by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.rgUnit) as? MaterialButtonToggleGroup }
        override val widthField: android.widget.EditText? by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.etWidth) as? EditText }
        override val heightField: android.widget.EditText? by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.etHeight) as? EditText }
        override var extraEditText: android.widget.EditText? = null
            private set
        private var inputEditText: android.widget.EditText? = null

        init {
            restoreState(savedState)
            resize.textField.width.set(widthField)
            resize.textField.height.set(heightField)
            resize.dropDown.unit.set(unitToggleGroup)
            resize.button.resize.set(createButton)

            // The containsKey guard keeps a missing value null rather than 0.0. The text fields
            // are then filled with those values.
            width = savedState?.takeIf { it.containsKey(KEY_WIDTH) }?.getDouble(KEY_WIDTH)
            height = savedState?.takeIf { it.containsKey(KEY_HEIGHT) }?.getDouble(KEY_HEIGHT)
            widthField?.setText(width?.toString())
            heightField?.setText(height?.toString())
            unit = savedState?.getString("UNIT")

            // Each edit re-parses the text, so the field always follows the current input.
            widthField?.doOnTextChanged { text, _, _, _ ->
                width = text.toString().parseDouble()
            }

            heightField?.doOnTextChanged { text, _, _, _ ->
                height = text.toString().parseDouble()
            }

            // Only check events change the unit, so unchecking leaves the last checked unit in
            // place.
            unitToggleGroup?.addOnButtonCheckedListener { group, checkedId, isChecked ->
                if (isChecked) {
                    // The checked button's position among the group's children is used as an index
                    // into sizeRepository.units. An index outside that list gives a null unit.
                    unit = sizeRepository.units.getOrNull(group.indexOfChild(group.findViewById(checkedId)))?.id
                }
            }
        }

        /**
         * Both repositories are read from Dorderio on every access, not cached in the holder.
         */
        override val sizeRepository: SizeRepository get() = Dorderio.sizeRepository
        override val formatsRepository: FormatsRepository get() = Dorderio.formatsRepository
        override val hostActivity: ComponentActivity? get() = activity
        override fun getInputEditText() = inputEditText
        /**
         * True only while getInputEditText returns a non-null field.
         */
        override val hasInputField get() = getInputEditText() != null
        override val fragment: Fragment
            get() = this@FormatSelection
    }
}
