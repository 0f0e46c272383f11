/*
 * Hilt entry point installed in the activity component, whose inject method lets Hilt fill the
 * injected fields of a LandingActivity.
 */
package com.dorderio.app;

@dagger.hilt.codegen.OriginatingElement(topLevelClass = LandingActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
@dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityComponent.class)
public interface LandingActivityComponent {
    void inject(LandingActivity landingActivity);
}
