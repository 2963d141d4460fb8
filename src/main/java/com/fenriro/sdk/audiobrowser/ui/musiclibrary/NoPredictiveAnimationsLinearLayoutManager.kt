package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical list without predictive item animations: the track lists are swapped as a whole
 * while rows come and go (load more, favourites), and predictive animations would run against
 * positions that no longer exist.
 */
class NoPredictiveAnimationsLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
