package app.di.injectors;

/**
 * Hilt view-with-fragment builder entry point, placed under FragmentComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "dagger.hilt.android.internal.managers.ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint")
public class ViewWithFragmentComponentBuilderEntryPoint {}
