package com.pspdfkit.internal.utilities

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.PdfFeatureRegistry
import com.pspdfkit.internal.audio.recording.AudioRecordingSupport
import com.pspdfkit.internal.annotations.shapedetector.ShapeDetectorSupport
import com.pspdfkit.internal.jni.NativeLicense
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.jni.NativeSignatureFeatureAvailability
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import java.util.EnumSet

/**
 * Helper object for getting information about available editing features and their availability for a specific configuration.
 */
internal open class EditingFeatures {

    /**
     * A map of available features with their supports by the licensing state.
     */
    private val supportedFeatures = mutableMapOf<NativeLicenseFeatures, Boolean>()

    @Synchronized
    open fun supportsFeature(feature: NativeLicenseFeatures): Boolean {
        // Both true and false results are cached per feature. The native license is queried only
        // on the first lookup of each feature, until clearFeatureCache() empties the map.
        var supported = supportedFeatures[feature]
        if (supported == null) {
            supported = NativeLicense.license().supportsFeatures(EnumSet.of(feature))
            supportedFeatures[feature] = supported
        }
        return supported
    }

    /**
     * Is the annotation replies feature enabled. Anything other than [AnnotationReplyFeatures.DISABLED] in the configuration
     * enables the replies feature.
     */
    @Synchronized
    fun isAnnotationRepliesEnabled(configuration: PdfConfiguration): Boolean {
        return supportsFeature(NativeLicenseFeatures.ANNOTATION_REPLIES) &&
            configuration.annotationReplyFeatures != AnnotationReplyFeatures.DISABLED
    }

    /**
     * Is editing annotation possible with current configuration.
     */
    @Synchronized
    fun canEditAnnotations(configuration: PdfConfiguration): Boolean {
        return supportsFeature(NativeLicenseFeatures.ANNOTATION_EDITING) && configuration.isAnnotationEditingEnabled
    }

    /**
     * Is editing content possible with current configuration.
     */
    fun canEditContent(configuration: PdfConfiguration): Boolean {
        return supportsFeature(NativeLicenseFeatures.CONTENT_EDITING) && configuration.isContentEditingEnabled
    }

    /**
     * Is editing forms possible with current configuration.
     */
    @Synchronized
    fun canEditForms(configuration: PdfConfiguration): Boolean {
        return supportsFeature(NativeLicenseFeatures.ACRO_FORMS) && configuration.isFormEditingEnabled
    }

    /**
     * Is measuring annotations possible with current configuration.
     */
    @Synchronized
    fun canUseMeasurements(configuration: PdfConfiguration): Boolean {
        return supportsFeature(NativeLicenseFeatures.MEASUREMENT_TOOLS) && configuration.isMeasurementsEnabled
    }

    fun hasLegacySignatures(): Boolean {
        return signatureAvailability == NativeSignatureFeatureAvailability.LEGACYSIGNATURES
    }

    /**
     * Clear the cache of supported features for different signature features. Use this after checking the license when the contents of the license change.
     */
    @Synchronized
    fun clearFeatureCache() {
        // After this, the next supportsFeature() call for each feature queries the native license
        // again.
        supportedFeatures.clear()
    }

    val signatureAvailability: NativeSignatureFeatureAvailability
        @Synchronized
        get() {
            // This is not cached. The license is asked again on every access.
            val sigAvailability = NativeLicense.license().signatureFeatureAvailability()
            // The feature registry can downgrade electronic signatures to legacy signatures. NONE
            // and LEGACYSIGNATURES are returned unchanged.
            if (sigAvailability == NativeSignatureFeatureAvailability.ELECTRONICSIGNATURES && PdfFeatureRegistry.getInstance().forcesLegacySignatures()) {
                return NativeSignatureFeatureAvailability.LEGACYSIGNATURES
            }
            return sigAvailability
        }

    @Synchronized
    open fun hasElectronicSignatures(): Boolean {
        return signatureAvailability == NativeSignatureFeatureAvailability.ELECTRONICSIGNATURES
    }

    fun hasSignatureSupport(): Boolean {
        return signatureAvailability != NativeSignatureFeatureAvailability.NONE
    }

    /**
     * @return True if signatures are available while annotation editing is not licensed.
     */
    val isSignatureOnlyAvailable: Boolean
        @Synchronized
        get() = !supportsFeature(NativeLicenseFeatures.ANNOTATION_EDITING) && hasSignatureSupport()

    /**
     * Check if it is possible to fill forms in the document with the current configuration.
     *
     * This takes into account permissions and configuration of the document and the configuration of the controller.
     */
    @Synchronized
    fun canFillFormsInDocument(configuration: PdfConfiguration, document: PdfDocument?): Boolean {
        // A null document, or one that is not an InternalPdfDocument, yields false. Either of the
        // two permissions is enough, but form editing must also be licensed and enabled.
        return (document is InternalPdfDocument && !document.isEditingRestricted() && (document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS) || document.hasPermission(DocumentPermissions.FILL_FORMS))) && canEditForms(configuration)
    }

    /**
     * @return True if the app can annotate in general, i.e. either annotation editing or electronic signatures are licensed.
     */
    @Synchronized
    open fun canAnnotate(): Boolean {
        // Licensing electronic signatures alone is enough to annotate, even without annotation
        // editing.
        return supportsFeature(NativeLicenseFeatures.ANNOTATION_EDITING) || supportsFeature(NativeLicenseFeatures.ELECTRONIC_SIGNATURES)
    }

    /**
     * Is editing this type of annotation supported with the current license.
     */
    @Synchronized
    open fun isAnnotationSupported(annotation: Annotation): Boolean {
        // With annotation editing licensed, every annotation is supported except two cases:
        // measurements without MEASUREMENT_TOOLS, and redactions without REDACTION.
        return if (supportsFeature(NativeLicenseFeatures.ANNOTATION_EDITING)) {
            !(annotation.isMeasurement && !supportsFeature(NativeLicenseFeatures.MEASUREMENT_TOOLS)) && !(annotation.type == AnnotationType.REDACT && !supportsFeature(NativeLicenseFeatures.REDACTION))
        } else {
            // Without annotation editing, only signature annotations are supported, and only when
            // electronic signatures are licensed.
            annotation.isSignature && supportsFeature(NativeLicenseFeatures.ELECTRONIC_SIGNATURES)
        }
    }

    private val isAudioRecordingSupported: Boolean
        get() = AudioRecordingSupport.isSupported(ApplicationContextProvider.getApplicationContext())

    /**
     * Is editing annotation possible with current configuration.
     */
    @Synchronized
    open fun isAnnotationEditingAvailable(configuration: PdfConfiguration): Boolean {
        return canAnnotate() && configuration.isAnnotationEditingEnabled
    }

    /**
     * Is editing the specified document possible with current configuration.
     */
    @Synchronized
    fun canEditAnnotationsInDocument(configuration: PdfConfiguration, document: PdfDocument?): Boolean {
        // A null document yields false. The document also needs the annotations-and-forms
        // permission and must be an unrestricted InternalPdfDocument.
        return document != null && document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS) && (document is InternalPdfDocument && !document.isEditingRestricted()) && isAnnotationEditingAvailable(configuration)
    }

    /**
     * Is editing the specified annotationType document possible with current configuration.
     */
    @Synchronized
    open fun canEditAnnotationType(configuration: PdfConfiguration, annotationType: AnnotationType): Boolean {
        if (!isAnnotationEditingAvailable(configuration)) {
            return false
        }

        // Redaction needs its own license, whatever editableAnnotationTypes contains.
        return if (annotationType == AnnotationType.REDACT && !supportsFeature(NativeLicenseFeatures.REDACTION)) {
            false
        } else {
            val cfgAnnotations = configuration.editableAnnotationTypes
            // An empty editableAnnotationTypes set means every annotation type is editable.
            cfgAnnotations.isEmpty() || cfgAnnotations.contains(annotationType)
        }
    }

    /**
     * Is editing this annotation instance possible with current configuration.
     *
     * @param configuration Current configuration of the controller.
     * @param annotation    Annotation instance to check editing availability for.
     * @return True if annotation editing is possible for this annotation instance.
     */
    @Synchronized
    open fun canEditAnnotationInstance(configuration: PdfConfiguration, annotation: Annotation): Boolean {
        // Both checks must pass: the license must support this instance, and the configuration
        // must allow its type.
        return isAnnotationSupported(annotation) && canEditAnnotationType(configuration, annotation.type)
    }

    /**
     * Is use this annotation tool with current configuration.
     */
    fun canUseAnnotationTool(configuration: PdfConfiguration, annotationTool: AnnotationTool): Boolean {
        if (!isAnnotationEditingAvailable(configuration)) {
            return false
        }

        // Once editing is available, NONE is allowed without consulting the tool or type lists.
        if (annotationTool == AnnotationTool.NONE) {
            return true
        }

        val editableAnnotationTypes = configuration.editableAnnotationTypes
        val toolActive = configuration.enabledAnnotationTools

        val annotationType = annotationTool.toAnnotationType()
        // An empty enabledAnnotationTools set enables every tool.
        val editingToolEnabled = toolActive.isEmpty() || toolActive.contains(annotationTool)

        // The eraser, multi-selection and signature tools return before the
        // editableAnnotationTypes check, so only the enabled tool list applies to them.
        if (annotationTool == AnnotationTool.ERASER) {
            return editingToolEnabled
        }

        if (annotationTool == AnnotationTool.ANNOTATION_MULTI_SELECTION) {
            return editingToolEnabled
        }

        if (annotationTool == AnnotationTool.SIGNATURE) {
            // Legacy or electronic signature availability both qualify.
            return hasSignatureSupport() && editingToolEnabled
        }

        // For the remaining tools, the mapped annotation type must be editable when a type list is
        // configured.
        if (editableAnnotationTypes.isNotEmpty() && !editableAnnotationTypes.contains(annotationType)) {
            return false
        }

        return when (annotationTool) {
            AnnotationTool.REDACTION -> editingToolEnabled && supportsFeature(NativeLicenseFeatures.REDACTION)
            AnnotationTool.MAGIC_INK -> editingToolEnabled && ShapeDetectorSupport.isSupported()
            // Audio recording support is evaluated on every call, using the application context.
            AnnotationTool.SOUND -> editingToolEnabled && isAudioRecordingSupported
            AnnotationTool.MEASUREMENT_DISTANCE,
            AnnotationTool.MEASUREMENT_PERIMETER,
            AnnotationTool.MEASUREMENT_AREA_POLYGON,
            AnnotationTool.MEASUREMENT_AREA_ELLIPSE,
            AnnotationTool.MEASUREMENT_AREA_RECT -> editingToolEnabled && canUseMeasurements(configuration)
            AnnotationTool.MEASUREMENT_SCALE_CALIBRATION -> canUseMeasurements(configuration)
            else -> editingToolEnabled
        }
    }
}
