/*
 * Registers the core ToolbarActivity generated injector as a Hilt ActivityComponent entry point.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.core.activity.ToolbarActivity_GeneratedInjector")
public class ToolbarActivityInjector {}
