/*
 * Registers the UnitFilterPicker generated injector as a Hilt FragmentComponent entry point.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.FragmentComponent", entryPoints = "com.dorderio.app.widget.UnitFilterPicker_GeneratedInjector")
public class UnitFilterPickerInjector {}
