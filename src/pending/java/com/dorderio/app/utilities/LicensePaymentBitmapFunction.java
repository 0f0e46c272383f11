/*
 * A two-argument adapter that casts its inputs to a LicensePayment.ImageHolder and a Bitmap and
 * returns the result of ImageHolder.onBitmapLoaded.
 */
package com.dorderio.app.utilities;

import android.graphics.Bitmap;

public final class LicensePaymentBitmapFunction implements kotlin.jvm.functions.Function2 {
  public LicensePaymentBitmapFunction() {}

  @Override
  public final Object invoke(Object p1, Object p2) {
    return LicensePayment.ImageHolder.onBitmapLoaded((LicensePayment.ImageHolder) p1, (Bitmap) p2);
  }

  public LicensePaymentBitmapFunction(int i) {}
}
