package app.di.injectors;

/**
 * ActivityComponent entry point in a nested package, given as a string.
 */
@ma.a_2(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.app.activity.businesscard.CardEditorActivity_GeneratedInjector")
public class CardEditorActivityInjector {}
