/*
 * Adapts y_2.i() into a no-argument invoke and returns its result unchanged.
 */
package io.ktor.http;

public final class v_2 implements le.a_2 {
    public v_2() {}

    @Override
    public final Object invoke() {
        return y_2.i();
    }

    public v_2(int i) {}
}
