package app.di.injectors;

/**
 * Fragment entry point; its name is a literal, so javac won't verify it.
 */
@ma.a_2(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.fragments.create.Formats_GeneratedInjector")
public class FormatsFragmentInjector {}
