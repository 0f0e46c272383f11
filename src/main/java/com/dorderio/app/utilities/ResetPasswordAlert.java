package com.dorderio.app.utilities;

import com.dorderio.core.util.AlertBuilder;
import com.solrelix.dorderio.R;

import kotlin.Unit;

/** The alert of resetPassword once the back-end was asked: the user is to look in his mail. */
public final class ResetPasswordAlert {
  private ResetPasswordAlert() {}

  public static Object configureAlert(AlertBuilder builder) {
    builder.setTitle(builder.getCtx().getString(R.string.reset_password));
    builder.setMessage(builder.getCtx().getString(R.string.password_reset_sent));
    builder.positiveButton(android.R.string.ok, dialog -> Unit.INSTANCE);
    return Unit.INSTANCE;
  }
}
