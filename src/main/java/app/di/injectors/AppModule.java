/*
 * Installs the app's AppModule into the Hilt SingletonComponent for aggregation.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.components.SingletonComponent", modules = "com.dorderio.app.di.AppModule")
public class AppModule {}
