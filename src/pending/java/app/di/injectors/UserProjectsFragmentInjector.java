package app.di.injectors;

/**
 * Fragment injector named as a plain string; javac won't catch a rename.
 */
@ma.a_2(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.fragments.UserProjects_GeneratedInjector")
public class UserProjectsFragmentInjector {}
