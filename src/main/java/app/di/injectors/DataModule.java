/*
 * Installs the app's DataModule into the Hilt SingletonComponent for aggregation.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.components.SingletonComponent", modules = "com.dorderio.app.di.DataModule")
public class DataModule {}
