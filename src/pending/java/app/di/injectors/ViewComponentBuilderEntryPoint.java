package app.di.injectors;

/**
 * Hilt view builder entry point, listed under ActivityComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "dagger.hilt.android.internal.managers.ViewComponentManager.ViewComponentBuilderEntryPoint")
public class ViewComponentBuilderEntryPoint {}
