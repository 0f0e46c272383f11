package app.di.injectors;

/**
 * FragmentComponent entry point; the class name is unchecked text.
 */
@ma.a_2(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.fragments.create.FormatOrder_GeneratedInjector")
public class FormatOrderFragmentInjector {}
