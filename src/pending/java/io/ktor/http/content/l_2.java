/*
 * Adapts CompressedWriteChannelResponse.a to a two-argument invoke; a non-String argument fails
 * its cast with ClassCastException.
 */
package io.ktor.http.content;

public final class l_2 implements le.o_2 {
    public l_2() {}

    @Override
    public final Object invoke(Object o, Object o2) {
        return CompressedWriteChannelResponse.a((String) o, (String) o2);
    }

    public l_2(int i) {}
}
