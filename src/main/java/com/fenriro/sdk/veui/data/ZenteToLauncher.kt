/*
 * Declares one launch operation that takes a request code, a weak reference to the activity and a
 * VideoRangeList.
 */
package com.fenriro.sdk.veui.data

import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.ve.domain.VideoRangeList
import java.lang.ref.WeakReference

interface ZenteToLauncher {

    fun launchZenteTo(
        moduleResultRequestCode: Int,
        activityRef: WeakReference<AppCompatActivity>,
        videoRangeList: VideoRangeList
    )
}
