/*
 * A two-argument adapter that casts its inputs to a LicensePayment.ImageHolder and a Bitmap and
 * forwards them to ImageHolder.onBitmapPrepared, returning its result.
 */
package com.dorderio.app.utilities;

import android.graphics.Bitmap;

public final class LicensePaymentBitmapPreparedFunction implements kotlin.jvm.functions.Function2 {
  public LicensePaymentBitmapPreparedFunction() {}

  @Override
  public final Object invoke(Object p1, Object p2) {
    return LicensePayment.ImageHolder.onBitmapPrepared((LicensePayment.ImageHolder) p1, (Bitmap) p2);
  }

  public LicensePaymentBitmapPreparedFunction(int i) {}
}
