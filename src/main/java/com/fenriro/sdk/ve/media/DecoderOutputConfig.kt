package com.fenriro.sdk.ve.media

/**
 * Where a video decoder puts its frames: a surface ([DecoderOutputSurface]) or buffers handed to
 * a listener ([DecoderOutputBuffer]).
 */
sealed class DecoderOutputConfig
