package app.di.injectors;

/**
 * KeyModule in ActivityRetainedComponent, paired with a ViewModelComponent BindsModule.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityRetainedComponent", modules = "com.dorderio.app.viewmodel.businesscard.CardLoginViewModel_HiltModules.KeyModule")
public class CardLoginViewModelKeyModule {}
