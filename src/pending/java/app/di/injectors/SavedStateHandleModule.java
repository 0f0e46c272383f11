package app.di.injectors;

/**
 * Hilt SavedStateHandle module in ActivityRetainedComponent, named by string.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityRetainedComponent", modules = "dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule")
public class SavedStateHandleModule {}
