package com.pspdfkit.internal.views.page.helpers;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.utilities.AnnotationUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Adds the caller's type, filter and selectable rules on top of the detector's hits.
 */
public class AnnotationHitFinder {

    public interface AnnotationFilter {
        boolean accept(@NonNull Annotation annotation);
    }

    @NonNull
    private final AnnotationHitDetector detector;

    @NonNull
    private EnumSet<AnnotationType> allowedTypes = EnumSet.allOf(AnnotationType.class);

    @Nullable
    private AnnotationFilter filter;

    public AnnotationHitFinder(@NonNull AnnotationHitDetector detector) {
        this.detector = detector;
    }

    /**
     * Finds a single annotation that passes the filter at the given event.
     *
     * @param event            The event at which to search for an annotation.
     * @param invertedMatrix   The general inverted Matrix.
     * @param ignoreSelectable Whether or not we should ignore the annotations' selectable flag.
     * @return The annotation found at the event, if any.
     */
    @Nullable
    public Annotation findAnnotationAt(@NonNull MotionEvent event,
                                       @NonNull Matrix invertedMatrix,
                                       boolean ignoreSelectable) {
        final List<Annotation> annotations = detector.getAnnotationsAtEvent(event,
                invertedMatrix);

        // Returns the first hit in the detector's order that passes every filter.
        for (Annotation annotation : annotations) {
            if (passesFilters(annotation, ignoreSelectable)) {
                return annotation;
            }
        }

        return null;
    }

    /**
     * Finds a list of annotations that pass the filter at the given event.
     *
     * @param event            The event at which to search for an annotation.
     * @param invertedMatrix   The general inverted Matrix.
     * @param ignoreSelectable Whether or not we should ignore the annotations' selectable flag.
     * @return The list of annotations found at the event which pass the filter, if any.
     */
    @NonNull
    public List<Annotation> findAnnotationsAt(@NonNull MotionEvent event,
                                              @NonNull Matrix invertedMatrix,
                                              boolean ignoreSelectable) {
        final List<Annotation> annotations = detector.getAnnotationsAtEvent(event,
                invertedMatrix);

        final ArrayList<Annotation> results = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            if (passesFilters(annotation, ignoreSelectable)) {
                results.add(annotation);
            }
        }

        return results;
    }

    /**
     * Whether the annotation is "hittable" by the detector.
     */
    public boolean passesDetector(@NonNull Annotation annotation) {
        return detector.isHittable(annotation);
    }

    /**
     * Returns all the hittable, attached annotations that are in the same group as the passed in annotation.
     * Returns null if no group is set or the group contains only a single annotation.
     *
     * @param annotation The annotation of which we want to get the group annotations.
     * @return The list of group annotations or null if annotation doesn't have a group assigned.
     */
    @Nullable
    public List<Annotation> getGroupAnnotations(@Nullable Annotation annotation) {
        if (annotation == null) {
            return null;
        }
        return getGroupAnnotationsByName(annotation.getGroup());
    }

    /**
     * Returns all the hittable, attached annotations that are in the group with the passed name.
     * Returns null if no group is set or the group contains only a single annotation.
     *
     * @param groupName The name of the group of annotations.
     * @return The list of group annotations or null if no group is assigned.
     */
    @Nullable
    public List<Annotation> getGroupAnnotationsByName(@Nullable String groupName) {
        // Group results skip this finder's type, filter and selectable checks.
        return detector.getAnnotationsInGroup(groupName);
    }

    /**
     * Finds a list of annotations that pass the filter in the given rectangle.
     *
     * @param rect             The PDF rectangle at which to search for an annotation.
     * @param ignoreSelectable Whether or not we should ignore the annotations' selectable flag.
     * @return The list of annotations found in the rectangle which pass the filter, if any.
     */
    @NonNull
    public List<Annotation> findAnnotationsInRect(@NonNull RectF rect, boolean ignoreSelectable) {
        final List<Annotation> annotations = detector.getAnnotationsInRect(rect);

        final ArrayList<Annotation> results = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            if (passesFilters(annotation, ignoreSelectable)) {
                results.add(annotation);
            }
        }

        return results;
    }

    /**
     * Tells whether an annotation is selectable (its type is allowed, it is selectable and it is attached).
     *
     * @param annotation The annotation to check for selectability.
     * @return True if the annotation can be selected.
     */
    public boolean isSelectable(@NonNull Annotation annotation) {
        // This is the only place allowedTypes is checked, so ignoreSelectable true also bypasses
        // the type restriction.
        return isTypeAllowed(annotation.getType()) && AnnotationUtils.isSelectable(annotation) && annotation
                .isAttached();
    }

    /**
     * Sets the allowed annotation types.
     *
     * @param allowedTypes The allowed types of annotations
     */
    public void setAllowedTypes(@NonNull EnumSet<AnnotationType> allowedTypes) {
        // The set is stored by reference, not copied, so later changes by the caller take effect
        // here.
        this.allowedTypes = allowedTypes;
    }

    /**
     * Check that the annotation type is enabled.
     *
     * @param type The annotation type to check for
     * @return <code>true</code> if the type is currently allowed
     */
    private boolean isTypeAllowed(@NonNull AnnotationType type) {
        return allowedTypes.contains(type);
    }

    /**
     * Sets an additional filter that is applied before the annotation is marked to be accepted.
     *
     * @param filter An additional callback to detect if an annotation should be detected or not.
     */
    public void setFilter(@Nullable AnnotationFilter filter) {
        this.filter = filter;
    }

    /**
     * Checks if the given annotation should be selectable.
     *
     * @param annotation       The annotation to test.
     * @param ignoreSelectable Whether or not we should ignore the annotations' selectable flag.
     * @return true if the annotation should be selectable, false otherwise.
     */
    private boolean passesFilters(@NonNull Annotation annotation, boolean ignoreSelectable) {
        // Read once into a local so a concurrent setFilter(null) cannot cause a null dereference
        // between the check and the call.
        final AnnotationFilter filter = this.filter;
        // The custom filter runs first, then the detector's hittable check, then selectability
        // unless ignoreSelectable is true.
        return (filter == null || filter.accept(annotation)) && passesDetector(annotation) &&
                (ignoreSelectable || isSelectable(annotation));
    }
}
