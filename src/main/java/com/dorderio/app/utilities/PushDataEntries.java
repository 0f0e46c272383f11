package com.dorderio.app.utilities;

import java.util.Map;

/** One field of a push's data as withNotification logs it. */
public final class PushDataEntries {
  private PushDataEntries() {}

  public static String describeEntry(Map.Entry entry) {
    return entry.getKey() + "=" + entry.getValue();
  }
}
