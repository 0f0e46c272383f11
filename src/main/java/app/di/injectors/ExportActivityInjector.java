/*
 * Registers the ExportActivity generated injector as an entry point of the Hilt ActivityComponent.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.app.activity.main.ExportActivity_GeneratedInjector")
public class ExportActivityInjector {}
