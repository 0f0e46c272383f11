/*
 * A dialog click listener that forwards the dialog and its which value (the button or item
 * position) to ShareYourLove.onCancelClick.
 */
package com.dorderio.app.utilities;

import android.content.DialogInterface;

public final class ShareYourLoveCancelListener implements DialogInterface.OnClickListener {
  public ShareYourLoveCancelListener() {}

  @Override
  public final void onClick(DialogInterface p1, int p2) {
    ShareYourLove.onCancelClick(p1, p2);
  }

  public ShareYourLoveCancelListener(int i) {}
}
