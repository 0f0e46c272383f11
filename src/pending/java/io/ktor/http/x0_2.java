/*
 * Adapts y0_2.b() into a no-argument invoke and returns its result unchanged.
 */
package io.ktor.http;

public final class x0_2 implements le.a_2 {
    public x0_2() {}

    @Override
    public final Object invoke() {
        return y0_2.b();
    }

    public x0_2(int i) {}
}
