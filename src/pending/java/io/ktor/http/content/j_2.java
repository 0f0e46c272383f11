/*
 * Adapts k_2.a to a two-argument invoke, casting both arguments to String before delegating.
 */
package io.ktor.http.content;

public final class j_2 implements le.o_2 {
    public j_2() {}

    @Override
    public final Object invoke(Object o, Object o2) {
        return k_2.a((String) o, (String) o2);
    }

    public j_2(int i) {}
}
