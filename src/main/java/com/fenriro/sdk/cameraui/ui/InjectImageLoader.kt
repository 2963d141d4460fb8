package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ImageLoader

class InjectImageLoader(
    private val thisInject: ComponentCallbacks,
    private val qualifier: yg.a_2?,
    private val parameters: (() -> Any?)?,
) : () -> Any {
    /**
     * Each call repeats the lookup; callers must cast the Any result to ImageLoader.
     */
    override fun invoke(): Any = jg.a_2.a(thisInject).f(ImageLoader::class, qualifier, parameters)
}
