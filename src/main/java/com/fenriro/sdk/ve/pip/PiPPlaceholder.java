/*
 * Declares an empty final class with no members or behavior.
 */
package com.fenriro.sdk.ve.pip;

public final class PiPPlaceholder {
}
