/*
 * Installs the CreditPacksViewModel binds module into the Hilt ViewModelComponent for aggregation.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.ViewModelComponent", modules = "com.dorderio.app.viewmodel.credits.CreditPacksViewModel_HiltModules.BindsModule")
public class CreditPacksViewModelBindsModule {}
