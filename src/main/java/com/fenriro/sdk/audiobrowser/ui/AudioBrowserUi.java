/*
 * An empty final class with no declared fields or methods.
 */
package com.fenriro.sdk.audiobrowser.ui;

public final class AudioBrowserUi {
}
