/*
 * An empty final class with no declared fields or methods.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget;

public final class MusicLibraryWidget {
}
