/*
 * Registers the ImageViewer generated injector as an entry point of the Hilt FragmentComponent.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.fragments.create.ImageViewer_GeneratedInjector")
public class ImageViewerFragmentInjector {}
