/*
 * Ties an OkHttp call to a dialog: whenever the dialog is dismissed, for any reason, the held call
 * is cancelled.
 */
package com.dorderio.app.utilities;

import android.content.DialogInterface;

import okhttp3.Call;

public final class CallCancelOnDismiss implements DialogInterface.OnDismissListener {
  public final Call call;

  @Override
  public final void onDismiss(DialogInterface p1) {
    call.cancel();
  }

  public CallCancelOnDismiss(Call call) {
    this.call = call;
  }
}
