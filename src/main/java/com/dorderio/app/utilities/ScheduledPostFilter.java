package com.dorderio.app.utilities;

import com.dorderio.app.model.ListItem;
import com.dorderio.app.model.ScheduledPost;

/** The test of fetchScheduledPosts: which of the answer's items are scheduled posts. */
public final class ScheduledPostFilter {
  private ScheduledPostFilter() {}

  public static Boolean matchesItem(ListItem item) {
    return item instanceof ScheduledPost;
  }
}
