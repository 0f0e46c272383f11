package app.di.injectors;

/**
 * The entry point lives in a core package, not app, under ActivityComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.core.activity.ToolbarActivity_GeneratedInjector")
public class ToolbarActivityInjector {}
