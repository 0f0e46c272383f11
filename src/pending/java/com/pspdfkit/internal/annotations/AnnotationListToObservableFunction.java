/*
 * Casts the incoming object to a List and returns an RxJava Observable that emits the list's
 * elements in iteration order; the int constructor ignores its argument.
 */
package com.pspdfkit.internal.annotations;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import id.Function;

public final class AnnotationListToObservableFunction implements Function {
   public AnnotationListToObservableFunction() {
   }

   public AnnotationListToObservableFunction(int i) {
   }

   @Override
   public final Object apply(Object annotations) {
      return Observable.fromIterable((List)annotations);
   }
}
