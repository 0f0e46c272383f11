/*
 * Finds which of a page's annotations lie under a touch point or inside a PDF rectangle, leaving
 * the geometric test to the native document. setAnnotations supplies the candidate list and an
 * identifier map, which is used to turn native hit results back into the same Java objects. Point
 * queries convert view coordinates to PDF space and widen the hit by a touch slop scaled by the
 * matrix. They also cache the last point's results under the instance lock. Only hittable,
 * attached annotations are sent to native code, and group lookups reuse that same filter.
 */
package com.pspdfkit.internal.views.page.helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.core.NativeAnnotationConverter;
import com.pspdfkit.internal.jni.NativeAnnotationHitDetectionOptions;
import com.pspdfkit.internal.jni.NativeAnnotationType;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.AnnotationUtils;
import com.pspdfkit.internal.utilities.MatrixUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class AnnotationHitDetector {

    /**
     * Created empty in the static block and passed unchanged as the type list of every native
     * hit-detection options object.
     */
    private static final ArrayList<NativeAnnotationType> nativeTypes;

    static {
        nativeTypes = new ArrayList<>();
    }

    /**
     * May be null; canHitTest then makes every public hit query return an empty list before native
     * code is reached.
     */
    @Nullable
    private final InternalPdfDocument document;

    // Cache Data
    @NonNull
    private List<? extends Annotation> annotations = Collections.emptyList();
    /**
     * Maps native identifier to Java annotation; filled by setAnnotations and used to convert
     * native results back.
     */
    @NonNull
    private final LongSparseArray<Annotation> annotationsById = new LongSparseArray<>();
    /**
     * Together with cachedResults forms a one-entry cache keyed by PDF point, guarded by
     * synchronizing on this.
     */
    @NonNull
    private final PointF lastTouchPoint = new PointF();
    @NonNull
    private final List<Annotation> cachedResults = new ArrayList<>();
    @NonNull
    private final PointF mappedPoint = new PointF();
    @NonNull
    private final RectF touchRect = new RectF();

    /**
     * Touch slop in view pixels; scaleTouchSlop converts it into PDF units for each point query.
     */
    private final int touchSlop;

    /**
     * Types in this set are never hittable, because isHittable negates the membership test.
     */
    @NonNull
    private final EnumSet<AnnotationType> allowedTypes;

    /**
     * Creates new instance of AnnotationHitDetector class.
     *
     * @param context      Context. Needed for minimum size of editable annotation.
     * @param document     Document used for native hit detection.
     * @param allowedTypes Annotation types that are excluded from hit detection.
     */
    public AnnotationHitDetector(@NonNull Context context,
                                 @Nullable InternalPdfDocument document,
                                 @Nullable EnumSet<AnnotationType> allowedTypes) {
        // Uses the minimum editable annotation touch size dimension as the touch slop.
        this(document, context.getResources().getDimensionPixelSize(R.dimen.pspdf__min_editable_annotation_touch_size), allowedTypes);
    }

    /**
     * Converts the pixel slop to PDF units with the given matrix, so the tolerance keeps its
     * on-screen size whatever the current scale.
     */
    private float scaleTouchSlop(Matrix matrix) {
        return MatrixUtils.convertViewSizeToPdfSize(touchSlop, matrix);
    }

    public AnnotationHitDetector(@Nullable InternalPdfDocument document,
                                 int touchSlop,
                                 @Nullable EnumSet<AnnotationType> allowedTypes) {
        this.document = document;
        this.touchSlop = touchSlop;
        // A null set becomes an empty one, so every type passes the type check; otherwise the set
        // is copied and later changes by the caller do not apply.
        this.allowedTypes = allowedTypes == null ? EnumSet.noneOf(AnnotationType.class) : EnumSet.copyOf(allowedTypes);
    }

    /**
     * Needs both a type outside the set and hit-testing support.
     */
    public boolean isHittable(@NonNull Annotation annotation) {
        return !allowedTypes.contains(annotation.getType()) && AnnotationUtils.supportsHitTesting(annotation);
    }

    private boolean canHitTest() {
        return !annotations.isEmpty() && document != null;
    }

    /**
     * Annotations without a native annotation stay in the candidate list but are absent from the
     * identifier map.
     */
    public void setAnnotations(@NonNull List<? extends Annotation> annotations) {
        this.annotations = annotations;
        annotationsById.clear();

        for (Annotation annotation : annotations) {
            if (annotation.getInternal().getNativeAnnotation() != null) {
                annotationsById.put(annotation.getInternal().getNativeAnnotation().getIdentifier(), annotation);
            }
        }

        // The cache is reset so results computed for the previous list are not returned.
        synchronized (this) {
            lastTouchPoint.set(0, 0);
            cachedResults.clear();
        }
    }

    @NonNull
    public List<Annotation> getAnnotationsAtEvent(@NonNull MotionEvent event, @NonNull Matrix matrix) {
        return getAnnotationsAtPoint(event.getX(), event.getY(), matrix);
    }

    @NonNull
    public List<Annotation> getAnnotationsInRect(@NonNull RectF rect) {
        if (!canHitTest()) {
            return Collections.emptyList();
        }
        // A zero slop factor means rect queries get no extra touch tolerance.
        return findAnnotationsInRect(rect, 0);
    }

    @NonNull
    public List<Annotation> getAnnotationsAtPoint(float x, float y, @NonNull Matrix inverseMatrix) {
        if (!canHitTest()) {
            return Collections.emptyList();
        }

        final PointF mappedPoint = new PointF(x, y);
        MatrixUtils.convertViewPointToPdfPoint(mappedPoint, inverseMatrix);

        // We create a 1x1 rect to represent the hit. So we can reuse the same hit test mechanism.
        final RectF touchRect = new RectF(mappedPoint.x, mappedPoint.y, mappedPoint.x + 1, mappedPoint.y + 1);

        synchronized (this) {
            // A repeat query at the same PDF point returns the cached list without calling native
            // code.
            if (lastTouchPoint.equals(mappedPoint)) {
                return cachedResults;
            }
        }
        // The native call runs outside the lock, so two threads may compute the same point;
        // whichever stores last owns the cache.
        final List<Annotation> results = findAnnotationsInRect(touchRect, scaleTouchSlop(inverseMatrix));

        synchronized (this) {
            lastTouchPoint.set(mappedPoint);
            cachedResults.clear();
            cachedResults.addAll(results);
            // Callers receive the shared cache list itself, which the next query at a different
            // point or setAnnotations clears and refills; a caller that keeps results must copy
            // them.
            return cachedResults;
        }
    }

    /**
     * Filters the candidates to hittable, attached annotations; used both for native hit tests and
     * group lookups.
     */
    private List<Annotation> getAttachedAnnotations() {
        final ArrayList<Annotation> attachedAnnotations = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            if (isHittable(annotation) && annotation.isAttached()) {
                attachedAnnotations.add(annotation);
            }
        }
        return attachedAnnotations;
    }

    @Nullable
    public List<Annotation> getAnnotationsInGroup(@Nullable final String group) {
        // Returns null for no group and for a group with one member, but an empty list when no
        // attached annotation has the group. Example: three matching annotations give a list of
        // three, one gives null.
        if (group == null) {
            return null;
        }

        final List<Annotation> attachedAnnotations = getAttachedAnnotations();
        final ArrayList<Annotation> annotationsInGroup = new ArrayList<>(attachedAnnotations.size());
        for (Annotation annotation : attachedAnnotations) {
            if (group.equals(annotation.getGroup())) {
                annotationsInGroup.add(annotation);
            }
        }

        // If there is only one annotation in the list then treat it as the group not being set.
        if (annotationsInGroup.size() == 1) {
            return null;
        } else {
            return annotationsInGroup;
        }
    }

    @NonNull
    private List<Annotation> findAnnotationsInRect(RectF rect, float touchScaleFactor) {
        // Native code is skipped when no candidate survives filtering.
        final List<Annotation> attachedAnnotations = getAttachedAnnotations();
        if (attachedAnnotations.isEmpty()) {
            return Collections.emptyList();
        }

        // The native call receives the filtered candidates, the PDF rect and the options, and its
        // results are converted back to Java annotations through annotationsById.
        return NativeAnnotationConverter.toAnnotations(
                document.getNativeDocument().filterAndSortAnnotationsAtPdfRect(
                        NativeAnnotationConverter.toNativeAnnotations(attachedAnnotations),
                        rect,
                        new NativeAnnotationHitDetectionOptions(
                                nativeTypes,
                                touchScaleFactor,
                                true)),
                annotationsById);
    }
}
