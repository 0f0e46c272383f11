package app.di.injectors;

/**
 * BindsModule in ViewModelComponent; the KeyModule counterpart is in ActivityRetainedComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.ViewModelComponent", modules = "com.dorderio.app.fragments.create.MediaPickerViewModel_HiltModules.BindsModule")
public class MediaPickerViewModelBindsModule {}
