/*
 * A dialog click listener that forwards the dialog and its which value (the button or item
 * position) to ShareYourLove.onConfirmClick.
 */
package com.dorderio.app.utilities;

import android.content.DialogInterface;

public final class ShareYourLoveClickListener implements DialogInterface.OnClickListener {
  public ShareYourLoveClickListener() {}

  @Override
  public final void onClick(DialogInterface p1, int p2) {
    ShareYourLove.onConfirmClick(p1, p2);
  }

  public ShareYourLoveClickListener(int i) {}
}
