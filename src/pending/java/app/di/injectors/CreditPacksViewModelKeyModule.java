package app.di.injectors;

/**
 * KeyModule goes in ActivityRetainedComponent; its BindsModule pair uses ViewModelComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityRetainedComponent", modules = "com.dorderio.app.viewmodel.credits.CreditPacksViewModel_HiltModules.KeyModule")
public class CreditPacksViewModelKeyModule {}
