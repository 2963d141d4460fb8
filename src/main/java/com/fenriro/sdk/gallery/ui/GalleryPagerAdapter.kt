/*
 * Feeds ViewPager2 one GalleryFragment per entry of mediaTypes. Each fragment gets the
 * GalleryMediaType matching its entry and the mode shared by all pages.
 */
package com.fenriro.sdk.gallery.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.media.MediaType

/**
 * One gallery page per media type, in the order of [mediaTypes].
 */
internal class GalleryPagerAdapter(
    private val mode: OpenGalleryMode,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    val mediaTypes: List<MediaType>
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = mediaTypes.size

    override fun createFragment(position: Int): Fragment {
        // The when has no else branch, so it must cover every MediaType. As a result, this adapter
        // only ever yields VIDEO or IMAGE pages, never MIX.
        val galleryMediaType = when (mediaTypes[position]) {
            MediaType.Video -> GalleryMediaType.VIDEO
            MediaType.Image -> GalleryMediaType.IMAGE
        }
        return GalleryFragment.newInstance(GalleryArgs(galleryMediaType, mode))
    }
}
