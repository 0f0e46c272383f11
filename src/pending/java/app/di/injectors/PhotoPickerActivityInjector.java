package app.di.injectors;

/**
 * Activity injector named as a string; renaming it won't update this.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.app.activity.PhotoPickerActivity_GeneratedInjector")
public class PhotoPickerActivityInjector {}
