/*
 * Treats null featured data and data whose three lists are all empty alike.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

fun MusicLibraryFeaturedData?.isNullOrEmpty(): Boolean {
    return this == null || !this.isNotEmpty()
}
