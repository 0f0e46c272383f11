package com.pspdfkit.internal.views.page;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.PdfEnvironment;
import com.pspdfkit.internal.PdfFeatureRegistry;
import com.pspdfkit.internal.rendering.PageRenderer;
import com.pspdfkit.internal.utilities.AnnotationUtils;
import com.pspdfkit.internal.utilities.RenderConfigurationUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.utilities.threading.RxExtensionsKt;
import com.pspdfkit.internal.views.annotations.AnnotationView;
import com.pspdfkit.internal.views.annotations.AnnotationViewManager;
import com.pspdfkit.internal.views.annotations.FormAnnotationView;
import com.pspdfkit.internal.views.page.helpers.ViewAnnotationTypes;
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.s0_2;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.observable.e0_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Coordinates annotation rendering between the page renderer, the {@link AnnotationPageView} and
 * individual {@link AnnotationView} instances.
 */
public class AnnotationRenderCoordinator implements Recyclable {

    /** View holding the annotations that are rendered using overlay views. */
    @NonNull
    final AnnotationPageView pageView;

    @NonNull
    private final PageView pageLayout;

    /** Annotations that were attached through {@link #attachAnnotation(Annotation)}. */
    @NonNull
    private final List<Annotation> attachedAnnotations = new ArrayList<>();

    /** The annotation views created by this coordinator. */
    @NonNull
    private final List<AnnotationView> annotationViews = new ArrayList<>();

    /** The set of annotation types that should be rendered using {@link AnnotationView} instances. */
    @NonNull
    private final EnumSet<AnnotationType> platformRenderingTypes = EnumSet.noneOf(AnnotationType.class);

    /** Annotation types being excluded from rendering entirely. */
    @NonNull
    private final EnumSet<AnnotationType> excludedTypes;

    /** Keeps track of annotations from all annotation sources. */
    @NonNull
    private final Map<AnnotationSource, List<Annotation>> annotationsBySource = new HashMap<>();

    /** Annotations waiting for an annotation view to become available. */
    @NonNull
    private final List<Annotation> deferredAnnotations = new ArrayList<>();

    @NonNull
    private final AnnotationViewManager overlayManager;

    /** Used for state changes, rendering, and most page-level interactions. */
    @Nullable
    private PageView.PageBoundState pageState;

    /** Notified when the page layer needs a refresh. */
    @Nullable
    private PageRenderListener listener;

    @NonNull
    private final String logTag = "PSPDF.AnnotRenderCoord";

    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();

    private boolean pageVisible = false;

    private boolean needsRefresh;

    @Nullable
    private Disposable refreshDisposable;

    @Nullable
    private Disposable pendingUpdate;

    @NonNull
    private final List<Annotation> pendingAnnotations = new ArrayList<>();

    private List<? extends Annotation> suppressedAnnotations = Collections.emptyList();

    /**
     * Indicates the source of annotations managed by the {@link AnnotationRenderCoordinator}.
     */
    public enum AnnotationSource {
        /** Annotations set through {@link #setUserAnnotations(List, boolean)}. */
        USER,
        /** Annotations added to the page internally. */
        INTERNAL
    }

    public AnnotationRenderCoordinator(@NonNull PageView pageLayout, @NonNull PdfConfiguration configuration, @NonNull AnnotationViewManager overlayManager) {
        this.pageLayout = pageLayout;
        this.excludedTypes = RenderConfigurationUtils.getExcludedTypes(configuration);
        this.overlayManager = overlayManager;
        platformRenderingTypes.addAll(ViewAnnotationTypes.DEFAULT_TYPES);
        this.pageView = new AnnotationPageView(pageLayout, this);
    }

    @NonNull
    public AnnotationPageView getPageView() {
        return pageView;
    }

    public void setUserAnnotations(@NonNull List<Annotation> userAnnotations, boolean render) {
        AnnotationSource source = AnnotationSource.USER;
        final List<Annotation> oldUserAnnots = getAnnotationsForSource(source);
        final List<Annotation> newUserAnnots = ViewAnnotationTypes.filterAnnotations(userAnnotations);
        // List.equals is order-sensitive, so the same annotations in a different order count as a
        // change and trigger a detach and re-add.
        if (!oldUserAnnots.equals(newUserAnnots)) {
            if (!oldUserAnnots.isEmpty()) {
                // This removes and detaches all previous user-annotations.
                removeAnnotationsFromSource(source, oldUserAnnots, false, null);
            }
            // New user annotations are detached while the page is not visible.
            addAnnotationsToSource(source, newUserAnnots, !pageVisible, false, null);
            // Only render when requested.
            if (render) {
                scheduleRender(pageVisible, false, true, null);
            }
        }
    }

    @Override
    public void recycle() {
        // Reset mirrors the constructor, so a recycled coordinator starts from the default
        // platform types.
        pageVisible = false;
        disposables.e();
        pendingAnnotations.clear();
        attachedAnnotations.clear();
        needsRefresh = false;
        deferredAnnotations.clear();
        platformRenderingTypes.clear();
        platformRenderingTypes.addAll(ViewAnnotationTypes.DEFAULT_TYPES);
        annotationsBySource.clear();
        pageView.recycle();
        pageLayout.removeView(pageView);
        // Views go back to the manager before the list is cleared.
        for (AnnotationView annotationView : annotationViews) {
            overlayManager.recycleAnnotationView(annotationView);
        }
        annotationViews.clear();
    }

    /**
     * Bind to the {@link PageView.PageBoundState} provided by the parent.
     *
     * @param state The {@link PageView.PageBoundState} to bind to.
     * @param listener The listener to bind to.
     */
    public void bind(@NonNull PageView.PageBoundState state, @NonNull PageRenderListener listener) {
        this.listener = listener;
        this.pageState = state;
        // The page view stays invisible until show() is called.
        pageView.setVisibility(View.INVISIBLE);
        // A view can have only one parent. addView throws IllegalStateException otherwise, so any
        // previous parent is detached first.
        if (pageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) pageView.getParent()).removeView(pageView);
        }
        pageLayout.addView(pageView);
        // This needs pageState, so the state must be assigned first.
        reloadAnnotations();
    }

    private void reloadAnnotations() {
        // A reload already in flight is superseded, so an older load cannot apply its result after
        // a newer one. updateAnnotation also checks this field to tell whether a reload is
        // running.
        if (refreshDisposable != null) {
            disposables.c(refreshDisposable);
        }
        // Type exclusions are updated before loading, so the page state matches
        // platformRenderingTypes when the results are applied.
        updateRenderTypes();
        refreshDisposable = loadAnnotationsAsync().a2(createRefreshConsumer()).b6();
        disposables.a(refreshDisposable);
    }

    /** Process an annotation change and attach it to the relevant collection. */
    public void attachAnnotation(@NonNull Annotation annotation) {
        // Duplicates are ignored, so each annotation is attached at most once.
        if (attachedAnnotations.contains(annotation)) {
            return;
        }
        attachedAnnotations.add(annotation);

        // Attached annotations also count as excluded in isExcluded, so isRenderable returns false
        // for them from now on.
        if (requiresOverlayView(annotation)) {
            pageView.excludeAnnotation(annotation);
        } else {
            requireState().excludeAnnotation(annotation);
            needsRefresh = true;
        }
    }

    public void detachAnnotation(@NonNull Annotation annotation) {
        // Suppressed annotations stay attached while withSuppressedAnnotations runs.
        if (suppressedAnnotations.contains(annotation)) {
            return;
        }

        if (!attachedAnnotations.contains(annotation)) {
            return;
        }
        attachedAnnotations.remove(annotation);
        if (requiresOverlayView(annotation)) {
            pageView.includeAnnotation(annotation);
        } else {
            requireState().includeAnnotation(annotation);
            needsRefresh = true;
        }
    }

    public void withSuppressedAnnotations(@NonNull List<? extends Annotation> suppressed, @NonNull Runnable runnable) {
        // The list is reset to empty once the runnable returns.
        this.suppressedAnnotations = suppressed;
        runnable.run();
        this.suppressedAnnotations = Collections.emptyList();
    }

    /** Called to add annotations from a source that we are being sent. */
    public void addAnnotations(@NonNull List<? extends Annotation> annotations, @Nullable Callback2 callback) {
        // Attach all of the new annotations to the state.
        for (final Annotation annotation : annotations) {
            // Attaching first lets the refresh see the exclusions and the needsRefresh flag.
            attachAnnotation(annotation);
        }

        // Applies all of the page changes and re-renders.
        refreshAnnotations(annotations, callback);
    }

    /** Called to update annotations and re-render the view as needed. */
    public void updateAnnotations(@NonNull List<? extends Annotation> annotations, boolean detachAnnotationViews, @Nullable Callback2 callback) {
        applyAnnotations(annotations, detachAnnotationViews, true, false, callback);
    }

    /** Process annotations firing a callback and re-render the view with the applied annotations. */
    private void applyAnnotations(@NonNull List<? extends Annotation> annotations, boolean detachAnnotationViews, boolean forceLayer, boolean forceRefresh, @Nullable Callback2 callback) {
        boolean needsRenderRefresh = false;
        boolean needsLayerRefresh = false;
        // This local list shadows the field of the same name. It only collects annotations when
        // views are detached, so its initial size is zero otherwise.
        List<Annotation> attachedAnnotations = new ArrayList<>(detachAnnotationViews ? annotations.size() : 0); // Used only if we detach views.

        for (Annotation annotation : annotations) {
            // A layer refresh is only requested when forced, when the annotation type has a layer,
            // and when the annotation is attached.
            boolean needsLayer = forceLayer
                    && !PageRenderer.TYPES_WITHOUT_LAYER.contains(annotation.getType())
                    && annotation.isAttached();
            if (needsLayer) {
                needsLayerRefresh = true;
            }
            boolean needsOverlay = requiresOverlayView(annotation);
            // isRenderable is only checked when no overlay view is needed.
            boolean needsRefresh = !needsOverlay && (this.needsRefresh || isRenderable(annotation));
            if (needsRefresh) {
                needsRenderRefresh = true;
            }
            if (detachAnnotationViews && !needsOverlay && ViewAnnotationTypes.isSupported(annotation)) {
                attachedAnnotations.add(annotation);
            }
        }

        // When views are added here, they are removed again once rendering has finished.
        Callback2 internalCallback = callback;
        if (!attachedAnnotations.isEmpty()) {
            pageView.addAnnotations(attachedAnnotations, true);
        }
        if (!attachedAnnotations.isEmpty()) {
            // The original callback runs only after the temporary views were removed again. The
            // lambda keeps this local list, not the field.
            internalCallback = () -> finishAttach(attachedAnnotations, callback);
        }
        scheduleRender(needsRenderRefresh, needsLayerRefresh, forceRefresh, internalCallback);
    }

    private void finishAttach(List<? extends Annotation> annotations, @Nullable final Callback2 callback) {
        pageView.removeAnnotations(annotations, true);
        if (callback != null) {
            callback.call();
        }
    }

    /** Refresh annotations after replacing them on attached annotation views. */
    private void refreshAnnotations(@NonNull List<? extends Annotation> annotations, @Nullable final Callback2 callback) {
        // No temporary views and no layer refresh are used, but the render is forced.
        applyAnnotations(annotations, false, false, true, callback);
    }

    public void replaceAnnotations(@NonNull List<? extends Annotation> annotations, @Nullable final Callback2 callback) {
        // Detach all of the current annotations from the page.
        for (final Annotation annotation : annotations) {
            detachAnnotation(annotation);
        }
        // Applies all of the page changes.
        refreshAnnotations(annotations, callback);
    }

    /** Refresh pending annotations. */
    private void clearPendingAnnotations() {
        // The list is cleared only after the render finishes. Annotations added during the wait
        // are cleared with it.
        refreshAnnotations(pendingAnnotations, pendingAnnotations::clear);
    }

    /** Configure the annotation types that are rendered using annotation views. */
    public void setPlatformRenderingTypes(@NonNull EnumSet<AnnotationType> types) {
        EnumSet<AnnotationType> newTypes = ViewAnnotationTypes.filterTypes(types);
        // Unsupported types are filtered out first, and nothing reloads when the filtered set is
        // unchanged.
        if (!platformRenderingTypes.equals(newTypes)) {
            platformRenderingTypes.clear();
            platformRenderingTypes.addAll(newTypes);
            // Reloading needs a bound page, so calling this with changed types before bind()
            // throws IllegalStateException.
            reloadAnnotations();
        }
    }

    public boolean isRenderable(@NonNull Annotation annotation) {
        // If the annotation is explicitly configured to not render, skip.
        if (isExcluded(annotation)) {
            return false;
        }
        return AnnotationUtils.isRenderable(annotation);
    }

    /**
     * Determines whether an annotation should be excluded from rendering.
     *
     * @param annotation annotation to check.
     * @return true if its type is excluded or it has been attached.
     */
    private boolean isExcluded(@NonNull Annotation annotation) {
        // An attached annotation counts as excluded even when its type is not excluded.
        return excludedTypes.contains(annotation.getType()) || attachedAnnotations.contains(annotation);
    }

    public void removeAnnotationView(@NonNull AnnotationView annotationView) {
        overlayManager.recycleAnnotationView(annotationView);
        annotationViews.remove(annotationView);

        // A deferred annotation whose view is now available can be restored.
        if (!deferredAnnotations.isEmpty()) {
            // Only the first deferred annotation that now has a view is restored per removed view.
            Annotation deferredAnnotation = null;
            for (Annotation pendingAnnotation : deferredAnnotations) {
                if (overlayManager.hasViewFor(pendingAnnotation)) {
                    deferredAnnotation = pendingAnnotation;
                    break;
                }
            }
            if (deferredAnnotation != null) {
                restoreDeferredAnnotation(deferredAnnotation);
            }
        }
    }

    /**
     * Removes the given annotation views.
     * It will also refresh, attach or remove the annotation views according to the {@link #requiresOverlayView(Annotation)} conditions.
     * @see #removeAnnotationView(AnnotationView)
     */
    public void removeAnnotationViews(@NonNull List<AnnotationView> annotations, boolean exiting) {
        boolean needsRefresh = false;
        for (AnnotationView annotationView : annotations) {
            // Always remove the view from its current parent first.
            ViewGroup parent = (ViewGroup) annotationView.asView().getParent();
            if (parent != null) {
                parent.removeView(annotationView.asView());
            }
            annotationViews.remove(annotationView);

            boolean detachSuccess = false;
            Annotation annotation = annotationView.getAnnotation();
            if (annotation != null) {
                // When exiting, views are never reattached. Otherwise only attached, renderable
                // annotations that still need an overlay keep their view.
                boolean isLayerType = annotation.isAttached() && isRenderable(annotation) && requiresOverlayView(annotation) && !exiting;
                if (isLayerType) {
                    detachSuccess = pageView.addAnnotationView(annotationView);
                    // If the manager does not own this view, the manager's view for the annotation
                    // is added instead. The old view is removed once the page view is ready.
                    if (!overlayManager.containsView(annotationView)) {
                        AnnotationView view = overlayManager.getViewFor(annotation);
                        pageView.addView(view.asView());
                        disposables.a(pageView.whenReady().X0(() -> removeAnnotationView(annotationView), Functions.f));
                    }
                }
            }

            // Views that were not reattached go back to the manager.
            if (!detachSuccess) {
                removeAnnotationView(annotationView);
            }
            needsRefresh |= detachSuccess;
        }

        // Annotations are reloaded only when a view was reattached, so overlay views can be
        // brought back to the front.
        if (needsRefresh) {
            disposables.a(loadAnnotationsAsync().a2(createBringToFrontConsumer()).b6());
        }
    }

    @Nullable
    public AnnotationView getOrCreateView(@NonNull Annotation annotation) {
        // Returns null when no view is available. The annotation is deferred instead.
        if (overlayManager.hasViewFor(annotation)) {
            return overlayManager.getViewFor(annotation);
        } else {
            // No view is available yet, so the annotation is deferred.
            handleAnnotationUpdate(annotation);
        }
        return null;
    }

    /**
     * Determines whether an annotation is rendered using an overlay view instead of the page layer.
     *
     * @return True if the annotation requires an overlay view for rendering.
     */
    public boolean requiresOverlayView(@NonNull Annotation annotation) {
        // Deferred annotations are not rendered using overlay views.
        if (deferredAnnotations.contains(annotation)) {
            return false;
        }

        // Annotations with an empty bounding box don't get an overlay view.
        RectF boundingBox = annotation.getBoundingBox();
        // A zero width or height is enough to skip the overlay.
        if (boundingBox.width() == 0 || boundingBox.height() == 0) {
            return false;
        }

        if (AnnotationUtils.shouldSkipOverlay(annotation)) {
            return false;
        }

        // Signatures are always rendered using an overlay view.
        if (annotation.isSignature()) {
            return true;
        }

        if (isPlatformRendered(annotation.getType())) {
            return true;
        }

        // Any annotation added through a source is also displayed as an overlay view.
        for (final List<Annotation> list : annotationsBySource.values()) {
            // Membership in any source counts, regardless of type.
            if (list != null && list.contains(annotation)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Prepares the current page for a render refresh.
     *
     * @return A completable that completes once the page has been prepared.
     */
    @NonNull
    private Completable prepareRenderCompletable() {
        return PdfEnvironment.INSTANCE.getCache()
            .preparePage(requireState().getDocument().getUid(), requireState().getPageIndex()).a1(PdfFeatureRegistry.getSchedulers().getRenderScheduler())
            .v0(fd.c_2.g());
    }

    /** Schedule a render of the page and run the callback once it has finished. */
    private void scheduleRender(final boolean needsRefresh, final boolean needsLayerRefresh, final boolean forceRefresh, @Nullable final Callback2 callback) {
        Completable onSuccess = pageView.whenReady().a1(fd.c_2.g());
        // The page is prepared in the cache before either a layer refresh or a render refresh.
        if (needsRefresh || needsLayerRefresh) {
            onSuccess = onSuccess.a1(ed.a_2.g(fd.c_2.a)).h(prepareRenderCompletable()).h(Completable.X(() -> {
                if (needsLayerRefresh) {
                    listener.onPageChanged(requireState().getPageIndex());
                }
            }));
        }
        if (needsRefresh) {
            onSuccess = onSuccess.h(Completable.E(emitter -> {
                try {
                    // A render already pending is updated instead of starting another one. A
                    // forced refresh only happens when none is pending. Otherwise the step
                    // completes at once so the chain continues.
                    if (pageLayout.isRenderPending()) {
                        pageLayout.updateRendering((view, subviewType) -> emitter.onComplete());
                    } else if (forceRefresh) {
                        pageLayout.refreshRendering(true, (view, subviewType) -> emitter.onComplete());
                    } else {
                        emitter.onComplete();
                    }
                } catch (IllegalStateException e) {
                    // The page may have been rebound or recycled in the meantime.
                    PdfLog.w(logTag, "Attempted to refresh page render after rebinding...");
                    // The step still completes so that onRenderComplete and the callback run.
                    emitter.onComplete();
                }
            })).M(() -> {
                // Finally - reset internal state.
                AnnotationRenderCoordinator.this.needsRefresh = false;
            });
        }
        // The page view always waits for readiness, even when nothing is re-rendered, so the
        // callback runs after onRenderComplete. On error the failure is only logged and the
        // callback is not called.
        disposables.a(onSuccess.X0(() -> {
            pageView.onRenderComplete();
            if (callback != null) {
                callback.call();
            }
        }, error -> PdfLog.e(logTag, error, "Error refreshing page rendering")));
    }

    /**
     * Loads the annotations of the bound page.
     *
     * @return An observable emitting the annotations of the page this view is showing.
     */
    @NonNull
    private io.reactivex.rxjava3.core.n0_2<List<Annotation>> loadAnnotationsAsync() {
        return requireState().getDocument().getAnnotationProvider()
            .getAnnotationsAsync(requireState().getPageIndex())
            .w4(AnnotationRenderCoordinator::fallbackOnError)
            .q4(fd.c_2.g());
    }

    /**
     * Falls back to an empty result if loading the annotations fails.
     */
    private static s0_2 fallbackOnError(Throwable ignored) {
        return nd.a_2.U(e0_2.a);
    }

    @NonNull
    private id.g_2<? super List<Annotation>> createRefreshConsumer() {
        return this::applyLoadedAnnotations;
    }

    @NonNull
    private id.g_2<? super List<Annotation>> createBringToFrontConsumer() {
        return this::bringAnnotationsToFront;
    }

    public void refreshPageView() {
        pageView.refreshView();
    }

    private void bringAnnotationsToFront(List<Annotation> annotations) {
        for (Annotation annotation : annotations) {
            if (requiresOverlayView(annotation)) {
                AnnotationView view = pageView.getAnnotationView(annotation);
                // Form annotation views keep their order and are never brought to the front.
                if (view != null && !(view instanceof FormAnnotationView)) {
                    view.asView().bringToFront();
                }
            }
        }
    }

    /**
     * Removes a batch of annotations from a source.
     *
     * @param source The source to remove the annotations from.
     * @param annotations The annotations to remove.
     * @param render If we should render after removal.
     * @param callback Optionally supply a callback after progressing past the remove step,
     *                 if the annotations were removed.
     */
    private void removeAnnotationsFromSource(@NonNull AnnotationSource source, @NonNull List<? extends Annotation> annotations,
                                             boolean render, @Nullable Callback2 callback) {
        List<Annotation> listSource = getAnnotationsForSource(source);

        List<Annotation> annotationsToRemove = new ArrayList<>();
        // Compared by identity. Removing from a list while iterating over it would throw
        // ConcurrentModificationException, so the loop walks a copy of the cleared list instead.
        if (listSource == annotations) {
            // If this is the same object we need to clear the source using a copy.
            List<Annotation> annotationsCopy = new ArrayList<>(listSource);
            listSource.clear();

            for (Annotation annot : annotationsCopy) {
                // This check runs after the source list was cleared, so source membership no
                // longer forces an overlay. Only annotations that no longer need one are handed
                // back to the page renderer.
                if (!requiresOverlayView((annot))) {
                    annotationsToRemove.add(annot);
                }
            }
        } else {
            // Get the list of all annotations to remove.
            for (Annotation annotation : annotations) {
                // If it isn't already in our collection, ignore.
                if (!listSource.contains(annotation)) {
                    continue;
                }

                // The annotation leaves the source before the overlay check for the same reason.
                // Annotations still needing an overlay for another reason, such as signatures or
                // platform types, stay with the page view.
                listSource.remove(annotation);
                if (!requiresOverlayView(annotation)) {
                    annotationsToRemove.add(annotation);
                }
            }
        }

        if (!annotationsToRemove.isEmpty()) {
            // First remove and detach all annotations from the page.
            for (final Annotation annotation : annotationsToRemove) {
                // Removed annotations go back to the page renderer before their views are removed.
                requireState().includeAnnotation(annotation);
            }
            pageView.removeAnnotations(annotationsToRemove, false);
            // Applies all of the page changes.
            if (render) {
                // Without removals nothing renders, and the callback is not called.
                scheduleRender(true, false, true, callback);
            }
        }
    }

    /**
     * Attaches the given annotations to the page for a given source.
     */
    private void addAnnotationsToSource(@NonNull AnnotationSource source, @NonNull List<? extends Annotation> annotations,
                                        boolean detach, boolean render, @Nullable Callback2 callback) {
        List<Annotation> listSource = getAnnotationsForSource(source);
        // Nothing to add if the same list is passed.
        if (listSource == annotations) {
            return;
        }
        ArrayList<Annotation> detached = new ArrayList<>();
        for (Annotation annotation : annotations) {
            // If it is already in our collection, ignore.
            if (listSource.contains(annotation)) {
                continue;
            }

            // Checked before the annotation joins the source, because membership in any source
            // would make this true. Only annotations that would otherwise be page-rendered land in
            // the detached list.
            if (!requiresOverlayView(annotation)) {
                detached.add(annotation);
            }
            listSource.add(annotation);
        }

        // Applies all of the page changes.
        if (!detached.isEmpty()) {
            for (final Annotation annotation : detached) {
                // Annotations moved to views are excluded from the page render state.
                requireState().excludeAnnotation(annotation);
            }
            pageView.addAnnotations(detached, detach);
            if (render) {
                scheduleRender(pageVisible, false, true, callback);
            }
        }
    }

    @NonNull
    private List<Annotation> getAnnotationsForSource(@NonNull AnnotationSource source) {
        // The list is created on first use and stored, so this never returns null. Changes to the
        // returned list change the map.
        List<Annotation> annotationsForSource = annotationsBySource.get(source);
        if (annotationsForSource == null) {
            annotationsForSource = new ArrayList<>();
            annotationsBySource.put(source, annotationsForSource);
        }
        return annotationsForSource;
    }

    private void updateRenderTypes() {
        // Keep track of the annotation types that are deferred.
        final EnumSet<AnnotationType> deferredTypes = EnumSet.noneOf(AnnotationType.class);
        for (final Annotation annot : deferredAnnotations) {
            deferredTypes.add(annot.getType());
        }
        // Exclude or include annotation types in the page renderer.
        final PageView.PageBoundState state = requireState();
        for (final AnnotationType type : EnumSet.allOf(AnnotationType.class)) {
            final boolean isDeferred = deferredTypes.contains(type);
            // Check whether this type should not be rendered at all.
            if (excludedTypes.contains(type)) {
                state.excludeAnnotationType(type);
            }
            // Don't render types that need to be native platform rendered.
            else if (isPlatformRendered(type) && !isDeferred) {
                state.excludeAnnotationType(type);
            } else {
                state.includeAnnotationType(type);
            }
        }
    }

    /**
     * A platform rendered annotation type is rendered by an {@link AnnotationView}
     * instead of the {@link PageRenderer}.
     *
     * @param type The {@link AnnotationType} to check.
     * @return True if annotations of this type are rendered using an {@link AnnotationView}.
     */
    public boolean isPlatformRendered(@NonNull AnnotationType type) {
        return platformRenderingTypes.contains(type);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void removeAnnotation(@NonNull Annotation annotation, @Nullable Callback2 callback) {
        removeAnnotationsFromSource(AnnotationSource.INTERNAL, Collections.singletonList(annotation), true, callback);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void addAnnotationWithRefresh(@NonNull Annotation annotation, boolean performAttachment, @Nullable Callback2 callback) {
        // Detaching is the inverse of performAttachment, and a render only follows when attaching.
        addAnnotationsToSource(AnnotationSource.INTERNAL, Collections.singletonList(annotation), !performAttachment, performAttachment, callback);
    }

    public void show() {
        // Later detach and render decisions depend on this flag.
        pageVisible = true;
        pageView.setVisibility(View.VISIBLE);
        pageView.requestLayout();
    }

    public void updateAnnotation(@NonNull Annotation annotation) {
        // Updates for other pages are ignored. This requires a bound page.
        if (annotation.getPageIndex() != requireState().getPageIndex()) {
            return;
        }
        // Annotations being edited are routed to the page editor instead.
        if (pageLayout.getPageEditor().getEditedAnnotations().contains(annotation) && EditableAnnotations.isEditable(annotation)) {
            pageLayout.getPageEditor().updateEditedAnnotation(annotation);
        } else if (requiresOverlayView(annotation)) { // Should we render this using a UI view?
            // Only sync directly if no reload is currently running.
            if (refreshDisposable == null || refreshDisposable.isDisposed()) {
                // The page renderer must not also draw an annotation that is shown in a view.
                if (!requireState().isAnnotationExcluded(annotation)) {
                    requireState().excludeAnnotation(annotation);
                }
                // Sync the annotation with its view.
                if (pageView.updateAnnotation(annotation, false)) {
                    // Re-render after a short delay after the last sync.
                    pendingAnnotations.add(annotation);
                    // Each update cancels the previous timer, so only the last update in a burst
                    // triggers a refresh. Updates at 0, 50 and 120 ms give one refresh at 220 ms,
                    // covering all three annotations. The list may hold the same annotation more
                    // than once.
                    pendingUpdate = RxExtensionsKt.dispose(pendingUpdate);
                    // This acts as a debounce.
                    pendingUpdate = Completable.m1(100L, TimeUnit.MILLISECONDS)
                        .a1(nd.a_2.Z(io.reactivex.rxjava3.schedulers.b_2.b))
                        .v0(fd.c_2.g())
                        .X0(this::clearPendingAnnotations, Functions.f);
                    disposables.a(pendingUpdate);
                }
            } else {
                // Fallback to reloading the annotations.
                reloadAnnotations();
            }
        } else {
            // The annotation is rendered by the page, so update the page rendering.
            pageLayout.updateRendering((PageContentView.RenderListener) null);
        }
    }

    private void restoreDeferredAnnotation(final @NonNull Annotation annotation) {
        if (!requiresOverlayView(annotation) && deferredAnnotations.contains(annotation)) {
            deferredAnnotations.remove(annotation);
            final List<Annotation> deferredList = Collections.singletonList(annotation);
            pageView.addAnnotations(deferredList, false);
            // A render follows only when the page state actually changed.
            boolean invalidateCache = syncStateForAnnotation(annotation);
            if (invalidateCache) {
                scheduleRender(true, false, true, null);
            }
        }
    }

    private void handleAnnotationUpdate(final @NonNull Annotation annotation) {
        // Only annotations using overlay views are deferred.
        if (!requiresOverlayView(annotation)) {
            return;
        }
        if (!deferredAnnotations.contains(annotation)) {
            deferredAnnotations.add(annotation);
        }
        // Platform-rendered types trigger a full reload, and the page is marked visible first.
        if (platformRenderingTypes.contains(annotation.getType())) {
            pageVisible = true;
            reloadAnnotations();
        } else {
            pageView.removeAnnotations(Collections.singletonList(annotation), false);
            // The annotation is deferred now, so the sync sees no overlay requirement. Unless it
            // is excluded, it goes back to the page renderer, and a render follows only if the
            // state actually changed.
            boolean invalidateCache = syncStateForAnnotation(annotation);
            if (invalidateCache) {
                scheduleRender(true, false, true, null);
            }
        }
    }

    /**
     * Ensure that the page's bound state excludes or includes the {@link Annotation} as required.
     *
     * @param annotation The {@link Annotation} to synchronize.
     * @return True if the state was changed and the page needs to be rendered again, false otherwise.
     */
    private boolean syncStateForAnnotation(@NonNull Annotation annotation) {
        boolean invalidateCache = false;
        PageView.PageBoundState state = requireState();
        // An annotation that is excluded or needs an overlay view stays out of the page render.
        if (isExcluded(annotation) || requiresOverlayView(annotation)) {
            if (!state.isAnnotationExcluded(annotation)) {
                state.excludeAnnotation(annotation);
                invalidateCache = true;
            }
        } else {
            if (state.isAnnotationExcluded(annotation)) {
                invalidateCache = true;
                state.includeAnnotation(annotation);
            }
        }
        return invalidateCache;
    }

    @NonNull
    public AnnotationView createAnnotationView(@NonNull Annotation annotation) {
        AnnotationView annotationView = pageView.getExistingAnnotationView(annotation);
        // Create a new view if the existing one can't be reused.
        if (annotationView == null || !annotationView.isReusable()) {
            // An existing view that cannot be reused goes back to the manager before a new one is
            // created.
            if (annotationView != null) {
                removeAnnotationView(annotationView);
            }
            annotationView = overlayManager.createAnnotationView(annotation, AnnotationOverlayRenderStrategy.Strategy.PLATFORM_RENDERING);
        }
        if (!annotationViews.contains(annotationView)) {
            annotationViews.add(annotationView);
        }
        // Move the annotation to the front of the deferred list.
        if (deferredAnnotations.contains(annotation)) {
            deferredAnnotations.remove(annotation);
            // Placing the annotation first makes it the first one found when a view is freed in
            // removeAnnotationView.
            deferredAnnotations.add(0, annotation);
        }
        return annotationView;
    }

    public void onAnnotationsLoaded(@NonNull List<Annotation> oldState, @NonNull final List<Annotation> annotations) {
        disposables.a(io.reactivex.rxjava3.core.w0_2.N0(annotations).m0(createBringToFrontConsumer()).I1());
        // Both a layer refresh and a forced render are requested.
        applyAnnotations(annotations, false, true, true, null);
    }

    private void applyLoadedAnnotations(List<Annotation> annotations) {
        // The page state is synced for every loaded annotation before deciding which ones get
        // overlays.
        for (Annotation annotation : annotations) {
            syncStateForAnnotation(annotation);
        }
        List<Annotation> currentAnnotations = pageView.getAnnotations();
        ArrayList<Annotation> overlayAnnotations = new ArrayList<>();
        boolean hasNewAnnotations = false;
        for (Annotation annotation : annotations) {
            if (requiresOverlayView(annotation)) {
                overlayAnnotations.add(annotation);
                hasNewAnnotations |= !currentAnnotations.contains(annotation);
            }
        }
        // Skip the render if the overlay annotations did not change.
        if (!hasNewAnnotations && overlayAnnotations.size() == currentAnnotations.size()) {
            // The rendered notification is sent even when no render is needed.
            pageLayout.onAnnotationsRendered();
            return;
        }
        // Views are detached while the page is not yet shown.
        boolean detach = !pageVisible;
        pageView.setAnnotations(overlayAnnotations, detach);
        scheduleRender(pageVisible, false, true, pageLayout::onAnnotationsRendered);
    }

    @Nullable
    public AnnotationView findAnnotationView(@NonNull Annotation annotation) {
        final AnnotationView view;
        if ((view = pageView.getAnnotationView(annotation)) != null) {
            return view;
        }
        for (AnnotationView annotationView : annotationViews) {
            // Compared by identity, not equality.
            if (annotation == annotationView.getAnnotation()) {
                return annotationView;
            }
        }
        return null;
    }

    public interface Callback2 {
        void call();
    }

    @NonNull
    private PageView.PageBoundState requireState() {
        // Every method that reads the state throws until bind() has been called.
        if (pageState == null) {
            throw new IllegalStateException("State can only be accessed after the page has been bound using bindPage().");
        }
        return pageState;
    }
}
