package app.di.injectors;

/**
 * ActivityComponent entry point; the target class is not compile-checked.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.app.activity.main.FormatSelectionActivity_GeneratedInjector")
public class FormatSelectionActivityInjector {}
