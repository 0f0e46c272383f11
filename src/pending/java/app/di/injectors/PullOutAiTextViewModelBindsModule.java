package app.di.injectors;

/**
 * BindsModule in ViewModelComponent; its KeyModule twin uses ActivityRetainedComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.ViewModelComponent", modules = "com.dorderio.app.fragments.editor.PullOutAiTextViewModel_HiltModules.BindsModule")
public class PullOutAiTextViewModelBindsModule {}
