/*
 * Receives touch phases as maps from a Long key to TouchParams, with one method each for began,
 * moved, ended and cancelled.
 */
package com.fenriro.sdk.core

import com.fenriro.sdk.core.params.TouchParams
import java.util.HashMap

interface EditorInputManager {
    fun onTouchesBegan(e: HashMap<Long, TouchParams>)
    fun onTouchesCancelled(e: HashMap<Long, TouchParams>)
    fun onTouchesEnded(e: HashMap<Long, TouchParams>)
    fun onTouchesMoved(e: HashMap<Long, TouchParams>)
}
