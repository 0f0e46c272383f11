package app.di.injectors;

/**
 * ActivityComponent entry point; renaming the class leaves this literal stale.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.app.activity.main.MainActivity_GeneratedInjector")
public class MainActivityInjector {}
