/*
 * Holds the arguments for one button render. When called with a Composer and an Integer, it passes
 * all stored values plus those two to ComposeButtons.recompose. Every field is final, so each call
 * replays the same text, enabled state, onClick, four colour values, icon size, icon and both flag
 * words. Only the composer and the changed value vary from call to call.
 */
package com.dorderio.multiplatform.feature.core.component;

import androidx.compose.runtime.Composer;

import org.jetbrains.compose.resources.b_2;

import le.a_2;
import le.o_2;

public final class ComposeButtonFunction implements o_2 {
    public ComposeButtonFunction(
            String text, boolean enabled, a_2 onClick, long colorA, long colorB, long colorC, long colorD,
            int iconSize, b_2 icon, int changedFlags, int defaultFlags
    ) {
        this.text = text;
        this.enabled = enabled;
        this.onClick = onClick;
        this.colorA = colorA;
        this.colorB = colorB;
        this.colorC = colorC;
        this.colorD = colorD;
        this.iconSize = iconSize;
        this.icon = icon;
        this.changedFlags = changedFlags;
        // changedFlags and defaultFlags are stored as given. The Integer passed to invoke is a
        // separate value supplied on each call.
        this.defaultFlags = defaultFlags;
    }

    // Variables -------------------------------------------------------------------------------------------------------

    public final String text;
    public final boolean enabled;
    public final a_2 onClick;
    public final long colorA;
    public final long colorB;
    public final long colorC;
    public final long colorD;
    public final int iconSize;
    public final b_2 icon;
    public final int changedFlags;
    public final int defaultFlags;

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object composer, Object changed) {
        // The stored fields go first, in constructor order, followed by the per-call composer and
        // changed value.
        return ComposeButtons.recompose(
                text, enabled, onClick, colorA, colorB, colorC, colorD, iconSize, icon, changedFlags, defaultFlags,
                (Composer)composer, (Integer)changed);
    }
}
