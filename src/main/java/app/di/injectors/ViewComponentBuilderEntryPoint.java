/*
 * Registers Hilt's ViewComponentBuilderEntryPoint on the ActivityComponent, from which view
 * components are built for views.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "dagger.hilt.android.internal.managers.ViewComponentManager.ViewComponentBuilderEntryPoint")
public class ViewComponentBuilderEntryPoint {}
