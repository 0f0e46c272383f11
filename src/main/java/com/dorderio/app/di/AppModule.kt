package com.dorderio.app.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dispatchers.AppDispatchers
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The app-wide bindings: the scope of work that outlives any screen. */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /** Work that goes on while the app runs; one failed job leaves the others running. */
    @Provides
    @Singleton
    @Named("ApplicationScope")
    fun provideApplicationScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The dispatchers the app runs its work on. */
    @Provides
    @Singleton
    @Named("Dispatchers")
    fun provideDispatchers(): AppDispatchers = AppDispatchers()
}
