/*
 * Returns the fragment passed at construction on every call, unchanged.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.fragment.app.Fragment

class FragmentOwnerProvider(
    private val fragment: Fragment
) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
