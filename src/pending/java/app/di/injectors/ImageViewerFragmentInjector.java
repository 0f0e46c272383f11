package app.di.injectors;

/**
 * Fragment injector listed by string name under FragmentComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.fragments.create.ImageViewer_GeneratedInjector")
public class ImageViewerFragmentInjector {}
