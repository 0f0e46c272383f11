package com.dorderio.app;

@origin.OriginatingElement(topLevelClass = LandingActivity.class)
@entrypoint.GeneratedEntryPoint
@install.InstallIn(scopes.ActivityComponent.class)
public interface LandingActivityComponent {
    /**
     * Entry point that fills LandingActivity's injected fields within the activity-level component
     * it is installed in.
     */
    void inject(LandingActivity landingActivity);
}
