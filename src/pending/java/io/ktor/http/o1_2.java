/*
 * Adapts p1_2.b() into a no-argument invoke and returns its result unchanged.
 */
package io.ktor.http;

public final class o1_2 implements le.a_2 {
    public o1_2() {}

    @Override
    public final Object invoke() {
        return p1_2.b();
    }

    public o1_2(int i) {}
}
