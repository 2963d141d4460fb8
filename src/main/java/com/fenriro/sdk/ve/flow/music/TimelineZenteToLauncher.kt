/*
 * Shows a ZenteToFragment, built from the given video ranges, in the given container, tagged
 * "ZenteToFragment", through replaceFragment on the activity's support fragment manager.
 */
package com.fenriro.sdk.ve.flow.music

import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.data.ZenteToLauncher
import app.zenteto.ZenteToFragment
import java.lang.ref.WeakReference

class TimelineZenteToLauncher : ZenteToLauncher {
    override fun launchZenteTo(containerId: Int, activityRef: WeakReference<AppCompatActivity>, videoRanges: VideoRangeList) {
        // If the activity has been collected, the weak reference yields null and nothing is
        // launched.
        activityRef.get()
            ?.supportFragmentManager
            ?.replaceFragment(
                ZenteToFragment.newInstance(videoRanges),
                "ZenteToFragment",
                containerId,
                true
            )
    }
}
