/*
 * A two-argument adapter that casts its inputs to a Recycler and a Picasso RequestCreator, then
 * hands both, in that order, to OurAdList.AdViewHolder.configureRequest and returns its result.
 */
package com.dorderio.app.utilities;

import com.dorderio.core.base.recycler.Recycler;
import com.squareup.picasso.RequestCreator;

public final class OurAdListViewHolderFunction implements kotlin.jvm.functions.Function2 {
  public OurAdListViewHolderFunction() {}

  @Override
  public final Object invoke(Object p1, Object p2) {
    return OurAdList.AdViewHolder.configureRequest((Recycler) p1, (RequestCreator) p2);
  }

  public OurAdListViewHolderFunction(int i) {}
}
