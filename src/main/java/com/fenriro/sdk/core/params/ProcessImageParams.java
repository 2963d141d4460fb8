package com.fenriro.sdk.core.params;

/**
 * Options for processing a single full-resolution photo with the current effect.
 */
public final class ProcessImageParams {

    private final boolean requireMirroring;

    /**
     * @param requireMirroring whether the processed image is mirrored horizontally, as the front
     *                         camera preview is
     */
    public ProcessImageParams(boolean requireMirroring) {
        this.requireMirroring = requireMirroring;
    }

    public boolean getRequireMirroring() {
        return requireMirroring;
    }
}
