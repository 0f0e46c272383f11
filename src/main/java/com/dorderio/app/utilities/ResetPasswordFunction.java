/*
 * A Function1 that casts its argument to an AlertBuilder and returns whatever
 * ResetPasswordAlert.configureAlert produces for that builder.
 */
package com.dorderio.app.utilities;

import com.dorderio.core.util.AlertBuilder;

import kotlin.jvm.functions.Function1;

public final class ResetPasswordFunction implements Function1 {
  public ResetPasswordFunction() {}

  @Override
  public final Object invoke(Object p1) {
    return ResetPasswordAlert.configureAlert((AlertBuilder) p1);
  }

  public ResetPasswordFunction(int i) {}
}
