/*
 * Declares an empty final class that has no members and no behaviour.
 */
package com.dorderio.dynamic;

public final class ReservedPlaceholder {
}
