/*
 * Registers the UserProjects generated injector as a Hilt FragmentComponent entry point.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.fragments.UserProjects_GeneratedInjector")
public class UserProjectsFragmentInjector {}
