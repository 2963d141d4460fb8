package com.fenriro.sdk.core.data

import android.net.Uri

/**
 * Gives the newest media file of the gallery, e.g. for the gallery button preview.
 */
interface LastMediaResourceProvider {

    /**
     * @return the uri of the newest picture or video, null if there is none
     */
    fun getLastResourceUri(): Uri?
}
