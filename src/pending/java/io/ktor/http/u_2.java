/*
 * Adapts y_2.a() into a no-argument invoke and returns its result unchanged.
 */
package io.ktor.http;

public final class u_2 implements le.a_2 {
    public u_2() {}

    @Override
    public final Object invoke() {
        return y_2.a();
    }

    public u_2(int i) {}
}
