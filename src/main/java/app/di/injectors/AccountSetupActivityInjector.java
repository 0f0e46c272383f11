/*
 * Registers the AccountSetupActivity generated injector as an entry point of the Hilt
 * ActivityComponent.
 */
package app.di.injectors;

@dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps(components = "dagger.hilt.android.components.ActivityComponent", entryPoints = "com.dorderio.app.activity.AccountSetupActivity_GeneratedInjector")
public class AccountSetupActivityInjector {}
