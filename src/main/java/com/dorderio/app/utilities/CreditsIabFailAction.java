/*
 * A zero-argument action bound to a CreditsIab instance and a message; invoking it passes that
 * stored message to failWith on the instance.
 */
package com.dorderio.app.utilities;

public final class CreditsIabFailAction implements kotlin.jvm.functions.Function0 {
  public final String message;

  public final CreditsIab creditsIab;

  @Override
  public final Object invoke() {
		creditsIab.failWith(message);
		throw null;
	}

  public CreditsIabFailAction(CreditsIab creditsIab, String message) {
    this.creditsIab = creditsIab;
    this.message = message;
  }
}
