package app.di.injectors;

/**
 * FragmentComponent entry point; its name is plain text, not a class reference.
 */
@ma.a_2(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.fragments.editor.PageOrder_GeneratedInjector")
public class PageOrderFragmentInjector {}
