/*
 * Passes an OkHttpClient.Builder to UtilsKt.configureClient and returns that call's result, giving
 * the helper the shape of a Kotlin Function1.
 */
package com.dorderio.app.utilities;

import kotlin.jvm.functions.Function1;

import okhttp3.OkHttpClient;

public final class OkHttpBuilderFunction implements Function1 {
  public OkHttpBuilderFunction() {}

  @Override
  public final Object invoke(Object p1) {
    return UtilsKt.configureClient((OkHttpClient.Builder) p1);
  }

  public OkHttpBuilderFunction(int i) {}
}
