package app.di.injectors;

/**
 * KeyModule in ActivityRetainedComponent, paired with the BindsModule in ViewModelComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityRetainedComponent", modules = "com.dorderio.app.fragments.create.MediaPickerViewModel_HiltModules.KeyModule")
public class MediaPickerViewModelKeyModule {}
