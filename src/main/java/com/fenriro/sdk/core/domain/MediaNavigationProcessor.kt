package com.fenriro.sdk.core.domain

import android.app.Activity
import android.net.Uri

/**
 * Decides what happens with media picked by the user before the SDK opens the next screen.
 */
interface MediaNavigationProcessor {

    /**
     * @return true if the SDK should continue with [mediaList]
     */
    fun process(activity: Activity, mediaList: List<Uri>): Boolean
}
