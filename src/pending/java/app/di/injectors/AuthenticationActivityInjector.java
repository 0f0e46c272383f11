package app.di.injectors;

/**
 * ActivityComponent entry point given as a string; a class rename won't update it.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.app.AuthenticationActivity_GeneratedInjector")
public class AuthenticationActivityInjector {}
