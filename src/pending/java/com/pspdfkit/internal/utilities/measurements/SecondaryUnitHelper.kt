/*
 * Recomputes the measurement contents string of every measurable annotation in a provider on a
 * coroutine. Before starting a new run, it cancels any earlier run that is still active.
 */
package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.f1_2
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal object SecondaryUnitHelper {

    /**
     * Shared across calls, so that a new request can cancel the previous one.
     */
    private var updateJob: Job? = null

    fun updateMeasurementAnnotationsSecondaryUnits(annotationProvider: AnnotationProvider) {
        updateJob?.takeIf { it.isActive }?.cancel()
        updateJob = CoroutineScope(f1_2.c()).launch {
            ArrayList<Annotation>().apply {
                // The isActive check inside the loop lets a cancelled run stop between annotations
                // instead of finishing the whole list.
                annotationProvider
                    .getAllAnnotationsOfType(MeasurementFormatter.annotationTypes)
                    .forEach { annotation ->
                        if (!this@launch.isActive) return@launch

                        val hasContentsChanged = annotation.internal.updateMeasurementContentsString()
                        if (hasContentsChanged) {
                            add(annotation)
                        }
                    }
            }
        }
    }
}
