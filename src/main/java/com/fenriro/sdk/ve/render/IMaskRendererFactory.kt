package com.fenriro.sdk.ve.render

import com.fenriro.sdk.core.params.ConsistencyMode

/** Makes the [IMaskRenderer]s of the preview, the export and the cover extraction. */
interface IMaskRendererFactory {

    /** False when no AR effect can be drawn here (the effect player only passes frames through). */
    fun supportsMaskRendering(): Boolean

    /**
     * With [ConsistencyMode.SYNCHRONOUS] every frame waits for the effect (export); with
     * ASYNCHRONOUS frames go on while it loads (preview).
     */
    fun createMaskRenderer(width: Int, height: Int, mode: ConsistencyMode): IMaskRenderer
}
