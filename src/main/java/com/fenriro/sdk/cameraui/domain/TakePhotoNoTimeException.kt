package com.fenriro.sdk.cameraui.domain

/**
 * Nothing more can be recorded: the recorded total leaves no room for another clip.
 */
class TakePhotoNoTimeException : Exception()
