/*
 * Predicate that keeps a file only when its exact path is not in createdSlideshows.
 */
package com.fenriro.sdk.veui.ui.trimmer

import java.io.File

internal class SlideshowFileFilter(private val createdSlideshows: List<String>) : (File) -> Boolean {
    override fun invoke(it: File) = createdSlideshows.contains(it.path).not()
}
