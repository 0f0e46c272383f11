package app.di.injectors;

/**
 * Activity injector named as a literal; javac won't catch a mismatch.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.app.activity.main.DesignEditorActivity_GeneratedInjector")
public class DesignEditorActivityInjector {}
