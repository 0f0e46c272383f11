package app.di.injectors;

/**
 * BindsModule goes in ViewModelComponent; its KeyModule pair uses ActivityRetainedComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.ViewModelComponent", modules = "com.dorderio.app.viewmodel.qrcode.QrViewModel_HiltModules.BindsModule")
public class QrViewModelBindsModule {}
