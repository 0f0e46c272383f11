package app.di.injectors;

/**
 * KeyModule in ActivityRetainedComponent; the matching BindsModule is in ViewModelComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityRetainedComponent", modules = "com.dorderio.app.viewmodel.businesscard.DigitalCardViewModel_HiltModules.KeyModule")
public class DigitalCardViewModelKeyModule {}
