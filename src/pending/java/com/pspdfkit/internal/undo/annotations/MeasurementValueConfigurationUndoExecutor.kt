/*
 * Replays measurement value configuration edits through the fragment's measurement value
 * configuration editor. Undo inverts each edit kind: an Add is undone by removing the
 * configuration, a Delete by adding it back, and a Modify by swapping which configuration is
 * replaced. Redo applies each kind in its recorded direction. If the fragment has no editor, every
 * operation does nothing, and canUndo and canRedo report false.
 */
package com.pspdfkit.internal.undo.annotations

import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.undo.UndoExecutor
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.undo.edit.annotations.MeasurementValueConfigurationEdit

/**
 * Undo executor for [MeasurementValueConfigurationEdit].
 */
internal class MeasurementValueConfigurationUndoExecutor(
    private val fragment: PdfFragment
) : UndoExecutor<MeasurementValueConfigurationEdit>(MeasurementValueConfigurationEdit::class.java, null) {

    /**
     * Returns true for every subclass, so the Add, Delete and Modify subtypes matched below are
     * accepted by this executor.
     */
    override fun <T : MeasurementValueConfigurationEdit> acceptsDerivedEdit(derived: Class<T>) = true

    /**
     * Undo reverses direction: for Modify, the modified configuration is passed as the old one, so
     * it is replaced by the original configuration.
     */
    override fun undo(edit: MeasurementValueConfigurationEdit) = when (edit) {
        is MeasurementValueConfigurationEdit.Add -> removeConfiguration(edit.configuration)
        is MeasurementValueConfigurationEdit.Delete -> addConfiguration(edit.configuration)
        is MeasurementValueConfigurationEdit.Modify -> modifyConfiguration(edit.modifiedConfiguration, edit.configuration)
    }

    private fun addConfiguration(measurementValueConfiguration: MeasurementValueConfiguration) {
        fragment.measurementValueConfigurationEditor?.add(measurementValueConfiguration, false)
    }

    private fun removeConfiguration(measurementValueConfiguration: MeasurementValueConfiguration) {
        fragment.measurementValueConfigurationEditor?.remove(measurementValueConfiguration, false, false)
    }

    override fun redo(edit: MeasurementValueConfigurationEdit) = when (edit) {
        is MeasurementValueConfigurationEdit.Add -> addConfiguration(edit.configuration)
        is MeasurementValueConfigurationEdit.Delete -> removeConfiguration(edit.configuration)
        is MeasurementValueConfigurationEdit.Modify -> modifyConfiguration(edit.configuration, edit.modifiedConfiguration)
    }

    /**
     * The argument order is old, then new. Undo and redo get opposite directions by swapping which
     * edit field goes first.
     */
    private fun modifyConfiguration(oldConfiguration: MeasurementValueConfiguration, newConfiguration: MeasurementValueConfiguration) {
        fragment.measurementValueConfigurationEditor?.modify(oldConfiguration, newConfiguration, false, false)
    }

    private fun hasConfigurationEditor(): Boolean {
        return fragment.measurementValueConfigurationEditor != null
    }

    /**
     * Both checks depend only on whether the editor exists, not on the edit itself.
     */
    override fun canUndo(edit: MeasurementValueConfigurationEdit) = hasConfigurationEditor()

    override fun canRedo(edit: MeasurementValueConfigurationEdit) = hasConfigurationEditor()
}
