/*
 * Adapts BlockingBridgeKt.a() into a no-argument invoke and returns its result unchanged.
 */
package io.ktor.http.content;

public final class a_2 implements le.a_2 {
    public a_2() {}

    @Override
    public final Object invoke() {
        return BlockingBridgeKt.a();
    }

    public a_2(int i) {}
}
