/*
 * Holds the bookmark list screen's state in a StateFlow, and each setter replaces it with a copied
 * BookmarkListState. A BookmarkListAdapter created by attachDocument takes calls that bypass the
 * state. Drawable providers live in a registry, and each add or remove re-subscribes to its
 * drawables and passes them to the current adapter. attachDocument should run before setBookmarks
 * and the provider calls, because those read the adapter as it is at call time.
 */
package com.pspdfkit.internal.bookmarks

import android.content.Context
import androidx.lifecycle.ViewModel
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewStyle
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.threading.dispose
import com.pspdfkit.internal.views.adapters.bookmarks.BookmarkListAdapter
import com.pspdfkit.internal.views.drawables.PdfDrawableRegistry
import com.pspdfkit.ui.drawable.PdfDrawableProvider
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import schedulers.ThreadSchedulers

internal class BookmarkListViewModel : ViewModel() {

    private val drawableProviders = PdfDrawableRegistry<PdfDrawableProvider>()
    /**
     * update applies each copy atomically, so setters running at the same time do not lose each
     * other's fields. StateFlow emits only when the new state differs by equals.
     */
    private val state = MutableStateFlow(BookmarkListState())

    private var providerSubscription: Disposable? = null
    private var adapter: BookmarkListAdapter? = null

    val stateFlow: StateFlow<BookmarkListState> = state.asStateFlow()

    fun setThemeConfiguration(themeConfiguration: OutlineViewStyle) {
        state.update {
            it.copy(themeConfiguration = themeConfiguration)
        }
    }

    fun setCurrentPage(pageIndex: Int) {
        state.update {
            it.copy(currentPage = pageIndex)
        }
    }

    fun setBookmarkEditingEnabled(bookmarkEditingEnabled: Boolean) {
        state.update {
            it.copy(bookmarkEditingEnabled = bookmarkEditingEnabled)
        }
    }

    fun setBookmarkRenamingEnabled(bookmarkRenamingEnabled: Boolean) {
        state.update {
            it.copy(bookmarkRenamingEnabled = bookmarkRenamingEnabled)
        }
    }

    fun setRedactionAnnotationPreviewEnabled(redactionAnnotationPreviewEnabled: Boolean) {
        // This goes straight to the adapter and not into the state, so it does nothing while no
        // document is attached.
        adapter?.setDirty(redactionAnnotationPreviewEnabled)
    }

    fun setShowPageLabels(showPageLabels: Boolean) {
        state.update {
            it.copy(showPageLabels = showPageLabels)
        }
    }

    fun setParentVisible(visible: Boolean) {
        state.update {
            it.copy(isParentVisible = visible)
        }
    }

    fun setBookmarkAddingEnabled(bookmarkAddingEnabled: Boolean) {
        state.update {
            it.copy(bookmarkAddingEnabled = bookmarkAddingEnabled)
        }
    }

    fun setBookmarks(bookmarks: List<Bookmark>) {
        state.update {
            it.copy(
                bookmarks = bookmarks,
                bookmarkMetadataResolver = adapter,
            )
        }
    }

    fun removeDrawableProvider(drawableProvider: PdfDrawableProvider) {
        this.drawableProviders.removeProvider(drawableProvider)
        observeDrawableProviders()
    }

    private fun observeDrawableProviders() {
        // The previous subscription is disposed first, so only one subscription feeds the adapter
        // after each add or remove.
        providerSubscription = dispose(providerSubscription)
        providerSubscription = this.drawableProviders.getDrawables()
            .q4(ThreadSchedulers.mainThread())
            .y6(1)
            .c6 { pdfDrawableProviders -> adapter?.setDrawableProviders(pdfDrawableProviders) }
    }

    fun addDrawableProvider(drawableProvider: PdfDrawableProvider) {
        this.drawableProviders.addProvider(drawableProvider)
        observeDrawableProviders()
    }

    fun setAddButtonEnabled(addButtonEnabled: Boolean) {
        state.update { it.copy(addButtonEnabled = addButtonEnabled) }
    }

    fun addDirtyPage(pageIndex: Int) {
        state.update {
            // The page is added to a copy of the current state's set.
            val dirtyPages = it.dirtyPages.toMutableSet().apply { add(pageIndex) }
            it.copy(dirtyPages = dirtyPages)
        }
    }

    fun setAddedBookmark(bookmark: Bookmark) {
        state.update {
            it.copy(addedBookmark = bookmark)
        }
    }

    fun attachDocument(
        context: Context,
        document: InternalPdfDocument?,
        configuration: PdfConfiguration?,
    ) {
        // An adapter is built only when both a document and a configuration are given, and it gets
        // the registry's drawables at once. Otherwise the old adapter is dropped.
        if (document != null && configuration != null) {
            adapter = BookmarkListAdapter(document, context, configuration)
            observeDrawableProviders()
        } else {
            adapter = null
        }
    }
}
