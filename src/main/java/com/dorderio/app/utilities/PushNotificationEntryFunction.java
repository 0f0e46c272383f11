/*
 * Maps a Map.Entry to whatever PushDataEntries.describeEntry returns, wrapped as a Function1; the
 * cast fails for any other argument type.
 */
package com.dorderio.app.utilities;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class PushNotificationEntryFunction implements Function1 {
  public PushNotificationEntryFunction() {}

  @Override
  public final Object invoke(Object p1) {
    return PushDataEntries.describeEntry((Map.Entry) p1);
  }

  public PushNotificationEntryFunction(int i) {}
}
