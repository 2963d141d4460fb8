/*
 * Empty final class with no members or behaviour.
 */
package com.fenriro.sdk.core.media;

@SuppressWarnings("unused")
public final class MediaEmptyMarkerTwo {
}
