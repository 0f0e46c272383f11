/*
 * Supplies annotation creation toolbar group presets, chosen by how many toolbar slots are
 * available. The constructor fills five fixed lists once, and only when the rule set includes
 * MEASUREMENT_TOOLS. getGroupPreset then maps a capacity to one of those lists and returns the
 * stored list instance itself. No other method changes the lists after construction.
 */
package com.pspdfkit.internal.ui.toolbar.grouping.presets

import android.content.Context
import androidx.annotation.IntRange
import com.pspdfkit.R
import com.pspdfkit.internal.ui.toolbar.grouping.AnnotationCreationGroupingRule
import com.pspdfkit.ui.toolbar.grouping.presets.AnnotationCreationToolbarItemGroups
import com.pspdfkit.ui.toolbar.grouping.presets.MenuItem
import com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule
import java.util.EnumSet

internal class AnnotationCreationPresetRule(context: Context, groupingRules: EnumSet<AnnotationCreationGroupingRule>) : PresetMenuItemGroupingRule(context) {
    /**
     * Each list ends up with exactly as many entries as its name says: 4, 5, 6, 8 or 9 groups or
     * single items, in toolbar order.
     */
    private val fourItemGroups: MutableList<MenuItem> = ArrayList(4)
    private val fiveItemGroups: MutableList<MenuItem> = ArrayList(5)
    private val sixItemGroups: MutableList<MenuItem> = ArrayList(6)
    private val eightItemGroups: MutableList<MenuItem> = ArrayList(8)
    private val nineItemGroups: MutableList<MenuItem> = ArrayList(9)

    init {
        // An empty set throws IllegalArgumentException here, before any preset list is filled.
        require(!groupingRules.isEmpty()) { "Grouping rules may not be empty." }

        // A non-empty set without MEASUREMENT_TOOLS leaves all five lists empty, so getGroupPreset
        // returns an empty list for every capacity.
        if (groupingRules.contains(AnnotationCreationGroupingRule.MEASUREMENT_TOOLS)) {

            // With only four slots, the measurement tools are merged into the drawing group rather
            // than getting their own entry.
            fourItemGroups.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP_EXTRA)
            fourItemGroups.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP_PLUS_MEASUREMENTS)
            fourItemGroups.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            fourItemGroups.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)

            fiveItemGroups.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP_EXTRA)
            fiveItemGroups.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP)
            fiveItemGroups.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            fiveItemGroups.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            fiveItemGroups.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)

            sixItemGroups.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP)
            sixItemGroups.add(AnnotationCreationToolbarItemGroups.WRITING_AND_MULTIMEDIA_GROUP)
            sixItemGroups.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP)
            sixItemGroups.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            sixItemGroups.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            sixItemGroups.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)

            // From eight slots on, writing and multimedia get separate groups. The eraser leaves
            // the drawing group, which is why DRAWING_GROUP_NO_ERASER is paired with a standalone
            // eraser item.
            eightItemGroups.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP)
            eightItemGroups.add(AnnotationCreationToolbarItemGroups.WRITING_GROUP)
            eightItemGroups.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP_NO_ERASER)
            eightItemGroups.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            eightItemGroups.add(AnnotationCreationToolbarItemGroups.MULTIMEDIA_GROUP)
            eightItemGroups.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_eraser))
            eightItemGroups.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            eightItemGroups.add(AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP)

            nineItemGroups.add(AnnotationCreationToolbarItemGroups.MARKUP_GROUP)
            nineItemGroups.add(AnnotationCreationToolbarItemGroups.WRITING_GROUP)
            nineItemGroups.add(AnnotationCreationToolbarItemGroups.DRAWING_GROUP_NO_ERASER)
            nineItemGroups.add(AnnotationCreationToolbarItemGroups.MEASUREMENTS_GROUP)
            nineItemGroups.add(AnnotationCreationToolbarItemGroups.MULTIMEDIA_GROUP)
            nineItemGroups.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_eraser))
            nineItemGroups.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker))
            // The ninth slot is spent on splitting the undo/redo group into two separate items.
            nineItemGroups.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_undo))
            nineItemGroups.add(MenuItem(R.id.pspdf__annotation_creation_toolbar_item_redo))
        }
    }

    /**
     * itemsCount does not affect the choice. The range annotation is not checked at runtime, so a
     * capacity of 3 matches no branch and falls through to the nine-item list.
     */
    override fun getGroupPreset(@IntRange(from = 4) capacity: Int, itemsCount: Int): List<MenuItem> = when {
        capacity == 4 -> fourItemGroups
        capacity == 5 -> fiveItemGroups
        // Capacity 7 reuses the six-entry preset, so one slot is left without a group.
        capacity in 6..7 -> sixItemGroups
        capacity == 8 -> eightItemGroups
        else -> nineItemGroups
    }

    /**
     * Always true, so items inside every generated group can be selected.
     */
    override fun areGeneratedGroupItemsSelectable(): Boolean {
        return true
    }
}
