package app.di.injectors;

/**
 * FragmentComponent entry point; the injector name is a plain string.
 */
@ma.a_2(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.fragments.editor.PullOutAiText_GeneratedInjector")
public class PullOutAiTextFragmentInjector {}
