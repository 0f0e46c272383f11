/*
 * Adapts the static l_2.a() into a no-argument invoke and returns its result unchanged.
 */
package io.ktor.client.utils;

public final class k_2 implements le.a_2 {
    public k_2() {}

    @Override
    public final Object invoke() {
        return l_2.a();
    }

    public k_2(int i) {}
}
