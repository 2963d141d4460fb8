package com.fenriro.sdk.core.pip

/**
 * The current frame of a picture-in-picture source as a GL texture.
 *
 * @param textureMatrix transform for the texture coordinates, e.g. from SurfaceTexture
 * @param width width of the source video in pixels
 * @param height height of the source video in pixels
 */
class PictureInPictureDrawData(
    val textureId: Int,
    val isTextureExternal: Boolean,
    val isFlipVertical: Boolean,
    val textureMatrix: FloatArray,
    val width: Int,
    val height: Int
)
