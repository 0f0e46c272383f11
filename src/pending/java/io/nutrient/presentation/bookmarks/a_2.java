/*
 * Captures ten values at construction and, on each two-argument invoke, passes them to e_2.f
 * together with the Composer and Integer it receives, returning that call's result. Every field is
 * final, so repeated invocations always pass the same captured values and only the two invoke
 * arguments can differ between calls.
 */
package io.nutrient.presentation.bookmarks;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import le.o_2;

public final class a_2 implements o_2 {
    public final f_2 a;
    public final le.a_2 b;
    public final le.a_2 c;
    public final boolean d;
    public final boolean e;
    public final boolean f;
    public final boolean g;
    public final h0_2 h;
    public final Modifier i;
    public final int j;

    public a_2(f_2 listState, le.a_2 onSelect, le.a_2 onDismiss, boolean enabled, boolean selectable, boolean editable, boolean expanded, h0_2 theme, Modifier modifier, int flags) {
        this.a = listState;
        this.b = onSelect;
        this.c = onDismiss;
        this.d = enabled;
        this.e = selectable;
        this.f = editable;
        this.g = expanded;
        this.h = theme;
        this.i = modifier;
        this.j = flags;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        // Arguments go out in constructor order, followed by the Composer and the Integer; a first
        // argument that is not a Composer, or a second that is not an Integer, fails its cast with
        // ClassCastException.
        return e_2.f(a, b, c, d, e, f, g, h, i, j, (Composer) o, (Integer) o2);
    }
}
