/*
 * Holds the trimmer's observable session state: aspect settings seeded by the caller, the
 * transitions list and the drafts flag.
 */
package com.fenriro.sdk.veui.session

import com.fenriro.sdk.ve.data.aspect.AspectSettings
import kotlinx.coroutines.flow.MutableStateFlow

internal class VideoTrimmerSession(initialAspectSettings: AspectSettings) {
    val aspect = MutableStateFlow(initialAspectSettings)
    val transitions = MutableStateFlow<List<String>>(emptyList())
    val isDraftsMode = MutableStateFlow(false)
}
