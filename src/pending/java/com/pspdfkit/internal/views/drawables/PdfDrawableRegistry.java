package com.pspdfkit.internal.views.drawables;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.rx.Signal;
import com.pspdfkit.ui.PageObjectProvider;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import id.FunctionMapper;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps a set of page object providers and publishes the current set, or the subset for one page,
 * to Rx subscribers whenever a provider is added or removed.
 */
public class PdfDrawableRegistry<T extends PageObjectProvider> {

    /**
     * Hold all the registered [PdfDrawableProvider].
     */
    @NonNull private final ListenerCollection<T> providers = new ListenerCollection<>(listeners -> notifyChanged(listeners));

    /**
     * Signal that provides BehaviorSubject semantics to the rx observers.
     */
    @NonNull private final BehaviorProcessor<Signal> changes = BehaviorProcessor.createDefault(Signal.create());

    /**
     * Scheduler that will used when emitting state changes.
     */
    @NonNull private final Scheduler scheduler;

    /**
     * Constructs a new drawable registry instance that will use a default scheduler when emitting
     * changes.
     */
    public PdfDrawableRegistry() {
        this(Schedulers.a());
    }

    /**
     * @param scheduler Scheduler that will be used when emitting state changes.
     */
    public PdfDrawableRegistry(@NonNull final Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * The signal carries no data. It only prompts each subscriber to map the current providers
     * again, so the collection argument is not used.
     */
    private void notifyChanged(final ListenerCollection collection) {
        changes.onNext(Signal.create());
    }

    /**
     * Removes a [PdfDrawableProvider] from the backing data store and notifies all
     * the subscribers.
     *
     * @param provider The [PdfDrawableProvider] to be removed.
     */
    public void removeProvider(@NonNull final T provider) {
        Preconditions.checkArgumentNotNull(provider, "provider");
        providers.remove(provider);
    }

    /**
     * Adds a [PdfDrawableProvider] and notifies all subscribers.
     *
     * @param provider The [PdfDrawableProvider] to add to the registry.
     */
    public void addProvider(@NonNull final T provider) {
        Preconditions.checkArgumentNotNull(provider, "provider");
        providers.add(provider);
    }

    /**
     * Subscribes to drawables changes of a specific page.
     *
     * @param pageIndex The page that the user wants to listen for changes.
     * @return [Flowable] that can be subscribed to the respective scheduler to get notified
     * when the drawables of a page change.
     */
    public Flowable<List<T>> getDrawablesForPage(@IntRange(from = 0) final int pageIndex) {
        // Each signal is mapped to a freshly filtered list, so subscribers always see the
        // providers as they are at that moment.
        return changes.s8().O3(createPageFilter(pageIndex)).h6(scheduler);
    }

    @NonNull
    private FunctionMapper<Signal, List<T>> createAllProvidersMapper() {
        return signal -> loadAllProviders(signal);
    }

    /**
     * Gets a [Flowable] that will receive all [PdfDrawableProvider] changes.
     *
     * @return A [Flowable] emitting a list of [PdfDrawableProvider] objects.
     */
    public Flowable<List<T>> getDrawables() {
        return changes.s8().O3(createAllProvidersMapper()).h6(scheduler);
    }

    /**
     * Copies the providers into a new list, so an emitted list does not change when providers are
     * added or removed later.
     */
    private List loadAllProviders(Signal signal) throws Throwable {
        return new ArrayList<T>(providers.getAll());
    }

    @NonNull
    private FunctionMapper<Signal, List<T>> createPageFilter(@IntRange(from = 0) final int pageIndex) {
        return signal -> filterProvidersForPage(pageIndex, signal);
    }

    /**
     * Keeps providers in iteration order. The result is empty when no provider matches.
     */
    private List filterProvidersForPage(int pageIndex, Signal signal) throws Throwable {
        ArrayList arrayList = new ArrayList();
        for (T pageObjectProvider : providers) {
            Set<Integer> filteredPages = pageObjectProvider.getFilteredPages();
            // The sentinel is compared by reference. A provider returning any other set, including
            // an empty one, is kept only for the pages in that set.
            if (filteredPages == PdfDrawableProvider.NO_FILTERED_PAGES || filteredPages.contains(pageIndex)) {
                arrayList.add(pageObjectProvider);
            }
        }
        return arrayList;
    }
}
