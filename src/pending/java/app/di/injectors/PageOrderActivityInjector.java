package app.di.injectors;

/**
 * ActivityComponent entry point; keep the string aligned with the class.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.app.activity.main.PageOrderActivity_GeneratedInjector")
public class PageOrderActivityInjector {}
