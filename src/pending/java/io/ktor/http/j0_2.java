/*
 * Adapts m0_2.c() into a no-argument invoke and returns its result unchanged.
 */
package io.ktor.http;

public final class j0_2 implements le.a_2 {
    public j0_2() {}

    @Override
    public final Object invoke() {
        return m0_2.c();
    }

    public j0_2(int i) {}
}
