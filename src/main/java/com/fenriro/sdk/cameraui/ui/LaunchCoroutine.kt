/*
 * Runs the block inline in the receiver scope; no new coroutine starts.
 */
package com.fenriro.sdk.cameraui.ui

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.launchCoroutine(block: suspend CoroutineScope.() -> Unit) = block()
