package com.pspdfkit.internal.views.page.subview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.AnnotationListToObservableFunction;
import com.pspdfkit.internal.annotations.AnnotationView;
import com.pspdfkit.internal.annotations.drawing.LinkAnnotationView;
import com.pspdfkit.internal.utilities.AnnotationUtils;
import com.pspdfkit.internal.utilities.MatrixUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.threading.RxExtensionsKt;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.internal.views.page.PageView2;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.utils.PdfLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.disposables.Disposable;
import rxschedulers.ThreadSchedulers;

/**
 * This {@link PageView2.PageSubview page subview} is responsible for displaying the annotations and checking if any of the annotations were touched
 * in order to trigger the action attached to the link annotations.
 */
public final class AnnotationsSubview extends PageView2.PageSubview
        implements AnnotationProvider.OnAnnotationUpdatedListener {

    private static final String TAG = "PSPDF.AnnotSubview";

    /**
     * Interface definition for a callback to be invoked when an annotation on the page is tapped.
     */
    public interface SingleTapHandler {

        /**
         * Handles the single tap interaction with annotations. Gets triggered when any annotation displayed on the page is tapped.
         *
         * @param subview     The source of the tap event.
         * @param annotation  The tapped annotation.
         * @param motionEvent The tap event.
         * @param pagePoint   The tapped point relative to the page.
         * @return Whether event was consumed or not.
         */
        boolean handleSingleTap(@NonNull final AnnotationsSubview subview,
                                @NonNull final Annotation annotation,
                                final MotionEvent motionEvent,
                                @NonNull final PointF pagePoint);

    }

    /**
     * Interface definition for a callback to be invoked when an annotation on the page is long pressed.
     */
    public interface LongPressHandler {

        boolean handleLongPress(@NonNull final AnnotationsSubview subview,
                                @NonNull final Annotation annotation,
                                final MotionEvent motionEvent,
                                @NonNull final PointF pagePoint);

    }

    /**
     * Views of the annotations on this page.
     */
    @NonNull final List<AnnotationView> pageAnnotations = new ArrayList<>();

    /**
     * Handles touch gestures on the annotations of this page.
     */
    @NonNull private final GestureReceiver gestureListener;

    @NonNull private final ActionResolver actionResolver;

    @NonNull private final SingleTapHandler singleTapHandler;
    @NonNull private final LongPressHandler longPressHandler;

    /**
     * Flag to allow video annotation playback.
     */
    private final boolean videoPlaybackEnabled;

    /**
     * Annotation types which should be excluded from the created annotation views.
     */
    @NonNull private final ArrayList<AnnotationType> excludedAnnotationTypes;

    /**
     * Annotations found on this subviews page.
     */
    @Nullable private List<Annotation> annotations;

    /**
     * Used for hit detection on annotations.
     */
    private final AnnotationHitDetector hitTestHelper;

    /**
     * Disposable which is linked with {@link AnnotationProvider#getAnnotationsAsync(int)}.
     */
    @Nullable private Disposable annotationsDisposable;

    /**
     * Used as a matrix buffer
     */
    private final Matrix matrix = new Matrix();

    /**
     * Creates a new instance of this subview. {@link PdfConfiguration} will be used to get attached video playback and
     * {@link AnnotationType exclusion} settings which will guide the view creation for link annotations.
     *
     * @param pageView           Instance of the page view to which this it attached.
     * @param actionResolver     Instance of an action resolver to be used when executing action on this subview, for example a link annotation.
     * @param singleTapHandler   Will be triggered, if an annotation on this subview was successfully detected on a single tap.
     * @param longPressHandler   Will be triggered, if an annotation on this subview was successfully detected on a long press.
     * @param configuration      {@link PdfConfiguration} which was set into the document this subview is displaying.
     * @param annotationHitTest  {@link AnnotationHitDetector} used for hit detection of annotations at the given MotionEvent.
     */
    public AnnotationsSubview(@NonNull final PageView2 pageView,
                              @NonNull final ActionResolver actionResolver,
                              @NonNull final SingleTapHandler singleTapHandler,
                              @NonNull final LongPressHandler longPressHandler,
                              @NonNull final PdfConfiguration configuration,
                              @NonNull final AnnotationHitDetector annotationHitTest) {
        super(pageView);
        this.gestureListener = new AnnotationGestureListener();
        this.actionResolver = actionResolver;
        this.singleTapHandler = singleTapHandler;
        this.longPressHandler = longPressHandler;
        this.videoPlaybackEnabled = configuration.isVideoPlaybackEnabled();
        // The configured list is copied, so later changes to the configuration's list do not
        // affect this subview.
        this.excludedAnnotationTypes = new ArrayList<>(configuration.getExcludedAnnotationTypes());
        this.hitTestHelper = annotationHitTest;
    }

    /**
     * Called when a new bounded state is set.
     *
     * @param state The state which should be bound to the subview.
     */
    @Override
    public void setState(@NonNull final PageView.PageBoundState state) {
        super.setState(state);
        loadAnnotations();
    }

    /**
     * Creations do not trigger a reload here; only onAnnotationUpdated does.
     */
    @Override
    public void onAnnotationCreated(@NonNull final Annotation annotation) {
    }

    @Override
    public void onAnnotationUpdated(@NonNull final Annotation annotation) {
        // We get notified of updates to all annotations in the document, so we need to make sure that
        // this annotation is actually on this subview's page.
        final PageView.PageBoundState state = this.state;
        // Update events arrive for every page of the document, so only updates on this page
        // trigger a reload. The state is read once into a local so the null check and the page
        // comparison see the same value.
        if (state != null && state.getPageIndex() == annotation.getPageIndex()) {
            loadAnnotations();
        }
    }

    /**
     * Z-order changes leave the current annotation views unchanged.
     */
    @Override
    public void onAnnotationZOrderChanged(final int pageIndex, @NonNull final List<Annotation> oldOrder,
                                          @NonNull final List<Annotation> newOrder) {
    }

    /**
     * Removals do not reload; the views stay until the next update or rebind.
     */
    @Override
    public void onAnnotationRemoved(@NonNull final Annotation annotation) {
    }

    /**
     * Called when the previously bounded state is unbound.
     * It disposes the annotation loading and clears the locally cached annotation views.
     */
    @Override
    public void recycle() {
        super.recycle();
        // Cancels any pending load so onLinksRetrieved cannot refill the views after the page has
        // been unbound.
        annotationsDisposable = RxExtensionsKt.dispose(annotationsDisposable);
        synchronized (pageAnnotations) {
            pageAnnotations.clear();
        }
    }

    /**
     * Loads the annotations of the bound page and transforms the tappable link annotations into annotation views,
     * which will be rendered as part of the current page.
     */
    private void loadAnnotations() {
        // Loading requires a bound state. Calling this before setState or after recycle is a
        // programming error, so it throws instead of doing nothing.
        if (state == null) {
            throw new IllegalStateException("Trying to load the annotations in AnnotationsSubview while the " +
                    "State is not initialized, meaning that the view was never bound to the page, or already recycled.");
        }
        // Clearing the list first makes findAnnotationsAt report no hits until setAnnotations
        // stores the new page's annotations, so touches never match stale data.
        annotations = null;

        annotationsDisposable = RxExtensionsKt.dispose(annotationsDisposable);
        annotationsDisposable = state.getDocument()
                .getAnnotationProvider()
                .getAnnotationsAsync(state.getPageIndex())
                .a2(this::setAnnotations)
                .p2(new AnnotationListToObservableFunction(0))
                .j2(this::isTappableLink)
                .O3(this::createAnnotationView)
                .B7(16)
                .h1(ThreadSchedulers.mainThread())
                .L1(this::onLinksRetrieved, new LinkErrorConsumer(0));
    }

    private void setAnnotations(List annotations) {
        this.annotations = annotations;
    }

    /**
     * Creates annotation view based on given annotation.
     *
     * @param annotation Annotation to create view for.
     * @return Appropriate view of given annotation.
     */
    private AnnotationView createAnnotationView(@NonNull final Annotation annotation) {
        if (annotation.getType() == AnnotationType.LINK) {
            return new LinkAnnotationView((LinkAnnotation) annotation, actionResolver);
        } else {
            return new AnnotationView(annotation);
        }
    }

    /**
     * In case the link annotations cannot be loaded - log a proper error.
     *
     * @param error Error to be logged.
     */
    public static void onLinkLoadError(final Throwable error) {
        PdfLog.e(TAG, error, "Exception while retrieving link annotations.");
    }

    /**
     * Returns subview's gesture listener.
     *
     * @return Returns subview's {@link GestureReceiver gesture listener}.
     */
    @NonNull
    public GestureReceiver getGestureListener() {
        return gestureListener;
    }

    /**
     * Checks if subview's annotation is selectable based on its type.
     *
     * @param annotation Annotation to test selectability with.
     * @return {@code true} if annotation can be selected, {@code false} otherwise.
     */
    private boolean isSelectable(@NonNull final Annotation annotation) {
        return !excludedAnnotationTypes.contains(annotation.getType()) && AnnotationUtils.supportsSelection(annotation);
    }

    /**
     * Used to filter out tappable link annotations while loading the annotations.
     *
     * @param annotation Annotation to check against.
     * @return Returns {@code true} if annotation is a tappable link, {@code false} otherwise.
     */
    private boolean isTappableLink(final Annotation annotation) {
        // Only selectable, non-excluded LINK annotations qualify. All other types return false
        // here.
        if (!isSelectable(annotation)) {
            return false;
        }
        if (annotation.getType() != AnnotationType.LINK) {
            return false;
        }

        final LinkAnnotation linkAnnotation = (LinkAnnotation) annotation;
        // With video playback off, a link whose URI parses as a video URI is rejected. A UriAction
        // with a null URI and any non-URI action are still accepted.
        if (!videoPlaybackEnabled) {
            // Ignore annotations with media URI if video playback has been disabled.
            final Action action = linkAnnotation.getAction();
            if (action instanceof UriAction) {
                final UriAction uriAction = (UriAction) action;
                if (uriAction.getUri() != null) {
                    final MediaUri mediaUri = MediaUri.parse(uriAction.getUri());
                    return !mediaUri.isVideoUri();
                }
            }
        }
        return true;
    }

    /**
     * Called by {@link #loadAnnotations()} with the annotation views that were created for the loaded annotations.
     *
     * @param links List of retrieved annotation views.
     */
    private void onLinksRetrieved(final List links) {
        PdfLog.d(TAG, "Link annotations retrieved.");

        // The list is replaced under its own lock. Every read of pageAnnotations synchronizes on
        // the same list.
        synchronized (pageAnnotations) {
            pageAnnotations.clear();
            pageAnnotations.addAll(links);
        }
        // New views have no transformation yet. Applying the current page transformation before
        // invalidating makes them draw in the right place.
        updateAnnotationViews();
        pageView.invalidate();
    }

    /**
     * Updates the annotation views with the current transformation of the page.
     */
    public void updateAnnotationViews() {
        synchronized (pageAnnotations) {
            pageView.getPdfToViewTransformation(matrix);
            for (final AnnotationView pageAnnotation : pageAnnotations) {
                pageAnnotation.updateTransformation(matrix);
            }
        }
    }

    /**
     * Draws the annotation views (if any were previously loaded) on the given canvas.
     *
     * @param canvas {@link Canvas} to be used as a drawing source for the annotation views.
     * @return Returns true when page annotations were drawn, false otherwise.
     */
    public boolean drawAnnotations(final Canvas canvas) {
        synchronized (pageAnnotations) {
            for (final AnnotationView pageAnnotation : pageAnnotations) {
                pageAnnotation.draw(pageView.getContext(), canvas);
            }
            // Reports whether any views existed, even though an empty list draws nothing.
            return !pageAnnotations.isEmpty();
        }
    }

    public class AnnotationGestureListener extends SimpleGestureReceiver {

        private AnnotationView pressedAnnotation;

        private AnnotationGestureListener() {
        }

        @Nullable
        private Annotation findNonLinkAnnotation(@NonNull final List<Annotation> annotations) {
            for (final Annotation annotation : annotations) {
                if (annotation.getType() != AnnotationType.LINK) {
                    return annotation;
                }
            }
            return null;
        }

        /**
         * Priority order is: the first non-link hit, then the link view under the finger, then the
         * first hit of any type. Only the first non-link is checked for selectability; later
         * non-links are never considered.
         */
        @Nullable
        private Annotation findTargetAnnotation(final MotionEvent event) {
            final AnnotationView linkView = findAnnotationViewAt(event);
            final List<Annotation> annotations = findAnnotationsAt(event);

            // Prioritize non-link annotations
            final Annotation otherAnnotation = findNonLinkAnnotation(annotations);
            if (otherAnnotation != null && isSelectable(otherAnnotation)) {
                return otherAnnotation;
            }

            if (linkView != null && isSelectable(linkView.getAnnotation())) {
                return linkView.getAnnotation();
            }

            if (!annotations.isEmpty() && isSelectable(annotations.get(0))) {
                return annotations.get(0);
            }

            return null;
        }

        @NonNull
        private PointF getPageTouchPoint(final MotionEvent event) {
            final PointF pagePoint = new PointF(event.getX(), event.getY());
            pageView.getPdfToViewTransformation(matrix);
            MatrixUtils.convertViewPointToPdfPoint(pagePoint, matrix);
            return pagePoint;
        }

        @Nullable
        private AnnotationView findAnnotationViewAt(final MotionEvent e) {
            synchronized (pageAnnotations) {
                // Views are tested in list order, so the first matching view wins when rects
                // overlap. Touch coordinates are truncated to int before the test against the
                // expanded screen rect.
                for (final AnnotationView linkAnnotation : pageAnnotations) {
                    final RectF screenRect = linkAnnotation.getPageRect().getScreenRect();
                    if (ViewUtils.expandRect(pageView.getContext(), screenRect).contains((int) e.getX(), (int) e.getY())) {
                        return linkAnnotation;
                    }
                }
                return null;
            }
        }

        @NonNull
        private List<Annotation> findAnnotationsAt(final MotionEvent event) {
            // The annotations field only signals that loading has finished. The hit detector does
            // the actual lookup with the current page matrix.
            if (annotations != null) {
                pageView.getPdfToViewTransformation(matrix);
                return hitTestHelper.getAnnotationsAtEvent(event, matrix);
            } else {
                // Annotations of the page have not been loaded yet.
                return Collections.emptyList();
            }
        }

        @Override
        public void onCancel(final MotionEvent event) {
            if (pressedAnnotation != null) {
                pressedAnnotation.onPressCancelled();
                pressedAnnotation = null;
                pageView.postInvalidate();
            }
        }

        @Override
        public void onUp(final MotionEvent event) {
            if (pressedAnnotation != null) {
                pressedAnnotation.onReleased();
                pressedAnnotation = null;
                pageView.postInvalidate();
            }
        }

        @Override
        public boolean onTap(final MotionEvent event) {
            final Annotation target = findTargetAnnotation(event);
            if (target == null) {
                return false;
            }

            // The handler gets the touch point converted to PDF page coordinates, not view pixels.
            boolean handled = singleTapHandler.handleSingleTap(AnnotationsSubview.this, target, event, getPageTouchPoint(event));
            if (!handled) {
                AnnotationView annotationView = findAnnotationViewAt(event);
                if (annotationView == null) {
                    return false;
                }
                // Only an unhandled tap on a link that has a LinkAnnotationView gets the tapped
                // feedback.
                if (target.getType() == AnnotationType.LINK && annotationView instanceof LinkAnnotationView) {
                    // We should signalize user, that annotation should be activated by touch.
                    annotationView.onTapped();
                }
            }

            // The tap is reported as consumed only when the handler handled it.
            return handled;
        }

        @Override
        public boolean isHandlingTouch(final MotionEvent event) {
            // This is true from onDown on a view until onUp or onCancel clears pressedAnnotation.
            return pressedAnnotation != null;
        }

        @Override
        public boolean hasTouchTarget(final MotionEvent event) {
            // Only hits from the hit detector count; link views alone do not make a touch target.
            return !findAnnotationsAt(event).isEmpty();
        }

        @Override
        public void onDown(final MotionEvent event) {
            // Releases a view still pressed from an earlier gesture that never got onUp or
            // onCancel, so two views are never shown pressed at once.
            if (pressedAnnotation != null) {
                pressedAnnotation.onReleased();
            }

            pressedAnnotation = findAnnotationViewAt(event);
            if (pressedAnnotation != null) {
                pressedAnnotation.onPressed();

                // If the page is scaled to a point where the annotation gets huge, don't invalidate
                // immediately, but wait for a while so the animation is not too fast.
                pageView.getPdfToViewTransformation(matrix);
                // The page rect is refreshed with the current zoom so the size check below uses
                // up-to-date screen dimensions.
                pressedAnnotation.getPageRect().updatePageRect(matrix);

                // Both limits must be exceeded. For example, a rect taller than 64dp but narrower
                // than 128dp still invalidates with no delay.
                boolean isAnnotationExpectedToBeHuge =
                        pressedAnnotation.getPageRect().getScreenRect().height() > (
                                ViewUtils.dpToPx(pageView.getContext(), 64)
                        ) &&
                                pressedAnnotation.getPageRect().getScreenRect().width() > (
                                        ViewUtils.dpToPx(pageView.getContext(), 128)
                                );
                pageView.postInvalidateDelayed(isAnnotationExpectedToBeHuge ? 100 : 0);
            }
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            final Annotation target = findTargetAnnotation(e);

            // This repeats the selectability check that findTargetAnnotation already applied to
            // every candidate it returns.
            if (target != null && isSelectable(target)) {

                return longPressHandler.handleLongPress(
                        AnnotationsSubview.this,
                        target,
                        e,
                        //Get the point relative to the page
                        getPageTouchPoint(e));
            }

            return false;
        }

    }

}
