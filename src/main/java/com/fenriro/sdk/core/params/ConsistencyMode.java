package com.fenriro.sdk.core.params;

/**
 * How the effect player relates drawn frames to pushed frames. SYNCHRONOUS draws the result for
 * exactly the frame pushed last, which offline processing (export, cover frames) needs;
 * ASYNCHRONOUS may draw an older result to keep a live preview fluent.
 */
public enum ConsistencyMode {
    SYNCHRONOUS,
    ASYNCHRONOUS
}
