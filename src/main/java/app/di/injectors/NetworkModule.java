/*
 * Installs the app's NetworkModule into the Hilt SingletonComponent for aggregation.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.components.SingletonComponent", modules = "com.dorderio.app.di.NetworkModule")
public class NetworkModule {}
