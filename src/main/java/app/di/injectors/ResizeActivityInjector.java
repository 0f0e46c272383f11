/*
 * Registers the ResizeActivity generated injector as a Hilt ActivityComponent entry point.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.app.activity.ResizeActivity_GeneratedInjector")
public class ResizeActivityInjector {}
