package app.di.injectors;

/**
 * FragmentComponent entry point; the injector name is an unchecked string.
 */
@ma.a_2(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.fragments.Placeholders_GeneratedInjector")
public class PlaceholdersFragmentInjector {}
