/*
 * Manages media playback overlays for one page view. When the page is bound, it loads the page's
 * screen, rich media and link annotations asynchronously and tracks each as a MediaContent key in
 * a map. Each key maps to a MediaView that is created lazily and added to the page. Playback
 * refresh (autoplay or restoring pending states, then creating activated views) runs only once
 * annotations are marked loaded, the manager is started, the page is shown and a refresh is
 * pending. Taps, rendition actions and rich media actions are resolved to a MediaContent and
 * routed to the play, pause, seek, stop and toggle methods, which share the same lazy view lookup.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.RenditionAction;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.media.MediaContent;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.utilities.threading.RxExtensionsKt;
import com.pspdfkit.internal.views.document.media.PendingMediaState;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitFinder;
import com.pspdfkit.internal.views.utils.gestures.GestureListener;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureListener;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PageMediaManager implements Recyclable {

    /**
     * Annotation types queried from the document when a page is bound; handleAnnotations also
     * filters incoming annotations against this set.
     */
    @NonNull
    private static final EnumSet<AnnotationType> playableAnnotationTypes = EnumSet.of(AnnotationType.SCREEN, AnnotationType.RICHMEDIA, AnnotationType.LINK);

    @NonNull
    private final ActionResolver actionResolver;

    @NonNull
    private final AnnotationHitFinder annotationHitHelper;

    @NonNull
    private final PdfConfiguration configuration;

    @Nullable
    private final PdfDocument document;

    @NonNull
    private final GestureListener gestureDetector;

    /**
     * Subscription for the running annotation load; it is cancelled before every reload and when
     * views are removed.
     */
    @Nullable
    private Disposable loadDisposable;

    /**
     * Kept so that views created later by createMediaView receive the same listener as existing
     * ones.
     */
    @Nullable
    private MediaView.PlaybackChangeListener playbackChangeListener;

    @NonNull
    private final PageView pageView;
    private boolean started = false;
    private boolean pageVisible = false;
    private boolean annotationsLoaded = false;
    /**
     * True until the first successful playback refresh, and set again by stop(); while true,
     * updateMediaForAnnotation ignores annotation updates.
     */
    private boolean needsRefresh = true;

    @Nullable
    private List<PendingMediaState> pendingMediaStates = null;

    /**
     * A null value means the content is tracked but has no view yet. removeAllMediaViews keeps the
     * keys and nulls the values, so tracked content survives a stop/start cycle.
     */
    @NonNull
    private final Map<MediaContent, MediaView> mediaViews = new HashMap<>();

    public class MediaGestureHandler extends SimpleGestureListener {
        private final Matrix matrix = new Matrix();
        /**
         * Set on each down event so that isHandlingTouch claims the whole gesture when it starts
         * over a matching annotation.
         */
        private boolean touchedMedia;

        private MediaGestureHandler() {
        }

        @Override
        public boolean isHandlingTouch(@NonNull MotionEvent e) {
            return this.touchedMedia;
        }

        @Override
        public void onDown(@NonNull MotionEvent e) {
            // Fills the shared matrix with the current PDF-to-view transformation; onSingleTapUp
            // reuses it, so that method depends on this one having run first in the same gesture.
            Annotation findAnnotationAt = PageMediaManager.this.annotationHitHelper.findAnnotationAt(e, PageMediaManager.this.pageView.getPdfToViewTransformation(this.matrix), true);
            this.touchedMedia = findAnnotationAt != null;
        }

        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent e) {
            // Returns true only when a widget action was executed; starting media from a tap still
            // returns false.
            Annotation findAnnotationAt = PageMediaManager.this.annotationHitHelper.findAnnotationAt(e, this.matrix, true);
            if (findAnnotationAt instanceof WidgetAnnotation) {
                Action action = ((WidgetAnnotation) findAnnotationAt).getAction();
                if (action != null) {
                    PageMediaManager.this.actionResolver.executeAction(action);
                    return true;
                }
            } else if (findAnnotationAt != null) {
                MediaContent findMediaForAnnotation = PageMediaManager.this.findMediaForAnnotation(findAnnotationAt);
                if (findMediaForAnnotation != null) {
                    PageMediaManager.this.playMedia(findMediaForAnnotation);
                }
            }
            return false;
        }
    }

    public PageMediaManager(@NonNull PageView pageView, @NonNull InternalPdfDocument internalPdfDocument, @NonNull PdfConfiguration pdfConfiguration, @NonNull ActionResolver actionResolver, @NonNull AnnotationHitDetector annotationHitDetector) {
        MediaGestureHandler mediaGestureHandler = new MediaGestureHandler();
        this.gestureDetector = mediaGestureHandler;
        this.pageView = pageView;
        this.configuration = pdfConfiguration;
        this.actionResolver = actionResolver;
        this.annotationHitHelper = new AnnotationHitFinder(annotationHitDetector);
        // The hit finder only considers annotations this filter accepts.
        this.annotationHitHelper.setFilter(annotation -> isLinkAnnotation(annotation));
        this.document = internalPdfDocument;
    }

    /**
     * Returns the page index held in the page view's current state.
     */
    public int getPageStateValue() {
        return this.pageView.getState().getPageIndex();
    }

    private static boolean isLinkAnnotation(Annotation annotation) {
        return annotation instanceof LinkAnnotation;
    }

    /**
     * Creates views only for content that needs one: the activation type is not NONE and the
     * content is not hidden. Other content stays a null placeholder until something plays it.
     */
    private void activateMedia() {
        for (MediaContent mediaContent : this.mediaViews.keySet()) {
            if (mediaContent.getActivationType() != MediaContent.ActivationType.NONE && !mediaContent.isHidden()) {
                ensureMediaView(mediaContent);
            }
        }
    }

    /**
     * Restores saved playback by matching each pending state to tracked content with the same page
     * index and object number, then plays or pauses it and seeks to the saved position.
     */
    private void applyPendingMediaStates() {
        List<PendingMediaState> list = this.pendingMediaStates;
        if (list == null || list.isEmpty()) {
            return;
        }
        // The for-each loop holds its own iterator, so clearing the field after a match does not
        // stop the remaining states from being applied.
        for (PendingMediaState pendingMediaState : this.pendingMediaStates) {
            for (MediaContent mediaContent : this.mediaViews.keySet()) {
                Annotation annotation = mediaContent.getAnnotation();
                if (annotation.getPageIndex() == pendingMediaState.getPageIndex() && annotation.getObjectNumber() == pendingMediaState.getObjectNumber()) {
                    if (pendingMediaState.isPlaying()) {
                        playMedia(mediaContent);
                    } else {
                        pauseMedia(mediaContent);
                    }
                    seekMedia(mediaContent, pendingMediaState.getPosition());
                    this.pendingMediaStates = null;
                }
            }
        }
    }

    /**
     * Runs over every tracked content; playMedia creates a view if needed and skips content that
     * is already playing.
     */
    private void autoPlayMedia() {
        for (MediaContent mediaContent : this.mediaViews.keySet()) {
            if (mediaContent.shouldAutoplay()) {
                playMedia(mediaContent);
            }
        }
    }

    private void cancelLoading() {
        // Passes onPageHidden as the callback, which clears pageVisible.
        this.loadDisposable = RxExtensionsKt.disposeSafely(this.loadDisposable, () -> onPageHidden());
    }

    private static boolean isPlayableType(Annotation annotation) throws Throwable {
        return playableAnnotationTypes.contains(annotation.getType());
    }

    private static void logError(Throwable th) throws Throwable {
        PdfLog.e("PSPDFKit.MediaPlayer", th, "Error while retrieving video annotations.");
    }

    private void onPageHidden() throws Throwable {
        this.pageVisible = false;
    }

    /**
     * Passed to the annotation stream in loadAnnotationsFromDocument; it triggers a refresh only
     * if start() has already run, otherwise start() will do it.
     */
    private void onPageShown() throws Throwable {
        this.pageVisible = true;
        if (this.started) {
            updateMediaPlayback();
        }
    }

    /**
     * All three flags must hold, plus needsRefresh, so the refresh runs once per start. Pending
     * states replace autoplay when present; either way, activated content then gets its views.
     */
    private void updateMediaPlayback() {
        if (this.annotationsLoaded && this.needsRefresh && this.pageVisible) {
            List<PendingMediaState> list = this.pendingMediaStates;
            if (list == null || list.isEmpty()) {
                autoPlayMedia();
            } else {
                applyPendingMediaStates();
            }
            activateMedia();
            this.needsRefresh = false;
        }
    }

    private void loadAnnotationsFromDocument(@NonNull PdfDocument pdfDocument, @NonNull PageView.PageBoundState pageBoundState) {
        // Tears down the old views and forgets all tracked content, so a rebound page starts from
        // an empty map before the new annotations arrive.
        removeAllMediaViews();
        this.mediaViews.clear();
        Observable<Annotation> annotations = pdfDocument.getAnnotationProvider().getAllAnnotationsOfTypeAsync(playableAnnotationTypes, pageBoundState.getPageIndex(), 1).q4(fd.c_2.g()).T1(() -> onPageShown());
        // Each loaded annotation is added to the map as a placeholder with no view; duplicates are
        // caught by findTrackedMedia.
        id.g_2<Annotation> annotationConsumer = annotation -> findOrCreateMedia(annotation);
        this.loadDisposable = annotations.e6(annotationConsumer, error -> logError(error), Functions.c);
    }

    public void handleAnnotations(@NonNull List<Annotation> list) {
        // Handles annotations added or changed at runtime: only playable types are passed on, and
        // each goes through updateMediaForAnnotation.
        Observable.V2(list).j2(annotation -> isPlayableType(annotation)).h6(fd.c_2.g()).c6(annotation -> updateMediaForAnnotation(annotation));
    }

    /**
     * Stops, detaches and removes every existing view while keeping the map keys. Calling it also
     * cancels any running load.
     */
    private void removeAllMediaViews() {
        cancelLoading();
        for (MediaContent mediaContent : this.mediaViews.keySet()) {
            MediaView mediaView = this.mediaViews.get(mediaContent);
            if (mediaView != null) {
                mediaView.stop();
                mediaView.setMediaContent(null);
                this.mediaViews.put(mediaContent, null);
                this.pageView.removeView(mediaView);
            }
        }
    }

    /**
     * Matches by identity and removes the view of the first matching key only, leaving that key
     * tracked with a null view.
     */
    private void removeMediaView(@Nullable MediaContent mediaContent) {
        for (MediaContent mediaContent2 : this.mediaViews.keySet()) {
            if (mediaContent2 == mediaContent) {
                MediaView mediaView = this.mediaViews.get(mediaContent);
                if (mediaView != null) {
                    mediaView.stop();
                    mediaView.setMediaContent(null);
                    this.mediaViews.put(mediaContent, null);
                    this.pageView.removeView(mediaView);
                    return;
                }
                return;
            }
        }
    }

    /**
     * True if at least one existing view both contains the event and is hit by it; once z is true,
     * later views cannot reset it.
     */
    public boolean isTouchOnMedia(@NonNull MotionEvent event) {
        boolean z = false;
        for (MediaView mediaView : this.mediaViews.values()) {
            if (mediaView != null) {
                if (z || (ViewUtils.isInsideBounds(mediaView, event) && ViewUtils.isHitByEvent(mediaView, event))) {
                    z = true;
                }
            }
        }
        return z;
    }

    public void onPageBoundToWindow(@NonNull PageView.PageBoundState pageBoundState) {
        // The document is passed as is, even though the field is nullable;
        // loadAnnotationsFromDocument reads its annotation provider directly.
        loadAnnotationsFromDocument(this.document, pageBoundState);
    }

    // Falls back to a new, untracked media content when the annotation has none yet.
    @Nullable
    private MediaContent findMediaForAnnotation(@NonNull Annotation annotation) {
        // Compares by reference to getAnnotation(), unlike findTrackedMedia, which uses equals on
        // the source annotation.
        for (MediaContent mediaContent : this.mediaViews.keySet()) {
            if (mediaContent != null && mediaContent.getAnnotation() == annotation) {
                return mediaContent;
            }
        }
        return MediaContent.fromAnnotation(annotation);
    }

    /**
     * Returns existing content for an equal source annotation, or builds new content and tracks it
     * with a null view. It returns null, and tracks nothing, when the annotation yields no media
     * content.
     */
    @Nullable
    private MediaContent findOrCreateMedia(@NonNull Annotation annotation) {
        MediaContent findTrackedMedia = findTrackedMedia(annotation);
        if (findTrackedMedia != null) {
            return findTrackedMedia;
        }
        MediaContent mediaContent = MediaContent.fromAnnotation(annotation);
        if (mediaContent != null) {
            this.mediaViews.put(mediaContent, null);
        }
        return mediaContent;
    }

    @Nullable
    private MediaContent findTrackedMedia(@NonNull Annotation annotation) {
        for (Map.Entry<MediaContent, MediaView> entry : this.mediaViews.entrySet()) {
            if (entry.getKey().getSourceAnnotation().equals(annotation)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns null without tracking anything if there is no document or video playback is disabled
     * in the configuration. In that case every play, pause, seek and stop call becomes a no-op.
     */
    @Nullable
    private MediaView createMediaView(@NonNull MediaContent mediaContent) {
        PdfDocument pdfDocument = this.document;
        if (pdfDocument == null || !this.configuration.isVideoPlaybackEnabled()) {
            return null;
        }
        MediaView mediaView = new MediaView(this.pageView.getContext(), pdfDocument);
        // The overlay is laid out from the annotation's bounding box in PDF coordinates, so it
        // follows the page's zoom and scroll.
        mediaView.setLayoutParams(new OverlayLayoutParams(mediaContent.getAnnotation().getBoundingBox(), OverlayLayoutParams.SizingMode.LAYOUT));
        mediaView.setOnMediaPlaybackChangeListener(this.playbackChangeListener);
        mediaView.setMediaContent(mediaContent);
        // Replaces the null placeholder, or starts tracking content that was not tracked before,
        // such as content returned by the fallback in findMediaForAnnotation.
        this.mediaViews.put(mediaContent, mediaView);
        this.pageView.addView(mediaView);
        return mediaView;
    }

    private void ensureMediaView(@NonNull MediaContent mediaContent) {
        if (mediaContent.getActivationType() != MediaContent.ActivationType.NONE) {
            getMediaView(mediaContent);
        }
    }

    /**
     * Identity lookup for an existing view; if none is found, a view is created, so any caller
     * here can add a view to the page as a side effect.
     */
    @Nullable
    private MediaView getMediaView(@NonNull MediaContent mediaContent) {
        for (MediaContent mediaContent2 : this.mediaViews.keySet()) {
            if (mediaContent2 == mediaContent) {
                MediaView mediaView = this.mediaViews.get(mediaContent2);
                if (mediaView != null) {
                    return mediaView;
                }
            }
        }
        return createMediaView(mediaContent);
    }

    /**
     * Ignores updates until the first refresh has run, and ignores annotations that are already
     * tracked. A new one is autoplayed if it asks for that; otherwise it gets a view only if it is
     * activated.
     */
    private void updateMediaForAnnotation(Annotation annotation) throws Throwable {
        MediaContent findOrCreateMedia;
        if (this.needsRefresh || findTrackedMedia(annotation) != null || (findOrCreateMedia = findOrCreateMedia(annotation)) == null) {
            return;
        }
        if (findOrCreateMedia.shouldAutoplay()) {
            playMedia(findOrCreateMedia);
        } else {
            ensureMediaView(findOrCreateMedia);
        }
    }

    /**
     * Returns 0 when no view can be created, for example with video playback disabled.
     */
    public int getMediaPosition(@NonNull MediaContent mediaContent) {
        MediaView mediaView = getMediaView(mediaContent);
        if (mediaView == null) {
            return 0;
        }
        return mediaView.getPosition();
    }

    @NonNull
    public GestureListener getGestureDetector() {
        return this.gestureDetector;
    }

    public void onRenditionAction(@NonNull final RenditionAction renditionAction) {
        PdfDocument pdfDocument = this.document;
        if (pdfDocument == null) {
            return;
        }
        // The screen annotation is resolved asynchronously, and the action is applied in the
        // callback.
        renditionAction.getScreenAnnotationAsync(pdfDocument).o1(fd.c_2.g()).R1(annotation -> handleRenditionAction(renditionAction, annotation));
    }

    /**
     * PLAY and RESUME both play; PLAY_STOP toggles, so a playing item is stopped rather than
     * paused.
     */
    private void handleRenditionAction(RenditionAction renditionAction, ScreenAnnotation screenAnnotation) throws Throwable {
        MediaContent mediaContent = findMediaForAnnotation(screenAnnotation);
        if (mediaContent == null) {
            return;
        }
        switch (renditionAction.getRenditionActionType()) {
            case PLAY:
                playMedia(mediaContent);
                break;
            case PLAY_STOP:
                toggleMedia(mediaContent);
                break;
            case PAUSE:
                pauseMedia(mediaContent);
                break;
            case RESUME:
                playMedia(mediaContent);
                break;
            case STOP:
                stopMedia(mediaContent);
                break;
            default:
                break;
        }
    }

    public void onRichMediaExecuteAction(@NonNull final RichMediaExecuteAction richMediaExecuteAction) {
        PdfDocument pdfDocument = this.document;
        if (pdfDocument == null) {
            return;
        }
        richMediaExecuteAction.getRichMediaAnnotationAsync(pdfDocument).o1(fd.c_2.g()).R1(annotation -> handleRichMediaAction(richMediaExecuteAction, annotation));
    }

    /**
     * Seeks move by 5000 from the current position. For example, at position 12000, SEEK seeks to
     * 17000 and REWIND to 7000. Any other action type plays the media.
     */
    private void handleRichMediaAction(RichMediaExecuteAction richMediaExecuteAction, RichMediaAnnotation richMediaAnnotation) throws Throwable {
        MediaContent mediaContent = findMediaForAnnotation(richMediaAnnotation);
        if (mediaContent == null) {
            return;
        }
        switch (richMediaExecuteAction.getRichMediaExecuteActionType()) {
            case PAUSE:
                pauseMedia(mediaContent);
                break;
            case SEEK:
                seekMedia(mediaContent, getMediaPosition(mediaContent) + 5000);
                break;
            case REWIND:
                seekMedia(mediaContent, getMediaPosition(mediaContent) - 5000);
                break;
            default:
                playMedia(mediaContent);
                break;
        }
    }

    /**
     * Pauses only a view that is currently playing; a view that is not playing is left unchanged.
     */
    public void pauseMedia(@NonNull MediaContent mediaContent) {
        MediaView mediaView = getMediaView(mediaContent);
        if (mediaView == null || !mediaView.isPlaying()) {
            return;
        }
        mediaView.pause();
    }

    /**
     * Does nothing when no view can be created or the view is already playing, so repeated
     * autoplay calls are harmless.
     */
    public void playMedia(@NonNull MediaContent mediaContent) {
        MediaView mediaView = getMediaView(mediaContent);
        if (mediaView == null || mediaView.isPlaying()) {
            return;
        }
        mediaView.play();
    }

    /**
     * Unlike stop(), this also drops the tracked content, so it must be reloaded through
     * onPageBoundToWindow.
     */
    @Override
    public void recycle() {
        removeAllMediaViews();
        this.mediaViews.clear();
    }

    /**
     * Creates the view if needed before seeking.
     */
    public void seekMedia(@NonNull MediaContent mediaContent, @IntRange(from = 0) int i) {
        MediaView mediaView = getMediaView(mediaContent);
        if (mediaView != null) {
            mediaView.seekTo(i);
        }
    }

    /**
     * Stored first so that views created later also get the listener, then applied to every
     * existing view.
     */
    public void setOnMediaPlaybackChangeListener(@Nullable MediaView.PlaybackChangeListener playbackChangeListener) {
        this.playbackChangeListener = playbackChangeListener;
        for (MediaView mediaView : this.mediaViews.values()) {
            if (mediaView != null) {
                mediaView.setOnMediaPlaybackChangeListener(playbackChangeListener);
            }
        }
    }

    /**
     * Marks annotations as loaded even for an empty list; an empty list leaves any earlier pending
     * states unchanged.
     */
    public void setPendingMediaStates(@NonNull List<PendingMediaState> list) {
        this.annotationsLoaded = true;
        if (list.isEmpty()) {
            return;
        }
        this.pendingMediaStates = list;
    }

    /**
     * Refreshes now if the page is already shown and annotations are marked loaded; otherwise
     * onPageShown performs the refresh later.
     */
    public void start() {
        this.started = true;
        updateMediaPlayback();
    }

    /**
     * Removes views but keeps tracked content, and re-arms needsRefresh so the next start() runs
     * autoplay and activation again.
     */
    public void stop() {
        if (this.started) {
            removeAllMediaViews();
            this.started = false;
            this.needsRefresh = true;
        }
    }

    /**
     * Content with activation type NONE loses its view entirely. Other content keeps its view in
     * the stopped state.
     */
    public void stopMedia(@NonNull MediaContent mediaContent) {
        if (mediaContent.getActivationType() == MediaContent.ActivationType.NONE) {
            removeMediaView(mediaContent);
            return;
        }
        MediaView mediaView = getMediaView(mediaContent);
        if (mediaView != null) {
            mediaView.stop();
        }
    }

    /**
     * A playing item is stopped, not paused, so content with activation type NONE loses its view
     * here.
     */
    public void toggleMedia(@NonNull MediaContent mediaContent) {
        MediaView mediaView = getMediaView(mediaContent);
        if (mediaView != null) {
            if (mediaView.isPlaying()) {
                stopMedia(mediaContent);
            } else {
                playMedia(mediaContent);
            }
        }
    }

}
