@file:JvmName("HardwareClassFaceAR")

package com.fenriro.sdk.core

/**
 * Function form of [supportsFaceAR], for callers that ask the hardware class directly.
 */
fun HardwareClass.getSupportsFaceAR(): Boolean = supportsFaceAR
