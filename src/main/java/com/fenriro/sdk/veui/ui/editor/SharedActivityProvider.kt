package com.fenriro.sdk.veui.ui.editor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A provider of activity to use as `ViewModelStoreOwner`
 * @see sharedViewModel
 */
private class SharedActivityProvider(private val fragment: Fragment) :
    () -> FragmentActivity {
    /**
     * requireActivity throws IllegalStateException if the fragment is not attached when invoked.
     */
    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
