package app.di.injectors;

/**
 * FragmentComponent entry point; the name is text, not a class literal.
 */
@ma.a_2(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.fragments.tour.QrFields_GeneratedInjector")
public class QrFieldsFragmentInjector {}
