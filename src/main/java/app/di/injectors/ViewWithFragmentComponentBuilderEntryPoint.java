/*
 * Registers Hilt's ViewWithFragmentComponentBuilderEntryPoint on the FragmentComponent, used when
 * building components for views hosted in fragments.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "dagger.hilt.android.internal.managers.ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint")
public class ViewWithFragmentComponentBuilderEntryPoint {}
