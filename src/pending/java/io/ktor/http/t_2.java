/*
 * Adapts y_2.g() into a no-argument invoke and returns its result unchanged.
 */
package io.ktor.http;

public final class t_2 implements le.a_2 {
    public t_2() {}

    @Override
    public final Object invoke() {
        return y_2.g();
    }

    public t_2(int i) {}
}
