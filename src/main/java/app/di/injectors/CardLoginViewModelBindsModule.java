/*
 * Installs the CardLoginViewModel binds module into the Hilt ViewModelComponent for aggregation.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.ViewModelComponent", modules = "com.dorderio.app.viewmodel.businesscard.CardLoginViewModel_HiltModules.BindsModule")
public class CardLoginViewModelBindsModule {}
