package app.di.injectors;

/**
 * KeyModule sits in ActivityRetainedComponent, while the matching BindsModule uses
 * ViewModelComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityRetainedComponent", modules = "com.dorderio.app.viewmodel.qrcode.QrViewModel_HiltModules.KeyModule")
public class QrViewModelKeyModule {}
