/*
 * Installs the DigitalCardViewModel binds module into the Hilt ViewModelComponent for aggregation.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.ViewModelComponent", modules = "com.dorderio.app.viewmodel.businesscard.DigitalCardViewModel_HiltModules.BindsModule")
public class DigitalCardViewModelBindsModule {}
