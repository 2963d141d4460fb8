package com.fenriro.sdk.gallery.domain

import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource

/**
 * Reads the device gallery for the gallery screen, newest first. Items come unvalidated.
 */
interface GalleryMediaLoader {

    /**
     * The albums holding media of [mediaTypes], after the parent album [parentAlbumTitle] that
     * holds all of them.
     */
    fun loadAlbums(parentAlbumTitle: String, mediaTypes: List<MediaType>): List<Album>

    fun loadGalleryImages(): List<ImageGalleryResource>

    fun loadGalleryVideos(): List<VideoGalleryResource>

    fun loadGalleryMediaData(mediaTypes: List<MediaType>): List<GalleryResource>
}
