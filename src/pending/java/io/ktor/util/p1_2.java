/*
 * Adapts CryptoKt__CryptoJvmKt.c() into a no-argument invoke and returns its result unchanged.
 */
package io.ktor.util;

public final class p1_2 implements le.a_2 {
    public p1_2() {}

    @Override
    public final Object invoke() {
        return CryptoKt__CryptoJvmKt.c();
    }

    public p1_2(int i) {}
}
