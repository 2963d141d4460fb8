/*
 * Declares an empty final class with no fields or methods.
 */
package com.fenriro.sdk.core;

public final class CoreHolder {
}
