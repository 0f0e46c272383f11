/*
 * A two-argument adapter that casts its inputs to a ComponentActivity and a Uri and returns the
 * result of SessionListener.handleUri for them.
 */
package com.dorderio.app.utilities;

import android.net.Uri;

import androidx.activity.ComponentActivity;

public final class SessionListenerUriFunction implements kotlin.jvm.functions.Function2 {
  public SessionListenerUriFunction() {}

  @Override
  public final Object invoke(Object p1, Object p2) {
    return SessionListener.handleUri((ComponentActivity) p1, (Uri) p2);
  }

  public SessionListenerUriFunction(int i) {}
}
