/*
 * Maps each ResolveInfo to whatever ReferralShareTargets.mapResolveInfo returns, wrapped as a
 * Function1; any other argument type fails the cast.
 */
package com.dorderio.app.utilities;

import android.content.pm.ResolveInfo;

import kotlin.jvm.functions.Function1;

public final class ReferralResolveInfoFunction implements Function1 {
  public ReferralResolveInfoFunction() {}

  @Override
  public final Object invoke(Object p1) {
    return ReferralShareTargets.mapResolveInfo((ResolveInfo) p1);
  }

  public ReferralResolveInfoFunction(int i) {}
}
