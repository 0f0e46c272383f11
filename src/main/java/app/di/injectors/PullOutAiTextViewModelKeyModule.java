/*
 * Installs the PullOutAiTextViewModel key module into the Hilt ActivityRetainedComponent for
 * aggregation.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.ActivityRetainedComponent", modules = "com.dorderio.app.fragments.editor.PullOutAiTextViewModel_HiltModules.KeyModule")
public class PullOutAiTextViewModelKeyModule {}
