package com.dorderio.app.initializer;

import androidx.startup.Initializer;

import java.util.List;

import kotlin.collections.EmptyList;

/** Base for initializers that don't depend on any other initializer. */
public abstract class IndependentInitializer<D> implements Initializer<D> {
    /**
     * Final, so subclasses can never add dependencies for App Startup to initialize first.
     */
    @Override
    public final List<Class<? extends Initializer<?>>> dependencies() {
        return EmptyList.INSTANCE;
    }
}
