/*
 * Builds the back-end stack as app-wide singletons, each from the one before: an Api on the
 * application context, an ApiClient around it, then the expenses repository on that client.
 */
package com.dorderio.app.di

import android.content.Context
import com.dorderio.app.network.Api
import com.dorderio.app.network.ApiClient
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ExpensesRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import dispatchers.AppDispatchers
import javax.inject.Named
import javax.inject.Singleton

/** The back-end's client and the repositories that call through it. */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    @Provides
    @Singleton
    fun provideApi(@ApplicationContext context: Context): Api = ApiImpl(context)

    @Provides
    @Singleton
    fun provideApiClient(api: Api): ApiClient = ApiClient(api)

    /**
     * The dispatchers' name must match the one on AppModule's provider, else Hilt has no binding
     * to inject.
     */
    @Provides
    @Singleton
    fun provideExpensesRepository(api: ApiClient, @Named("Dispatchers") dispatchers: AppDispatchers): ExpensesRepository =
        ExpensesRepository(api, dispatchers)
}
