/*
 * Adapts m0_2.b() into a no-argument invoke and returns its result unchanged.
 */
package io.ktor.http;

public final class k0_2 implements le.a_2 {
    public k0_2() {}

    @Override
    public final Object invoke() {
        return m0_2.b();
    }

    public k0_2(int i) {}
}
