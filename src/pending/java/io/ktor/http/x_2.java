/*
 * Adapts y_2.d() into a no-argument invoke and returns its result unchanged.
 */
package io.ktor.http;

public final class x_2 implements le.a_2 {
    public x_2() {}

    @Override
    public final Object invoke() {
        return y_2.d();
    }

    public x_2(int i) {}
}
