package app.di.injectors;

/**
 * Fragment injector under FragmentComponent, named by plain string.
 */
@ma.a_2(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.fragments.tour.DigitalCard_GeneratedInjector")
public class DigitalCardFragmentInjector {}
