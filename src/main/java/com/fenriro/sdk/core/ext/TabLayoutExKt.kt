/*
 * Registers one tab-selection callback that receives the selected tab's position.
 */
package com.fenriro.sdk.core.ext

import com.google.android.material.tabs.TabLayout

fun TabLayout.doOnTabSelected(listener: (tabPosition: Int) -> Unit) {
    // Every listener already on the TabLayout is removed first, so repeated calls keep only the
    // newest callback.
    clearOnTabSelectedListeners()
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            listener(tab.position)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    })
}
