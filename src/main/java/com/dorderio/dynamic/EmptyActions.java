/*
 * Holds a single static method that does nothing, for callers that need an empty action.
 */
package com.dorderio.dynamic;

public final class EmptyActions {
    // Functions -------------------------------------------------------------------------------------------------------

    public static void doNothing() {}
}
