/*
 * Dagger members injector for LandingActivity. It holds providers for an application
 * CoroutineScope, a FormatsRepository and a UserRepository, and injectMembers takes one value from
 * each provider and writes it into the matching field on the activity. The static create method
 * builds an instance from the three providers, and each static inject method writes a single
 * field, so any of them can also be called on its own. Apart from the three final providers it
 * keeps no state between calls.
 */
package com.dorderio.app;

@dagger.internal.DaggerGenerated
@dagger.internal.QualifierMetadata("javax.inject.Named")
public final class LandingActivityInjectorFactory implements dagger.MembersInjector<com.dorderio.app.LandingActivity> {
    /**
     * Providers are asked for a value on every injectMembers call, so whether two activities share
     * an instance depends on how each provider is scoped, not on this class.
     */
    public final javax.inject.Provider<kotlinx.coroutines.CoroutineScope> applicationScopeProvider;
    public final javax.inject.Provider<com.dorderio.app.model.FormatsRepository> formatsRepositoryProvider;
    public final javax.inject.Provider<com.dorderio.app.network.UserRepository> userRepositoryProvider;

    public LandingActivityInjectorFactory(javax.inject.Provider<kotlinx.coroutines.CoroutineScope> applicationScopeProvider, javax.inject.Provider<com.dorderio.app.model.FormatsRepository> formatsRepositoryProvider, javax.inject.Provider<com.dorderio.app.network.UserRepository> userRepositoryProvider) {
        this.applicationScopeProvider = applicationScopeProvider;
        this.formatsRepositoryProvider = formatsRepositoryProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    /**
     * Same as calling the constructor with the three providers in the same order; it returns the
     * result typed as a plain MembersInjector.
     */
    public static dagger.MembersInjector<com.dorderio.app.LandingActivity> create(javax.inject.Provider<kotlinx.coroutines.CoroutineScope> applicationScopeProvider, javax.inject.Provider<com.dorderio.app.model.FormatsRepository> formatsRepositoryProvider, javax.inject.Provider<com.dorderio.app.network.UserRepository> userRepositoryProvider) {
        return new LandingActivityInjectorFactory(applicationScopeProvider, formatsRepositoryProvider, userRepositoryProvider);
    }

    /**
     * The Named("ApplicationScope") qualifier picks which CoroutineScope binding fills this field,
     * matching the javax.inject.Named qualifier declared on the class.
     */
    @javax.inject.Named("ApplicationScope")
    @dagger.internal.InjectedFieldSignature("com.dorderio.app.LandingActivity.applicationScope")
    public static void injectApplicationScope(com.dorderio.app.LandingActivity landingActivity, kotlinx.coroutines.CoroutineScope applicationScope) {
        // Writes straight to the activity's field, so the field must be reachable from this
        // package, and a second call replaces the earlier value.
        landingActivity.applicationScope = applicationScope;
    }

    @dagger.internal.InjectedFieldSignature("com.dorderio.app.LandingActivity.formatsRepository")
    public static void injectFormatsRepository(com.dorderio.app.LandingActivity landingActivity, com.dorderio.app.model.FormatsRepository formatsRepository) {
        landingActivity.formatsRepository = formatsRepository;
    }

    @dagger.internal.InjectedFieldSignature("com.dorderio.app.LandingActivity.userRepository")
    public static void injectUserRepository(com.dorderio.app.LandingActivity landingActivity, com.dorderio.app.network.UserRepository userRepository) {
        landingActivity.userRepository = userRepository;
    }

    @Override
    public void injectMembers(com.dorderio.app.LandingActivity landingActivity) {
        // Fields are set in a fixed order of scope, formats repository, then user repository, with
        // each get run just before its write; if a provider throws, the fields already written
        // stay set and the later ones are left untouched.
        injectApplicationScope(landingActivity, this.applicationScopeProvider.get());
        injectFormatsRepository(landingActivity, this.formatsRepositoryProvider.get());
        injectUserRepository(landingActivity, this.userRepositoryProvider.get());
    }
}
