package com.pspdfkit.internal.views.page.handler;

import android.graphics.Canvas;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.ShapeDrawingState;
import com.pspdfkit.internal.annotations.shapes.annotations.ShapeAnnotationBase;
import com.pspdfkit.internal.specialMode.handler.AnnotationModeController;
import com.pspdfkit.internal.views.page.PageViewHolder;
import com.pspdfkit.internal.views.page.handler.utils.SnapCrossRenderer;
import com.pspdfkit.internal.views.utils.GeometryUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

/**
 * Abstract annotation tool handler for shape annotation tools.
 *
 * @param <T> The type of shape the subclass is creating.
 */
public abstract class AbstractShapeAnnotationHandler<T extends ShapeAnnotationBase> extends BaseAreaMeasurementHandler<T>
    implements AnnotationManager.OnAnnotationCreationModeSettingsChangeListener {

    /** The origin of the drawn shape in page coordinates. */
    private PointF startPoint;

    private SnapCrossRenderer shapeRenderer;

    /** true if the current touch point snaps to the start point of the shape. */
    private boolean hasMoved = false;

    public AbstractShapeAnnotationHandler(AnnotationModeController specialModeHandler, @NonNull AnnotationToolVariant annotationToolVariant) {
        super(specialModeHandler, annotationToolVariant);
    }

    /**
     * Called from both dismissAndUnregister and onModeDismissed, since either can end the tool.
     */
    private void unregisterSettingsListener() {
        controller.getAnnotationManager().removeOnAnnotationCreationModeSettingsChangeListener(this);
    }

    /**
     * @return true if the shape has more than three points.
     */
    private boolean hasEnoughVertices() {
        return currentShape != null && ((ShapeAnnotationBase) currentShape).getPointCount() > 3;
    }

    /**
     * Checks if the shape can be closed and if it has enough vertices. If yes, closes the shape at its start point
     * and commits the current shape annotation that is being drawn.
     */
    private void commitShape() {
        // Closing needs canClose and at least four points. The live preview point is dropped first
        // so it does not become a vertex, then the start point is appended so the last edge ends
        // exactly where the shape began.
        if (currentShape != null && ((ShapeAnnotationBase) currentShape).canClose() && hasEnoughVertices()) {
            ((ShapeAnnotationBase) currentShape).setDrawing(false);
            ((ShapeAnnotationBase) currentShape).removeTemporaryPoint();
            ((ShapeAnnotationBase) currentShape).addPoint(startPoint, pageMatrix, pageScale);

            // finishAnnotation clears currentShape, so the next gesture starts a new shape.
            finishAnnotation();
        }
    }

    private void cleanUpAfterGesture() {
        resetState();
        refresh();
        clearTemporaryState();
        resetTouchPoints();
    }

    @Override
    @NonNull
    public final T getAnnotation() {
        // Creates the shape on first use. Every call marks drawing as in progress, even for an
        // existing shape.
        if (currentShape == null) {
            currentShape = createAnnotation();
        }

        ((ShapeAnnotationBase) currentShape).setDrawingStatus(ShapeDrawingState.DrawingStatus.IN_PROGRESS);
        return (T) currentShape;
    }

    public void finishAnnotation() {
        if (currentShape == null) {
            return;
        }
        ((ShapeAnnotationBase) currentShape).finishDrawing();
        refresh();
        currentShape = null;
    }

    public boolean isSettingsChanged() {
        // With no current shape, the settings count as changed.
        return currentShape == null ||
            !((ShapeAnnotationBase) currentShape)
                .hasStyle(
                    controller.getColor(),
                    controller.getFillColor(),
                    controller.getThickness(),
                    controller.getBorderStylePreset().getBorderStyle(),
                    controller.getBorderStylePreset().getBorderEffect(),
                    controller.getBorderStylePreset().getBorderEffectIntensity(),
                    controller.getBorderStylePreset().getDashArray(),
                    controller.getAlpha(),
                    controller.getLineEnds()
                );
    }

    @Override
    public final void onAttachedToPage(@NonNull final PageViewHolder pageViewHolder) {
        super.onAttachedToPage(pageViewHolder);
        // Start listening for settings changes.
        controller.getAnnotationManager().addOnAnnotationCreationModeSettingsChangeListener(this);

        shapeRenderer = new SnapCrossRenderer(this.controller.getContext());
    }

    @Override
    public final boolean dismissAndUnregister() {
        // Stop listening for settings changes.
        unregisterSettingsListener();
        return super.dismissAndUnregister();
    }

    /**
     * Checks whether the current touch point snaps to the start point of the shape.
     */
    @Override
    public void onMoveUpdate(float x, float y) {
        // x and y arrive in view pixels. Dividing by pageScale brings them into page coordinates,
        // where startPoint is kept. At pageScale 2, view point (200, 100) becomes (100, 50). The
        // result is true only while snapping is enabled and the point lies within the snap
        // threshold.
        hasMoved =
            shapeRenderer.isSnapToSelfEnabled() &&
            GeometryUtils.isWithinDistance(
                new PointF(x / pageScale, y / pageScale),
                startPoint,
                shapeRenderer.getSnapThreshold()
            );

        super.onMoveUpdate(x, y);
    }

    @Override
    public final boolean onModeDismissed() {
        // Stop listening for settings changes.
        unregisterSettingsListener();
        return super.onModeDismissed();
    }

    @Override
    public final void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController controller) {
        if (currentShape == null) {
            return;
        }

        // If the settings are different, we need to finish the annotation and start a new one.
        if (isSettingsChanged()) {
            // Points drawn with the old style stay in the finished annotation, and later points
            // start a new one with the new settings.
            finishAnnotation();
        }
    }

    @Override
    public final void cancelShape() {
        if (currentShape == null) {
            return;
        }

        ((ShapeAnnotationBase) currentShape).removeTemporaryPoint();
        cleanUpAfterGesture();
    }

    @Override
    public final void finishShape() {
        if (currentShape == null) {
            return;
        }

        ((ShapeAnnotationBase) currentShape).setDrawing(false);
        cleanUpAfterGesture();

        // Lifting the finger closes the shape only while the touch point is snapped to the start
        // point.
        if (hasMoved) {
            commitShape();
        }
    }

    @Override
    public boolean addShapePoint(float x, float y) {
        if (currentShape == null) {
            return false;
        }

        PointF newPoint = new PointF(x, y);

        resetTouchPoints();

        refresh();

        ((ShapeAnnotationBase) currentShape).addPoint(newPoint, pageMatrix, pageScale);
        // An added point closes the shape only while it is snapped to the start point and the close conditions hold.
        if (hasMoved) {
            commitShape();
        }

        return true;
    }

    @Override
    public final void startShape(float x, float y) {
        super.startShape(x, y);

        if (currentShape == null) {
            return;
        }

        // Put the annotation into the correct state.
        ((ShapeAnnotationBase) currentShape).setDrawing(true);
        // startPoint can be read only after super.startShape has created the shape. hasMoved is
        // reset so a new shape does not inherit snapping from the previous one.
        startPoint = ((ShapeAnnotationBase) currentShape).getFirstPoint();
        hasMoved = false;
    }

    @Override
    public void applyShapeTransform(PointF prevEventPoint, PointF currentEventPoint) {
        if (currentShape == null) {
            return;
        }

        PointF activePoint = ((ShapeAnnotationBase) currentShape).getActivePoint();

        // If we have an active point of the shape to transform, then transform that point only, otherwise transform
        // the whole shape.
        if (activePoint != null) {
            PointF scaledActivePoint = new PointF();
            // The active point is stored in page coordinates and is scaled to view coordinates to
            // match the event points. At pageScale 1.5, (10, 20) becomes (15, 30).
            scaledActivePoint.set(activePoint.x * pageScale, activePoint.y * pageScale);

            editHelper.onMove(scaledActivePoint, currentEventPoint);
            editHelper.movePoint(scaledActivePoint, currentEventPoint, ((ShapeAnnotationBase) currentShape).getPoints(), pageScale);
        } else {
            editHelper.onMove(prevEventPoint, currentEventPoint);
        }
    }

    @Override
    public PointF getScaledStartPoint(PointF start) {
        // While snapped, the start is reported at the shape's first point in view coordinates, so
        // the preview segment ends on it.
        if (startPoint != null && hasMoved) {
            return new PointF(startPoint.x * pageScale, startPoint.y * pageScale);
        }
        return super.getScaledStartPoint(start);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);

        // The snap cross is shown only when snapping is active and the shape already has enough
        // vertices to close.
        if (currentShape != null && hasMoved && hasEnoughVertices()) {
            shapeRenderer.drawCross(canvas, startPoint, pageView.getZoomScale());
        }
    }

    /**
     * @return The specific sub-class of a shape annotation that is handled by the annotation handler.
     */
    @NonNull
    public abstract T createAnnotation();
}
