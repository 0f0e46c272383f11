package app.di.injectors;

/**
 * ActivityComponent entry point; keep this string in step with any rename.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.app.activity.ResizeActivity_GeneratedInjector")
public class ResizeActivityInjector {}
