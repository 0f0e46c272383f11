/*
 * Adapts App.describeEntry to a Kotlin one-argument function, so a Map.Entry can be passed in
 * wherever a Function1 is expected.
 */
package com.dorderio.app.utilities;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class AppMapEntryFunction implements Function1 {
  public AppMapEntryFunction() {}

  @Override
  public final Object invoke(Object p1) {
    // The raw cast throws ClassCastException if the argument is not a Map.Entry.
    return App.describeEntry((Map.Entry) p1);
  }

  public AppMapEntryFunction(int i) {}
}
