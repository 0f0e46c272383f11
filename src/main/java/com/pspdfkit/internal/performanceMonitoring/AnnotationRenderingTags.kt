/*
 * Builds a tag string wrapping an annotation type's enum name in annotation_rendering(...).
 */
package com.pspdfkit.internal.performanceMonitoring

import com.pspdfkit.annotations.AnnotationType

object AnnotationRenderingTags {
    @JvmStatic
    fun annotationRenderingTag(type: AnnotationType) = "annotation_rendering(${type.name})"
}
