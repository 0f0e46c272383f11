/*
 * Adapts x_2.a_2.c() into a no-argument invoke and returns its result unchanged.
 */
package io.ktor.http.content;

public final class w_2 implements le.a_2 {
    public w_2() {}

    @Override
    public final Object invoke() {
        return x_2.a_2.c();
    }

    public w_2(int i) {}
}
