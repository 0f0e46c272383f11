package app.di.injectors;

/**
 * KeyModule in ActivityRetainedComponent, matched by a BindsModule in ViewModelComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityRetainedComponent", modules = "com.dorderio.app.fragments.editor.PullOutAiTextViewModel_HiltModules.KeyModule")
public class PullOutAiTextViewModelKeyModule {}
