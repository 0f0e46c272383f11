package app.di.injectors;

/**
 * A widget class, yet it is still listed under FragmentComponent.
 */
@ma.a_2(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.widget.UnitFilterPicker_GeneratedInjector")
public class UnitFilterPickerInjector {}
