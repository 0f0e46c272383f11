/*
 * Exposes ScheduledPostFilter.matchesItem as a Function1 over ListItem values, so it can be passed
 * wherever a Kotlin one-argument function is expected.
 */
package com.dorderio.app.utilities;

import com.dorderio.app.model.ListItem;

import kotlin.jvm.functions.Function1;

public final class FetchScheduledPostsPredicate implements Function1 {
  public FetchScheduledPostsPredicate() {}

  @Override
  public final Object invoke(Object p1) {
    return ScheduledPostFilter.matchesItem((ListItem) p1);
  }

  public FetchScheduledPostsPredicate(int i) {}
}
