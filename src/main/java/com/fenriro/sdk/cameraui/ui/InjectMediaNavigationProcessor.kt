package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.MediaNavigationProcessor

class InjectMediaNavigationProcessor(
    private val thisInject: ComponentCallbacks,
    private val qualifier: yg.a_2?,
    private val parameters: (() -> Any?)?,
) : () -> Any {
    /**
     * Nothing is looked up until invoke; callers must cast the Any result to
     * MediaNavigationProcessor.
     */
    override fun invoke(): Any = jg.a_2.a(thisInject).f(MediaNavigationProcessor::class, qualifier, parameters)
}
