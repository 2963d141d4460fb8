package com.fenriro.sdk.arcloud.data.source

/** No stored effect has the name asked for. */
class EffectNotFoundException : Exception("Effect not found")

/** The device has too little free space for the effect being downloaded. */
class NotEnoughDiskSpaceException : Exception("Not enough disk space")

/** The effects server answered a client error (HTTP 400-415) for the mask. */
class MaskNotFoundException(val code: Int) : Exception("Mask not found: HTTP $code")

/** The effects server failed (HTTP 500-505). */
class EffectsServerException(val code: Int) : Exception("Effects server error: HTTP $code")
