/*
 * Exposes, as a static method callable from Java, the lookup of an AnnotationTypeRegistry from an
 * int value through the registry's companion object.
 */
package com.pspdfkit.internal.annotations;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class AnnotationTypeLookup {
   @JvmStatic
   @NotNull
   public static AnnotationTypeRegistry getRegistry(int value) {
      return AnnotationTypeRegistry.Companion.fromValue(value);
   }

   static {
      AnnotationTypeRegistry.Companion companion = AnnotationTypeRegistry.Companion;
   }
}
