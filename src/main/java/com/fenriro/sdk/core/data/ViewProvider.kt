package com.fenriro.sdk.core.data

import android.content.Context
import android.view.View

/**
 * Gives a view to put in a layout, e.g. an animation.
 */
interface ViewProvider {
    fun provideView(context: Context): View
}
