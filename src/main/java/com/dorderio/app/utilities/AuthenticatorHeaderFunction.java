/*
 * Wraps Authenticator.DefaultImpls.addHeaders as a Kotlin Function1, so a request builder can be
 * passed in and the helper's result is returned unchanged.
 */
package com.dorderio.app.utilities;

import kotlin.jvm.functions.Function1;

import okhttp3.Request;

public final class AuthenticatorHeaderFunction implements Function1 {
  public AuthenticatorHeaderFunction() {}

  @Override
  public final Object invoke(Object p1) {
    // The raw cast throws ClassCastException if the argument is not an okhttp3 Request.Builder.
    return Authenticator.DefaultImpls.addHeaders((Request.Builder) p1);
  }

  public AuthenticatorHeaderFunction(int i) {}
}
