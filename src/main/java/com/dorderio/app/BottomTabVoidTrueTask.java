/*
 * Runs BottomTab.performAction on each invoke and then returns Boolean.TRUE, provided that call
 * returns without throwing.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabVoidTrueTask implements Function0 {
    public BottomTabVoidTrueTask() {
    }

    @Override
    public final Object invoke() {
        BottomTab.performAction();
        return Boolean.TRUE;
    }

    public BottomTabVoidTrueTask(int i) {
    }
}
