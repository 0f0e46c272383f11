package app.di.injectors;

/**
 * Hilt fragment builder entry point, listed under ActivityComponent, not FragmentComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint")
public class FragmentComponentBuilderEntryPoint {}
