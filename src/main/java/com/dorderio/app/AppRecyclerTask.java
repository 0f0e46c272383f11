/*
 * Defers a call to RecyclerCache.showBottomNavigationIfNeeded as a no-argument Kotlin function
 * that returns Unit, using the cache and recycler captured at construction.
 */
package com.dorderio.app;

import com.dorderio.core.base.recycler.Recycler;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class AppRecyclerTask implements Function0 {
    public final com.dorderio.app.Dorderio.RecyclerCache cache;
    public final Recycler recycler;

    public AppRecyclerTask(com.dorderio.app.Dorderio.RecyclerCache recyclerCache, Recycler recycler) {
        this.cache = recyclerCache;
        this.recycler = recycler;
    }

    @Override
    public final Object invoke() {
        // Both fields are final, so every invoke repeats this call with the same cache and
        // recycler pair.
        this.cache.showBottomNavigationIfNeeded(this.recycler);
        return Unit.INSTANCE;
    }
}
