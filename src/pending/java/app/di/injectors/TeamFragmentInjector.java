package app.di.injectors;

/**
 * Fragment entry point named by string, so renames are not compile-checked.
 */
@ma.a_2(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.fragments.Team_GeneratedInjector")
public class TeamFragmentInjector {}
