/*
 * Handles the signature tool on one page: touch events go through a GestureRouter to
 * TapGestureListener, which either selects a signature that already overlaps a tapped signature
 * form field or stores the tap in PDF coordinates and opens the signature picker. When a signature
 * is picked, onSignaturePicked turns it into an annotation at the stored point, exits the mode,
 * adds the annotation to the page and selects it. onAttachedToPage must run first, because it sets
 * page, document and pageIndex, starts preparing the form field cache and creates the StateHelper
 * that keeps a pending tap across instance state save and restore. dismissAndUnregister undoes the
 * listener, dialog and subscription setup.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.SignatureFormElement;
import com.pspdfkit.internal.PdfFeatureRegistry;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationModeController;
import com.pspdfkit.internal.ui.signatures.SignatureFragmentHelper;
import com.pspdfkit.internal.utilities.MatrixUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.threading.RxExtensionsKt;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.internal.views.page.PageViewHolder;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitFinder;
import com.pspdfkit.internal.views.utils.gestures.GestureRouter;
import com.pspdfkit.internal.views.utils.gestures.GestureType;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureListener;
import com.pspdfkit.internal.views.utils.state.SavedStateHandler;
import com.pspdfkit.internal.views.utils.state.StateHelper;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.listeners.OnSignaturePickedListener;
import com.pspdfkit.ui.signatures.ElectronicSignatureFragment;
import com.pspdfkit.ui.signatures.SignaturePickerFragment;
import com.pspdfkit.ui.signatures.SignatureUiData;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import java.util.EnumSet;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The handler that handles the logic of the signature annotation creation tool.
 */
public class SignatureAnnotationModeHandler implements AnnotationToolHandler, OnSignaturePickedListener, SavedStateHandler {

    /** The controller of the annotation creation mode. */
    @NonNull
    private final AnnotationModeController specialModeHandler;
    /** The tool variant of this handler. */
    @NonNull
    private final AnnotationToolVariant annotationToolVariant;
    /** The context provided by the controller. */
    @NonNull
    private final Context context;

    /** The page that this tool handler works on. */
    private PageView page;

    /** The document of the current page. */
    private InternalPdfDocument document;

    /** The page index of the current page. */
    private int pageIndex;
    /** A matrix to map the points from the event to the page coordinate system. */
    @NonNull
    private final Matrix pageMatrix = new Matrix();

    /** The finder for hit detection on annotations on the current page. */
    @NonNull
    private final AnnotationHitFinder annotationHitHelper;
    /**
     * Only a tap listener is added in the constructor, so onTouchEvent reacts to taps alone.
     */
    @NonNull
    private final GestureRouter gestureDetector;
    /**
     * Replaced on each prepareFormFields call and disposed in dismissAndUnregister.
     */
    @Nullable
    private Disposable formFieldsDisposable;

    /**
     * Tap location in PDF page coordinates, set when the picker opens; while it is null,
     * onSignaturePicked does nothing and onSaveInstanceState writes nothing.
     */
    @Nullable
    private PointF touchPoint;

    /**
     * Created in onAttachedToPage with a tag that ends in the page index, so each page keeps its
     * own saved state.
     */
    @Nullable
    private StateHelper stateHelper;

    /**
     * Null while no listener is registered with the fragment.
     */
    private DocumentListener documentListener = null;

    /**
     * Removing any earlier listener first means repeated attaches leave exactly one listener
     * registered.
     */
    private void registerDocumentListener() {
        unregisterDocumentListener();
        documentListener = new DocumentListener() {
            @Override
            public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions documentSaveOptions) {
                return false;
            }
        };

        specialModeHandler.getFragment().addDocumentListener(documentListener);
    }

    /**
     * Used to dismiss the signature dialogs, which are looked up in the host fragment's parent
     * manager.
     */
    @NonNull
    private FragmentManager getFragmentManager() {
        return specialModeHandler.getFragment().getParentFragmentManager();
    }

    /**
     * Does nothing when no listener is registered; clearing the field makes a second call skip the
     * removal.
     */
    private void unregisterDocumentListener() {
        if (documentListener != null) {
            specialModeHandler.getFragment().removeDocumentListener(documentListener);
            documentListener = null;
        }
    }

    /**
     * Prepares the form fields cache of the document.
     */
    private void prepareFormFields() {
        // Without the ACRO_FORMS feature no cache is prepared, and onSingleTap also skips the
        // existing-signature lookup.
        if (!PdfFeatureRegistry.getInstance().hasFeature(NativeLicenseFeatures.ACRO_FORMS)) {
            return;
        }
        // Disposes any earlier subscription before starting a new one, so only the latest
        // preparation stays subscribed.
        formFieldsDisposable = RxExtensionsKt.dispose(formFieldsDisposable);
        // Completion runs SignatureInitRunnable and any error goes to logFormLoadError.
        formFieldsDisposable = document.getFormProvider()
            .prepareFieldsCache()
            .subscribe(
                new SignatureInitRunnable(0),
                this::logFormLoadError
            );
    }

    /**
     * Run when the form cache preparation completes; anything caught from noop is rethrown as is
     * through sneakyThrow, without wrapping.
     */
    public static void runNoop() {
        try {
            noop();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static void noop() throws Throwable {}

    /**
     * The cast to the generic type is erased, so a checked Throwable leaves without being
     * declared; the RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The first message reads the page index from the page state; if building it throws, the
     * second message is logged without the index.
     */
    private void logFormLoadError(Throwable it) throws Throwable {
        try {
            PdfLog.e("PSPDF.SignAnnotModeHand", it, "Exception while loading form elements on page: %d", page.getState().getPageIndex());
        } catch (Throwable exception) {
            PdfLog.e("PSPDF.SignAnnotModeHand", it, "Exception while loading form elements.");
        }
    }

    /**
     * Hit detection is limited to widget annotations because a tap only needs to find form fields
     * that may already hold a signature.
     */
    public SignatureAnnotationModeHandler(
        @NonNull final AnnotationModeController specialModeHandler,
        @NonNull final AnnotationToolVariant annotationToolVariant,
        @NonNull AnnotationHitDetector annotationHitDetector
    ) {
        this.specialModeHandler = specialModeHandler;
        this.annotationToolVariant = annotationToolVariant;
        this.context = specialModeHandler.getContext();
        gestureDetector = new GestureRouter(this.context);
        gestureDetector.addListener(GestureType.Tap, new TapGestureListener());

        this.annotationHitHelper = new AnnotationHitFinder(annotationHitDetector);
        this.annotationHitHelper.setAllowedTypes(EnumSet.of(AnnotationType.WIDGET));
    }

    /**
     * Removes the document listener, dismisses both signature dialogs and stops the form cache
     * subscription; it returns false in every case.
     */
    @Override
    public boolean dismissAndUnregister() {
        unregisterDocumentListener();

        ElectronicSignatureFragment.dismiss(getFragmentManager());
        SignaturePickerFragment.dismiss(getFragmentManager());
        formFieldsDisposable = RxExtensionsKt.dispose(formFieldsDisposable);

        return false;
    }

    @Override
    public void onDismiss() {
        // no op
    }

    @Override
    @NonNull
    public AnnotationToolVariant getToolVariant() {
        return annotationToolVariant;
    }

    /**
     * Tears down first, then reports to the controller that this handler exited.
     */
    @Override
    public boolean exitMode() {
        dismissAndUnregister();
        specialModeHandler.onHandlerExited(this);
        return false;
    }

    @Override
    @NonNull
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.SIGNATURE;
    }

    @Override
    @NonNull
    public AnnotationHandlerType getToolGroup() {
        return AnnotationHandlerType.SIGNATURE_ANNOTATIONS;
    }

    /**
     * Only notifies the controller; listeners, dialogs and the subscription are left as they are.
     */
    @Override
    public boolean onModeDismissed() {
        specialModeHandler.onHandlerDismissed(this);
        return false;
    }

    /**
     * Implementation of {@link SimpleGestureListener} that listens for the tap gesture for creating
     * signature annotations.
     */
    public class TapGestureListener extends SimpleGestureListener {

        /**
         * Position of the last down event, used to cancel the tap if the finger has travelled more than the touch
         * slop distance.
         */
        @Nullable
        private Point lastDownPoint;

        /**
         * With lastDownPoint cleared, a later onSingleTap returns false until a new onDown
         * arrives.
         */
        @Override
        public void onTouchReset(MotionEvent motionEvent) {
            lastDownPoint = null;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean onSingleTap(MotionEvent motionEvent) {
            // A tap counts only after an onDown and while a document is attached; otherwise it is
            // not consumed.
            if (lastDownPoint == null || document == null) {
                return false;
            }

            // Raw screen coordinates match those recorded in onDown, so the slop check ignores
            // view offsets.
            final int xX = (int) motionEvent.getRawX();
            final int xY = (int) motionEvent.getRawY();

            final boolean touchSloppedFarEnough = ViewUtils.isBeyondTouchSlop(
                context,
                lastDownPoint.x,
                lastDownPoint.y,
                xX,
                xY
            );
            // The page editor sees the tap first; if it handles it, no picker opens, although a
            // tap on a signed field below is still selected.
            final boolean pageEditorTappedHandled = page.getPageEditor().onTap(motionEvent);
            // Refreshes pageMatrix with the current PDF-to-view mapping so hit detection follows
            // the current zoom and scroll.
            page.getPdfToViewMatrix(pageMatrix);

            // The cast holds because the constructor restricts the finder to WIDGET annotations.
            final WidgetAnnotation widgetAnnotation = (WidgetAnnotation) annotationHitHelper.findAnnotationAt(motionEvent,
                pageMatrix,
                false
            );
            // The lookup needs the forms feature and a ready field cache; if either is missing,
            // the tap falls through to the picker path.
            if (widgetAnnotation != null &&
                PdfFeatureRegistry.getInstance().hasFeature(NativeLicenseFeatures.ACRO_FORMS) &&
                document.getFormProvider().hasFieldsCache()) {

                FormElement formElement = widgetAnnotation.getFormElement();
                boolean isEditingExistingSignature = formElement instanceof SignatureFormElement &&
                    ((SignatureFormElement) formElement).getOverlappingSignature() != null;
                if (isEditingExistingSignature) {
                    // Select the existing signature on tap.
                    SignatureFormElement signatureFormElement = (SignatureFormElement) formElement;
                    specialModeHandler.getFragment().setSelectedAnnotation(signatureFormElement.getOverlappingSignature());
                    return true;
                }
            }

            // The picker opens only for a tap that stayed within touch slop and that the page
            // editor did not take; either way the tap is reported as handled.
            if (!touchSloppedFarEnough && !pageEditorTappedHandled) {
                // View coordinates are converted in place to PDF coordinates with a freshly built
                // matrix, matching the page coordinates passed to signature.toAnnotation.
                touchPoint = new PointF(motionEvent.getX(), motionEvent.getY());
                MatrixUtils.toPdfPoint(touchPoint, page.getPdfToViewMatrix(null));
                SignatureFragmentHelper.showSignaturePicker(specialModeHandler.getFragment(), SignatureAnnotationModeHandler.this);

                // Save the state so the signature UI can be restored.
                if (stateHelper != null) {
                    // Saved after touchPoint is set, so onSaveInstanceState writes the pending
                    // tap.
                    stateHelper.saveState();
                }

                // Clearing the down point stops another onSingleTap from reopening the picker
                // until the next onDown.
                lastDownPoint = null;
            }
            return true;
        }

        @Override
        public void onDown(MotionEvent motionEvent) {
            // Raw coordinates for the slop check in onSingleTap.
            lastDownPoint = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
        }
    }

    @Override
    public boolean onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Restores only state saved for this page; getInt returns 0 when the key is absent, so
        // such a bundle matches page 0.
        if (savedInstanceState.getInt("STATE_PAGE_INDEX") == pageIndex) {
            // Reconnects this handler as the listener of a picker that may still be showing.
            SignatureFragmentHelper.restoreListener(specialModeHandler.getFragment(), this);
            touchPoint = savedInstanceState.getParcelable("STATE_TOUCH_POINT");
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // With no pending tap nothing is written, so a later restore finds no saved touch point.
        if (touchPoint != null) {
            outState.putInt("STATE_PAGE_INDEX", pageIndex);
            outState.putParcelable("STATE_TOUCH_POINT", touchPoint);
        }
    }

    @Override
    public void drawOverlay(Canvas canvas) {
    }

    @Override
    public void onMatrixChanged(@NonNull Matrix matrix) {
    }

    @Override
    public void onAttachedToPage(@NonNull PageViewHolder pageViewHolder) {
        // Must come before prepareFormFields and the StateHelper, which use document and
        // pageIndex.
        this.page = pageViewHolder.getParentView();
        this.document = page.getState().getDocument();
        this.pageIndex = page.getState().getPageIndex();

        prepareFormFields();

        // State helper that restores the signature UI state.
        stateHelper = new StateHelper(
            specialModeHandler.getFragment().getParentFragmentManager(),
            "com.pspdfkit.internal.SignatureAnnotationCreationMode.SAVED_STATE_FRAGMENT_TAG" + pageIndex,
            this
        );
        stateHelper.restoreState();

        registerDocumentListener();

        // The controller is told only after page state, form preparation, state helper and
        // listener are in place.
        specialModeHandler.onHandlerAttached(this);
    }

    @Override
    public void onSignatureCreated(Signature signature, boolean signatureSaved) {
        // Delegates to the interface default behaviour.
        OnSignaturePickedListener.super.onSignatureCreated(signature, signatureSaved);
    }

    @Override
    public void onSignaturePicked(@NonNull Signature signature) {
        // Without a stored tap there is no position at which to place the signature.
        if (touchPoint == null) {
            return;
        }

        // Remove the saved state.
        if (stateHelper != null) {
            // The pending tap is being used now, so its saved state is cleared.
            stateHelper.clearState();
        }

        // Create the annotation.
        Annotation annotation = signature.toAnnotation(
            document,
            pageIndex,
            touchPoint
        );

        // Exit the mode before selecting the annotation.
        specialModeHandler.onAnnotationCreated(annotation);
        specialModeHandler.getFragment().exitCurrentlyActiveMode();
        // Add the annotation to the document.
        document.getAnnotationProvider().addAnnotationToPage(annotation);

        // Make the new annotation selected.
        specialModeHandler.getFragment().setSelectedAnnotation(annotation);
    }

    @Override
    public void onSignatureUiDataCollected(Signature signature, SignatureUiData signatureUiData) {
        // Delegates to the interface default behaviour.
        OnSignaturePickedListener.super.onSignatureUiDataCollected(signature, signatureUiData);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        // Every touch event goes to the router, and its result reports whether the event was
        // consumed.
        return gestureDetector.onTouchEvent(motionEvent);
    }

}
