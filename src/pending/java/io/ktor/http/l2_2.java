/*
 * Adapts m2_2.a to Function1, casting the single argument to a Kotlin Pair; any other type fails
 * with ClassCastException.
 */
package io.ktor.http;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public final class l2_2 implements Function1 {
    public l2_2() {}

    @Override
    public final Object invoke(Object o) {
        return m2_2.a((Pair) o);
    }

    public l2_2(int i) {}
}
