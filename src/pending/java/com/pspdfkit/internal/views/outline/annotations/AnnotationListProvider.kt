/*
 * Builds and maintains a list of annotation entries for the open document and keeps a listener
 * informed of it. reloadAnnotations loads each page's annotations on the io scheduler, turns each
 * one into a form item or an annotation item, and appends non-empty page batches to the shared
 * items list. Every change is reported with a flag for whether loading is still running. Removal,
 * reordering and cancellation change the same items list and report it again, and a non-null
 * loadDisposable is what marks a load as running. document and configuration must be set first,
 * since several operations return early while they are null.
 */
package com.pspdfkit.internal.views.outline.annotations

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.undo.annotations.AnnotationEditRecorder
import com.pspdfkit.internal.utilities.AnnotationUtils
import com.pspdfkit.internal.utilities.threading.dispose
import com.pspdfkit.internal.views.outline.annotations.AnnotationListEntry.AnnotationItem
import com.pspdfkit.internal.views.outline.annotations.AnnotationListEntry.FormItem
import com.pspdfkit.utils.PdfLog
import fd.c_2
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Collections
import java.util.EnumSet
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The listedAnnotationTypes argument only seeds the mutable property of the same name.
 * loadPageAnnotations reads that property when each page is filtered, so a change during a load
 * affects pages filtered after it.
 */
public class AnnotationListProvider(listedAnnotationTypes: EnumSet<AnnotationType>, private val listener: AnnotationsListener, private val onEditRecordedListener: AnnotationEditRecorder?) {

    companion object {
        private const val TAG = "PSPDF.AnnotListProvider"
    }

    public interface AnnotationsListener {
        /**
         * New annotation list is available.
         * @param annotations The current annotations list.
         * @param isLoadingAnnotations `true` when the list is still loading annotations, or `false` when it's done.
         */
        public fun onAnnotationsChanged(annotations: List<AnnotationListEntry>, isLoadingAnnotations: Boolean)
    }

    /** The types of annotations to display in the list. */
    public var listedAnnotationTypes: EnumSet<AnnotationType> = listedAnnotationTypes

    /** The list to display annotations. */
    private val items = ArrayList<AnnotationListEntry>()

    /** True, if annotations can be manipulated by the user. */
    public var editable: Boolean = true

    /** The opened document. */
    public var document: InternalPdfDocument? = null

    /** The current configuration of the opened document. */
    public var configuration: PdfConfiguration? = null

    /** The disposable for asynchronous annotation loading. */
    private var loadDisposable: Disposable? = null

    /**
     * Reloads all annotations for the opened document.
     */
    public fun reloadAnnotations() {
        // Without a document nothing happens. Otherwise any running load is disposed before the
        // list is cleared, so an old subscription cannot append to the fresh list, and the
        // listener first receives an empty list flagged as loading.
        val document = document ?: return
        loadDisposable = loadDisposable.dispose()
        items.clear()
        listener.onAnnotationsChanged(emptyList(), true)

        // Reload the annotations asynchronously, page by page.
        if (document.pageCount > 2000) {
            // The warning is only logged; the range below enforces the cap. For example, 2500
            // pages give range(0, 2000), which loads pages 0 to 1999.
            PdfLog.w(
                TAG,
                "Only loading annotations from first 2000 pages into annotation list.",
            )
        }
        // flatMapSingle merges per-page results as they finish, so batches can arrive out of page
        // order. doFinally sits upstream of the filter and runs on completion, error or disposal,
        // which is how finishLoading clears loadDisposable.
        loadDisposable =
            Observable.range(0, min(document.pageCount, 2000))
                .flatMapSingle({ pageIndex -> loadPageAnnotations(document, pageIndex) }, false)
                .subscribeOn(Schedulers.io())
                .observeOn(c_2.g())
                .doFinally { finishLoading() }
                .filter(NonEmptyFilter)
                .subscribe { annotations ->
                    items.addAll(annotations)
                    // The listener receives the mutable items list itself, still flagged as
                    // loading.
                    listener.onAnnotationsChanged(items, true)
                }
    }

    /**
     * Cancels loading the annotation list.
     */
    public fun cancelLoad() {
        // Reports whatever was loaded so far as final.
        loadDisposable = loadDisposable.dispose()
        listener.onAnnotationsChanged(items, false)
    }

    /**
     * Removes all deletable annotations from the list and the document.
     */
    public fun removeAllItems() {
        // Without a configuration nothing is removed. Only deletable entries are taken. Form
        // resets and document removals run later in a Main coroutine, while the list update and
        // notification below happen immediately.
        val configuration = configuration ?: return
        val listItems = items.filter { it.canBeDeleted(configuration) }
        val formItems = listItems.filterIsInstance<FormItem>()
        val annotationItems = listItems.filterIsInstance<AnnotationItem>()
        CoroutineScope(Dispatchers.Main).launch {
            formItems.forEach { formItem ->
                resetFormField(formItem)
            }

            document?.annotationProvider?.apply {
                // The annotation removals are grouped inside withRecordedEdit together with the
                // edit recorder passed to the constructor.
                withRecordedEdit(onEditRecordedListener) {
                    annotationItems.forEach { item ->
                        removeAnnotationFromPage(item.annotation)
                    }
                }
            }
        }

        items.removeAll(listItems)
        // loadDisposable != null tells the listener whether a load is still in progress.
        listener.onAnnotationsChanged(items, loadDisposable != null)
    }

    /**
     * Moves [annotation] to position [destinationAnnotation] + [moveDirection].
     * The provided [AnnotationListEntry]s have to be of type [AnnotationItem] or [FormItem],
     * and [annotation] has to be reorderable.
     */
    public fun reorderItem(annotation: AnnotationListEntry, destinationAnnotation: AnnotationListEntry, moveDirection: Int) {
        // With no configuration the call does nothing. An entry that cannot be reordered fails the
        // check with IllegalStateException, and so does any entry that is neither an annotation
        // nor a form item.
        configuration?.let {
            check(annotation.canBeReordered(it)) { "Annotations can't be reordered." }
            if (annotation is AnnotationItem || annotation is FormItem) {
                moveItem(annotation, destinationAnnotation, moveDirection)
            } else {
                throw IllegalStateException("Only list items that are annotations can be swapped.")
            }
        }
    }

    /**
     * Removes [item] from the list and the document.
     */
    public fun removeItem(item: AnnotationListEntry) {
        deleteItem(item)
        listener.onAnnotationsChanged(items, loadDisposable != null)
    }

    private fun finishLoading() {
        listener.onAnnotationsChanged(items, false)
        loadDisposable = null
    }

    /**
     * Produces one page's entries as a Single list, which may be empty. Annotations are reversed,
     * kept only if their type is listed and AnnotationUtils accepts them, then wrapped; 16 is the
     * initial list capacity.
     */
    private fun loadPageAnnotations(document: PdfDocument, pageIndex: Int): Single<List<AnnotationListEntry>> {
        return document.annotationProvider
            .getAnnotationsAsync(pageIndex)
            .flatMapObservable(ReverseAnnotationsMapper)
            .filter { annotation ->
                // Only list annotations we explicitly support.
                listedAnnotationTypes.contains(annotation.type) && AnnotationUtils.isListable(annotation)
            }
            .map { annotation ->
                val formElement = if (annotation is WidgetAnnotation) annotation.formElement else null
                // A widget annotation whose form element is null becomes a plain AnnotationItem.
                if (formElement != null) {
                    // Widget annotations with a form element are listed as form items.
                    FormItem(annotation, formElement, editable)
                } else {
                    AnnotationItem(annotation, editable)
                }
            }
            .toList(16)
    }

    /**
     * The document z-order and the list are updated independently. For example, with items
     * [A,B,C,D], moving A (index 0) to C (index 2) swaps forward to [B,C,A,D]. Moving D (index 3)
     * to B (index 1) swaps backward to [A,D,B,C].
     */
    private fun moveItem(annotationItem: AnnotationListEntry, destinationAnnotationItem: AnnotationListEntry, moveDirection: Int) {
        val document = document ?: return
        val sourceHierarchyIndex = items.indexOf(annotationItem)
        val destinationHierarchyIndex = items.indexOf(destinationAnnotationItem)

        // `moveDirection` is the offset along the z-order relative to the destination item.
        val sourceAnnotation = annotationItem.annotation
        // The z-index reference is the entry offset from the destination. A destination at index 2
        // with moveDirection 1 reads the entry at index 3.
        val destAnnotation = items[destinationHierarchyIndex + moveDirection].annotation

        if (sourceAnnotation != null && destAnnotation != null) {
            // The move is fire-and-forget; the list below is reordered without waiting for it.
            document.annotationProvider.getZIndexAsync(destAnnotation)
                .flatMapCompletable(ZIndexMoveMapper(document, sourceAnnotation, moveDirection))
                .subscribe()
        }

        // The list items are swapped directly to reflect the new z-order.
        if (sourceHierarchyIndex < destinationHierarchyIndex) {
            for (i in sourceHierarchyIndex until destinationHierarchyIndex) {
                Collections.swap(items, i, i + 1)
            }
        } else {
            for (i in sourceHierarchyIndex downTo destinationHierarchyIndex + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        // Always reported as not loading, even if a load is running.
        listener.onAnnotationsChanged(items, false)
    }

    /**
     * Returns silently when there is no configuration or the entry cannot be deleted. Entries of
     * other kinds are left in the list.
     */
    private fun deleteItem(annotationItem: AnnotationListEntry) {
        val configuration = configuration ?: return
        if (!annotationItem.canBeDeleted(configuration)) return

        when (annotationItem) {
            is AnnotationItem -> deleteAnnotationItem(annotationItem)
            is FormItem -> resetFormField(annotationItem)
            else -> return
        }

        items.remove(annotationItem)
    }

    private fun deleteAnnotationItem(annotationItem: AnnotationItem) {
        // Unlike removeAllItems, this removal runs synchronously on the calling thread.
        document?.annotationProvider?.removeAnnotationFromPage(annotationItem.annotation)
    }

    private fun resetFormField(formItem: FormItem) {
        // Form items are not removed from the document; their field is reset instead.
        formItem.formElement.formField.reset()
    }

    /**
     * Drops empty page batches so the listener is not called for pages with nothing to list.
     */
    private object NonEmptyFilter : Predicate<List<AnnotationListEntry>> {
        override fun test(t: List<AnnotationListEntry>): Boolean {
            return t.isNotEmpty()
        }
    }

    /**
     * Collections.reverse reorders the list that was passed in, in place, before it is emitted.
     */
    private object ReverseAnnotationsMapper : Function<List<Annotation>, Observable<Annotation>> {
        override fun apply(annotations: List<Annotation>): Observable<Annotation> {
            // Reverse the page's annotations.
            Collections.reverse(annotations)
            // Emit every annotation separately.
            return Observable.fromIterable(annotations)
        }
    }

    /**
     * The target z-index is the destination's z-index plus moveDirection. For example, a
     * destination at 5 with moveDirection -1 moves the annotation to 4.
     */
    private class ZIndexMoveMapper(val document: InternalPdfDocument, val annotation: Annotation, val moveDirection: Int) : Function<Int, Completable> {
        override fun apply(zIndex: Int): Completable {
            return document.annotationProvider.moveAnnotationAsync(annotation, zIndex + moveDirection)
        }
    }
}
