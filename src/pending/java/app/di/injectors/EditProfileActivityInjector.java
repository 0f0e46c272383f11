package app.di.injectors;

/**
 * ActivityComponent entry point; the class is referenced only by string.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.app.activity.main.EditProfileActivity_GeneratedInjector")
public class EditProfileActivityInjector {}
