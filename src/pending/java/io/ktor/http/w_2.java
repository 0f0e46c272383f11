/*
 * Adapts y_2.e() into a no-argument invoke and returns its result unchanged.
 */
package io.ktor.http;

public final class w_2 implements le.a_2 {
    public w_2() {}

    @Override
    public final Object invoke() {
        return y_2.e();
    }

    public w_2(int i) {}
}
