/*
 * Installs the app's UseCaseModule into the Hilt FragmentComponent for aggregation.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.FragmentComponent", modules = "com.dorderio.app.di.UseCaseModule")
public class UseCaseModule {}
