/*
 * Turns a tap on a page into a new note annotation while the note tool is active. attachToPage
 * must run before touches arrive, because it fills in the page view, document and page index that
 * onTouchEvent and createNoteAt read. A down event records the raw touch position. A matching up
 * event within touch slop turns the tap into a small PDF rectangle for createNoteAt. That method
 * builds the note from the host's preferences and adds it to the document asynchronously. Once the
 * add completes, it registers the note with the page editor, enters editing mode, may open the
 * editor and sends an analytics event.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.PdfFeatureRegistry;
import com.pspdfkit.internal.specialMode.handler.AnnotationModeController;
import com.pspdfkit.internal.utilities.MatrixUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.rx.SimpleCompletableObserver;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.internal.views.page.PageViewHolder;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import schedulers.ThreadSchedulers;

public class NoteCreationHandler implements AnnotationToolHandler {
    @NonNull
    private final AnnotationToolVariant variant;
    @NonNull
    private final AnnotationModeController handlerHost;
    @NonNull
    private final Context context;
    @NonNull
    private PageView pageView;
    @NonNull
    PdfDocument document;
    /**
     * Page index captured at attach time; every note created by this handler is placed on this
     * page.
     */
    private int pageIndex;

    /**
     * Raw screen position of the last ACTION_DOWN, or null before any down or after a note was
     * created; an up event only creates a note while this is set.
     */
    @Nullable
    private Point touchDownPoint;

    public NoteCreationHandler(@NonNull AnnotationModeController handlerHost, @NonNull AnnotationToolVariant variant) {
        this.handlerHost = handlerHost;
        this.variant = variant;
        this.context = handlerHost.getContext();
    }

    @Override
    @NonNull
    public AnnotationToolVariant getAnnotationToolVariant() {
        return variant;
    }

    /**
     * Activation and deactivation only report this handler to the host; no touch state is reset
     * here.
     */
    @Override
    public boolean onActivate() {
        handlerHost.onHandlerActivated(this);
        return false;
    }

    @Override
    @NonNull
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.NOTE;
    }

    @NonNull
    @Override
    public AnnotationHandlerType getHandlerType() {
        return AnnotationHandlerType.NOTE_ANNOTATIONS;
    }

    @Override
    public void drawOverlay(Canvas canvas) {

    }

    @Override
    public boolean onDeactivate() {
        handlerHost.onHandlerDeactivated(this);
        return false;
    }

    @Override
    public void onMatrixChanged(@NonNull Matrix matrix) {

    }

    /**
     * Caches the parent page view and reads the document and page index from its state; the host
     * is told only after these fields are set.
     */
    @Override
    public void attachToPage(@NonNull PageViewHolder pageView) {
        this.pageView = pageView.getParentView();
        this.document = this.pageView.getState().getDocument();
        this.pageIndex = this.pageView.getState().getPageIndex();
        handlerHost.onHandlerAttached(this);
    }

    /**
     * Down and up are compared in raw screen coordinates for the slop test, while the note
     * position uses the view-local coordinates that the page matrix maps. Other events, or an up
     * without a recorded down or past the slop, return false and create nothing.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && touchDownPoint != null &&
                !ViewUtils.isBeyondTouchSlop(context, touchDownPoint.x, touchDownPoint.y, (int) event.getRawX(), (int) event.getRawY())) {
            // Convert the touch point from view coordinates to PDF coordinates.
            final RectF boundingBox = new RectF(event.getX(), event.getY(), event.getX(), event.getY());
            // Example: a tap mapping to PDF point (x, y) yields a zero-size rect there; insetting
            // by -16 grows it to (x-16, y-16, x+16, y+16), a 32-unit square centred on the tap.
            MatrixUtils.convertViewRectToPdfRect(boundingBox, pageView.getPdfToViewMatrix((Matrix) null));

            // Expand the touch point by 16 units on each side.
            boundingBox.inset(-16, -16);
            createNoteAt(boundingBox);
            // Cleared so a further up event without a new down cannot add a second note.
            touchDownPoint = null;
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Overwrites any earlier down position, so only the latest press counts toward the
            // slop test.
            touchDownPoint = new Point((int) event.getRawX(), (int) event.getRawY());
            return true;
        }
        return false;
    }

    /**
     * Creates a note annotation inside the given bounding box, using the current annotation preferences.
     *
     * @param boundingBox the bounding box in which the note will be created.
     */
    private void createNoteAt(final RectF boundingBox) {
        // The icon here and the color in prepareNoteAnnotation both come from the annotation
        // preferences for the note tool and this handler's variant.
        final String icon = handlerHost.getFragment().getAnnotationPreferences().getNoteAnnotationIcon(AnnotationTool.NOTE, variant);

        // The note starts with empty text content.
        final NoteAnnotation annotation = new NoteAnnotation(pageIndex, boundingBox, "", icon);

        prepareNoteAnnotation(annotation);

        // The add is given the background scheduler and then the main-thread scheduler. The
        // follow-up UI steps run only after it completes, so the page editor never sees a note the
        // document lacks.
        document.getAnnotationProvider()
                .addAnnotationToPageAsync(annotation)
                .a1(PdfFeatureRegistry.getThreading().getBackgroundScheduler())
                .v0(ThreadSchedulers.getMainThreadScheduler())
                .a(new SimpleCompletableObserver() {
                    @Override
                    public void onComplete() {
                        pageView.getPageEditor().onAnnotationAdded(annotation);
                        handlerHost.getFragment().enterAnnotationEditingMode(annotation);
                        // Whether the note editor opens for a fresh note depends on the page's
                        // configuration.
                        if (pageView.getPdfConfiguration().getShowNoteEditorForNewNoteAnnotations()) {
                            handlerHost.showAnnotationEditor(annotation);
                        }
                        PdfFeatureRegistry.getAnalytics()
                                .event("create_annotation")
                                .addAnnotationData(annotation)
                                .send();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is only logged; no editing mode is entered and
                        // touchDownPoint was already cleared.
                        PdfLog.e("PSPDF.NoteAnnotMHandler", e, "Failed to create note annotation.");
                    }
                });
    }

    @Override
    public boolean consumesTouches() {
        return false;
    }

    /**
     * Subclasses can customise new notes here but must call this implementation. The color is set
     * after the defaults are applied, so the preference color is the last value written.
     */
    @CallSuper
    public void prepareNoteAnnotation(@NonNull NoteAnnotation annotation) {
        handlerHost.applyAnnotationDefaults(annotation);

        annotation.setColor(handlerHost.getFragment().getAnnotationPreferences().getColor(AnnotationTool.NOTE, variant));
    }
}
