/*
 * A dialog dismiss listener that calls endFlow on the held Iab instance whenever the dialog
 * closes, whatever the cause.
 */
package com.dorderio.app.utilities;

import android.content.DialogInterface;

public final class IabEndFlowDismissListener implements DialogInterface.OnDismissListener {
  public final Iab iab;

  @Override
  public final void onDismiss(DialogInterface p1) {
    iab.endFlow();
  }

  public IabEndFlowDismissListener(Iab iab) {
    this.iab = iab;
  }
}
