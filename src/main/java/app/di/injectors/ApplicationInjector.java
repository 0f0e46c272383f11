/*
 * Registers the application's generated injector as a Hilt SingletonComponent entry point.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.components.SingletonComponent", entryPoints = "com.dorderio.app.Dorderio_GeneratedInjector")
public class ApplicationInjector {}
