/*
 * Feeds a RecyclerView grid of page thumbnails, taking pages from the PDF document or, once a
 * native document editor is set, from that editor. Binding a holder sets its label, highlight,
 * size and a paper-coloured placeholder, then queues a ThumbnailRequest. A handler runnable fires
 * 100 ms after the latest bind, polls one request and starts an Rx render for it. Each successful
 * render swaps in the drawable only if the holder still shows the same position, then polls the
 * next request, so renders run one after another. Whether an editor is set changes the page count,
 * the labels, the highlighting, the page sizes and the render path.
 */
package com.pspdfkit.internal.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.internal.PdfEnvironment;
import com.pspdfkit.internal.PdfFeatureRegistry;
import com.pspdfkit.internal.jni.NativeDocumentEditor;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.rendering.PageRenderer;
import com.pspdfkit.internal.rendering.options.RenderOptions;
import com.pspdfkit.internal.rendering.options.RenderOptionsFactory;
import com.pspdfkit.internal.ui.drawable.PdfDrawableHelperKt;
import com.pspdfkit.internal.utilities.ColorUtils2;
import com.pspdfkit.internal.utilities.ContextStrings;
import com.pspdfkit.internal.utilities.RenderConfigurationUtils;
import com.pspdfkit.internal.utilities.rx.ThumbnailObserver;
import com.pspdfkit.internal.utilities.threading.RxExtensionsKt;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.internal.views.document.editor.ThumbnailItemView;
import com.pspdfkit.internal.views.document.editor.ThumbnailLabelStyle;
import com.pspdfkit.internal.views.document.editor.ThumbnailListener;
import com.pspdfkit.internal.views.document.editor.ThumbnailViewHolder;
import com.pspdfkit.internal.views.drawables.PaperDrawable;
import com.pspdfkit.internal.views.drawables.ThumbnailDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.Size;

import id.FunctionMapper;
import id.TextChangeHandler;

import schedulers.ThreadSchedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

public class DocumentEditorThumbnailAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {
    @NonNull
    private final Context context;
    @Nullable
    private NativeDocumentEditor documentEditor;
    @NonNull
    private final InternalPdfDocument documentModel;
    /**
     * Filled only by setDrawableProviders. Its drawables are collected per page only when no
     * editor is set.
     */
    private final List<PdfDrawableProvider> drawableProviders;
    private final ArrayList<AnnotationType> excludedAnnotationTypes;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * adapter. Its delayed runnable therefore runs on that thread.
     */
    @NonNull
    private final Handler handler;
    /**
     * The page marked as current, or -1 for none. It is shown only while no editor is set, but it
     * is kept while editing so a later rebind can restore the highlight.
     */
    private int highlightedPosition;
    private final ThumbnailLabelStyle labelStyle;
    @NonNull
    private final PriorityQueue<ThumbnailRequest> pendingRequests;
    private boolean renderAnnotations;
    @NonNull
    private final PageRenderConfiguration renderConfiguration;
    @NonNull
    private final Runnable processNextRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public final void run() {
            DocumentEditorThumbnailAdapter.this.processNextRequest();
        }
    };

    @Nullable
    private final ThumbnailGridRecyclerView.SelectionListener selectionListener;
    private boolean showPageLabels;
    @NonNull
    private final ThumbnailListener thumbnailListener;
    private final int thumbnailWidth;

    /**
     * Captures the holder, page position and final bitmap size, all computed at bind time, so
     * rendering can start later without recomputing them.
     */
    public static final class ThumbnailRequest {
        final int height;
        final ThumbnailViewHolder holder;
        final int position;
        final int width;

        public ThumbnailRequest(ThumbnailViewHolder holder, int position, int width, int height) {
            this.holder = holder;
            this.position = position;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Orders requests by ascending page position. For example, requests for pages 3 and 7 give -1.
     */
    public static int compareRequests(ThumbnailRequest firstRequest, ThumbnailRequest secondRequest) {
        return comparePositions(firstRequest, secondRequest);
    }

    /**
     * Static entry used by the render callback to continue the queue after a success.
     */
    public static void processNext(DocumentEditorThumbnailAdapter adapter) {
        adapter.processNextRequest();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // While editing, the editor's count is used, because pages may have been added or removed
        // there.
        NativeDocumentEditor nativeDocumentEditor = this.documentEditor;
        if (nativeDocumentEditor == null) {
            return this.documentModel.getPageCount();
        }
        return nativeDocumentEditor.getPageCount();
    }

    private static int comparePositions(ThumbnailRequest firstRequest, ThumbnailRequest secondRequest) {
        int firstPosition = firstRequest.position;
        int secondPosition = secondRequest.position;
        if (firstPosition < secondPosition) {
            return -1;
        }
        return firstPosition == secondPosition ? 0 : 1;
    }

    private void processNextRequest() {
        // poll returns null on an empty queue, and the chain then stops until the next bind posts
        // the runnable again.
        ThumbnailRequest request = this.pendingRequests.poll();
        if (request != null) {
            loadThumbnail(request.holder, request.position, request.width, request.height);
        }
    }

    public void resetDocumentEditor() {
        this.documentEditor = null;
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
        // A rebound holder must not keep a queued request or a running render for its previous
        // position. Both are removed before anything is queued for the new one.
        removeQueuedRequests(holder);
        if (holder.renderSubscription != null) {
            holder.renderSubscription.dispose();
            holder.renderSubscription = null;
        }
        ThumbnailItemView itemView = holder.getItemView();
        boolean isEditing = this.documentEditor != null;
        // In the editor and with labels turned off, the label is the 1-based index; position 0
        // shows "1".
        if (isEditing || !this.showPageLabels) {
            itemView.setItemLabelText(String.valueOf(position + 1));
        } else {
            itemView.setItemLabelText(this.documentModel.getPageLabel(position, true));
        }
        itemView.setItemLabelStyle(this.labelStyle.itemLabelStyle);
        itemView.setItemLabelBackground(this.labelStyle.itemLabelBackground);
        itemView.setHighlighted(!isEditing && position == this.highlightedPosition);
        // In editing mode the editor's rotated page size is used, so a rotated page yields swapped
        // proportions.
        Size rotatedPageSize = isEditing ? this.documentEditor.getRotatedPageSize(position) : this.documentModel.getPageSize(position);
        float pageWidth = rotatedPageSize.width;
        float pageHeight = rotatedPageSize.height;
        // A zero width or height would divide by zero below. Such pages get a plain white
        // placeholder, and no render is queued for them.
        if (pageWidth != 0.0f && pageHeight != 0.0f) {
            int renderWidth = this.thumbnailWidth;
            float availableWidth = renderWidth;
            // The thumbnail keeps the page's aspect ratio at a fixed width. For example, a 600×800
            // page at width 200 gives (800/600)·200 = 266.67, truncated to 266.
            int thumbnailHeight = (int) ((pageHeight / pageWidth) * availableWidth);
            int renderHeight;
            // Truncating the height can make it the tighter side. In the example, 266/800 = 0.3325
            // is less than 200/600 = 0.3333, so the render width becomes (int)(266/800·600) = 199
            // and the height stays 266. A 400×200 page gives 100/200 = 0.5, not less than 0.5, so
            // the height is recomputed as 100.
            if (thumbnailHeight / pageHeight < availableWidth / pageWidth) {
                renderWidth = (int) ((double) thumbnailHeight / pageHeight * pageWidth);
                renderHeight = thumbnailHeight;
            } else {
                renderHeight = (int) ((double) renderWidth / pageWidth * pageHeight);
            }
            ViewGroup.LayoutParams layoutParams = itemView.getThumbnailView().getLayoutParams();
            if (layoutParams.width != renderWidth || layoutParams.height != renderHeight) {
                layoutParams.width = this.thumbnailWidth;
                layoutParams.height = thumbnailHeight;
                itemView.getThumbnailView().setLayoutParams(layoutParams);
            }
            PageRenderConfiguration pageRenderConfiguration = this.renderConfiguration;
            // The placeholder uses the configured paper colour, inverted when colour inversion is
            // on. It stays visible until a render succeeds.
            itemView.setThumbnailDrawable(new PaperDrawable(pageRenderConfiguration.invertColors ? ColorUtils2.invertColor(pageRenderConfiguration.paperColor) : pageRenderConfiguration.paperColor, this.thumbnailWidth, thumbnailHeight));
            itemView.setContentDescription(ContextStrings.getString(this.context, R.string.pspdf__page_with_number, itemView, new Object[]{Integer.valueOf(position + 1)}));
            // The tag records the bound position so the async callback can detect that the holder
            // has since been rebound.
            itemView.setTag(Integer.valueOf(position));
            // Rendering starts after a short delay so that quickly scrolled-past items are skipped.
            this.pendingRequests.add(new ThumbnailRequest(holder, position, renderWidth, renderHeight));
            // Each bind restarts the 100 ms timer. While the user keeps scrolling, nothing
            // renders, and the queue is processed once binding pauses.
            this.handler.removeCallbacks(this.processNextRunnable);
            this.handler.postDelayed(this.processNextRunnable, 100L);
            // The listener is told about every holder whose page has a non-zero size.
            this.thumbnailListener.onViewHolderBound(holder);
            return;
        }
        // -1 is opaque white as an ARGB int.
        itemView.setThumbnailDrawable(new ColorDrawable(-1));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    @NonNull
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ThumbnailViewHolder(new ThumbnailItemView(this.context), this.selectionListener, this.thumbnailListener);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onViewDetachedFromWindow(@NonNull ThumbnailViewHolder holder) {
        holder.itemView.clearAnimation();
    }

    public void setHighlightedPage(@IntRange(from = 0) int position, @NonNull RecyclerView recyclerView) {
        int previousPosition;
        // Highlighting only changes outside editing mode, and only when the position differs from
        // the current one or none is set yet. previousPosition is assigned only when the editor
        // check passes.
        if (this.documentEditor == null && ((previousPosition = this.highlightedPosition) <= -1 || position != previousPosition)) {
            this.highlightedPosition = position;
            int childCount = recyclerView.getChildCount();
            // Only attached children are updated: the new position gets the highlight and the old
            // one loses it. Off-screen holders pick up the state in onBindViewHolder.
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                int childAdapterPosition = recyclerView.getChildAdapterPosition(childAt);
                if (childAdapterPosition == position || childAdapterPosition == previousPosition) {
                    ((ThumbnailViewHolder) recyclerView.getChildViewHolder(childAt)).getItemView().setHighlighted(childAdapterPosition == position);
                }
            }
        }
    }

    private void loadThumbnail(ThumbnailViewHolder holder, int position, int width, int height) {
        Drawable thumbnailDrawable = holder.getItemView().getThumbnailDrawable();
        // The start time is captured before the chain is built, so the mapper measures the whole
        // delay until the bitmap arrives.
        long uptimeMillis = SystemClock.uptimeMillis();
        // The chain runs the render task, maps the bitmap to a ThumbnailDrawable, and is given the
        // registry's scheduler and the main-thread scheduler.
        Single thumbnailSingle = Single.S(createRenderTask(holder, position, width, height)).P0(createBitmapMapper(thumbnailDrawable, uptimeMillis)).O1(PdfFeatureRegistry.getSchedulerProvider().getScheduler()).h1(ThreadSchedulers.mainThread());
        ThumbnailObserver<ThumbnailDrawable> thumbnailCallback = createThumbnailCallback(holder, position);
        thumbnailSingle.a(thumbnailCallback);
        // The observer is stored so the next bind of this holder can dispose of it before starting
        // new work.
        holder.renderSubscription = thumbnailCallback;
    }

    @NonNull
    private TextChangeHandler<SingleSource<? extends Bitmap>> createRenderTask(ThumbnailViewHolder holder, int position, int width, int height) {
        // Wraps renderThumbnail so the render is built only when the chain invokes this supplier,
        // not when loadThumbnail runs.
        return () -> renderThumbnail(holder, width, height, position);
    }

    public void setDocumentEditor(@NonNull NativeDocumentEditor nativeDocumentEditor, @NonNull RecyclerView recyclerView) {
        RecyclerView.ViewHolder findViewHolderForLayoutPosition;
        // The highlight is turned off on the visible holder, but highlightedPosition is kept. When
        // resetDocumentEditor rebinds everything, onBindViewHolder shows it again.
        this.documentEditor = nativeDocumentEditor;
        int position = this.highlightedPosition;
        // findViewHolderForLayoutPosition returns null for positions that are not laid out, so
        // nothing changes on screen in that case.
        if (position > -1 && (findViewHolderForLayoutPosition = recyclerView.findViewHolderForLayoutPosition(position)) != null) {
            ((ThumbnailViewHolder) findViewHolderForLayoutPosition).getItemView().setHighlighted(false);
        }
    }

    public void setShowPageLabels(boolean showPageLabels) {
        // No rebind is triggered; the new setting applies on the next bind.
        this.showPageLabels = showPageLabels;
    }

    private void removeQueuedRequests(ThumbnailViewHolder holder) {
        // A PriorityQueue iterator has no set order, so every entry is checked and all entries
        // belonging to this holder are removed.
        Iterator<ThumbnailRequest> it = this.pendingRequests.iterator();
        while (it.hasNext()) {
            if (it.next().holder == holder) {
                it.remove();
            }
        }
    }

    @NonNull
    private ThumbnailObserver<ThumbnailDrawable> createThumbnailCallback(final ThumbnailViewHolder holder, final int position) {
        return new ThumbnailObserver<ThumbnailDrawable>() {
            @Override // com.pspdfkit.internal.utilities.rx.ThumbnailObserver
            public void onSuccess(@NonNull ThumbnailDrawable thumbnailDrawable) {
                // The holder may have been rebound to another page in the meantime.
                if (((Integer) holder.getItemView().getTag()).intValue() == position) {
                    holder.getItemView().setThumbnailDrawable(thumbnailDrawable);
                }
                DocumentEditorThumbnailAdapter.processNext(DocumentEditorThumbnailAdapter.this);
            }
        };
    }

    @NonNull
    private FunctionMapper<Bitmap, ThumbnailDrawable> createBitmapMapper(Drawable drawable, long startTime) {
        return bitmap -> createThumbnailDrawable(startTime, drawable, bitmap);
    }

    private ThumbnailDrawable createThumbnailDrawable(long startTime, Drawable drawable, Bitmap bitmap) throws Throwable {
        // The final argument is true when more than 50 ms passed between loadThumbnail and the
        // arrival of the bitmap.
        return new ThumbnailDrawable(this.context.getResources(), bitmap, drawable, SystemClock.uptimeMillis() - startTime > 50);
    }

    private SingleSource renderThumbnail(ThumbnailViewHolder holder, int width, int height, int position) throws Throwable {
        PdfEnvironment pdfEnvironment = PdfEnvironment.INSTANCE;
        // The holder's previous bitmap is returned to the shared pool before a bitmap of the new
        // size is taken, so each holder owns at most one pooled bitmap.
        pdfEnvironment.getBitmapPool().release(holder.bitmap);
        holder.bitmap = pdfEnvironment.getBitmapPool().acquire(width, height);
        boolean isEditing = this.documentEditor != null;
        // In editing mode the options carry the editor, no page drawables and null for the last
        // argument. Otherwise they carry the collected drawables and 0. The integer argument is 10
        // when editing and 5 otherwise.
        RenderOptions renderOptions = RenderOptionsFactory.create(this.documentModel.getNativeDocument(), position, holder.bitmap, null, this.renderConfiguration, isEditing ? 10 : 5, this.documentEditor, this.renderAnnotations, this.excludedAnnotationTypes, isEditing ? Collections.emptyList() : PdfDrawableHelperKt.collectDrawablesForPage(this.documentModel, this.drawableProviders, this.context, position), isEditing ? null : 0);
        // Editor pages are rendered from the editor's state, and other pages from the document.
        return isEditing ? PageRenderer.renderEditorPage(renderOptions) : PageRenderer.renderPage(renderOptions);
    }

    public boolean getRenderAnnotations() {
        return this.renderAnnotations;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int position) {
        // The item id is the adapter position, so ids follow positions rather than page content.
        return position;
    }

    public void setRenderAnnotations(boolean renderAnnotations) {
        // Like setShowPageLabels, this only affects renders that start after the call.
        this.renderAnnotations = renderAnnotations;
    }

    public void setDrawableProviders(List<PdfDrawableProvider> list) {
        // The given list's contents are copied into the adapter's own list, and every item is
        // rebound so thumbnails pick up the new drawables.
        this.drawableProviders.clear();
        this.drawableProviders.addAll(list);
        notifyDataSetChanged();
    }

    public DocumentEditorThumbnailAdapter(@NonNull Context context, @NonNull InternalPdfDocument internalPdfDocument, @NonNull ThumbnailLabelStyle thumbnailLabelStyle, @Nullable ThumbnailGridRecyclerView.SelectionListener selectionListener, @NonNull ThumbnailListener thumbnailListener, @NonNull PdfConfiguration pdfConfiguration, int thumbnailWidth, boolean showPageLabels, boolean renderAnnotations) {
        this.context = context;
        this.documentModel = internalPdfDocument;
        this.labelStyle = thumbnailLabelStyle;
        this.renderConfiguration = RenderConfigurationUtils.createPageRenderConfiguration(pdfConfiguration, internalPdfDocument);
        this.showPageLabels = showPageLabels;
        this.selectionListener = selectionListener;
        this.thumbnailListener = thumbnailListener;
        this.thumbnailWidth = thumbnailWidth;
        // A copy of the configuration's excluded types is taken at construction, so later changes
        // to the configuration are not seen here.
        this.excludedAnnotationTypes = new ArrayList<>(pdfConfiguration.getExcludedAnnotationTypes());
        this.renderAnnotations = renderAnnotations;
        // RequestComparator decides which queued request poll returns first.
        PriorityQueue<ThumbnailRequest> priorityQueue = new PriorityQueue<>(15, new RequestComparator(0));
        this.pendingRequests = priorityQueue;
        // -1 means no page is highlighted until setHighlightedPage is called.
        this.highlightedPosition = -1;
        this.drawableProviders = new ArrayList<>();
        this.handler = new Handler();
    }
}
