/*
 * Concrete provider whose only change to the base class is setting fromRecommendedSound to false.
 */
package com.fenriro.sdk.audiobrowser.domain

internal class MusicLibraryProvider : AbstractMusicLibraryProvider() {
    override val fromRecommendedSound: Boolean = false
}
