/*
 * A Dagger factory that builds a GlobalErrorHandlerImpl from two providers, one for an error
 * reporter and one for a timeout value. Each get call pulls a value from both providers and
 * constructs a new instance. The static create and newInstance methods let other code build either
 * the factory or the handler directly.
 */
package com.dorderio.app.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import inject.TimestampRequest;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata("javax.inject.Singleton")
public final class GlobalErrorHandlerImpl_Factory implements Factory<GlobalErrorHandlerImpl> {
  public final TimestampRequest<errors.ErrorReporter> reporterProvider;

  public final TimestampRequest<Long> timeoutProvider;

  public GlobalErrorHandlerImpl_Factory(TimestampRequest<errors.ErrorReporter> reporterProvider,
      TimestampRequest<Long> timeoutProvider) {
    this.reporterProvider = reporterProvider;
    this.timeoutProvider = timeoutProvider;
  }

  @Override
  public GlobalErrorHandlerImpl get() {
    // timeoutProvider yields a Long that is auto-unboxed into newInstance's long parameter, so a
    // null from it throws NullPointerException here.
    return newInstance(reporterProvider.get(), timeoutProvider.get());
  }

  public static GlobalErrorHandlerImpl_Factory create(
      TimestampRequest<errors.ErrorReporter> reporterProvider, TimestampRequest<Long> timeoutProvider) {
    return new GlobalErrorHandlerImpl_Factory(reporterProvider, timeoutProvider);
  }

  public static GlobalErrorHandlerImpl newInstance(errors.ErrorReporter reporter, long timeout) {
    return new GlobalErrorHandlerImpl(reporter, timeout);
  }
}
