/*
 * A Function1 that casts its argument to a DialogInterface and returns the result of
 * Referral.onDialogAction for that dialog.
 */
package com.dorderio.app.utilities;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class ReferralDialogFunction implements Function1 {
  public ReferralDialogFunction() {}

  @Override
  public final Object invoke(Object p1) {
    return Referral.onDialogAction((DialogInterface) p1);
  }

  public ReferralDialogFunction(int i) {}
}
