package com.fenriro.sdk.cameraui.domain

/**
 * The storage has no room for the clip of a photo.
 */
class TakePhotoNoSpaceException : Exception()
