/*
 * Forwards each of the four touch phases to the effect player's InputManager. Every TouchParams is
 * first converted to the player's Touch with the same x, y and id.
 */
package com.fenriro.sdk.effectplayer.adapter

import com.fenriro.sdk.core.EditorInputManager
import com.fenriro.sdk.core.params.TouchParams
import com.fenriro.sdk.effect_player.InputManager
import com.fenriro.sdk.effect_player.Touch

/**
 * Passes the editor's touches on to the effect player's input manager.
 */
internal class FenriroInputManager(private val inputManager: InputManager) : EditorInputManager {

    /**
     * Builds a new map on each call and keeps the pointer-id keys, so an empty map converts to an
     * empty one.
     */
    private fun HashMap<Long, TouchParams>.toTouches(): HashMap<Long, Touch> =
        HashMap(mapValues { (_, touch) -> Touch(touch.x, touch.y, touch.id) })

    override fun onTouchesBegan(e: HashMap<Long, TouchParams>) {
        inputManager.onTouchesBegan(e.toTouches())
    }

    override fun onTouchesCancelled(e: HashMap<Long, TouchParams>) {
        inputManager.onTouchesCancelled(e.toTouches())
    }

    override fun onTouchesEnded(e: HashMap<Long, TouchParams>) {
        inputManager.onTouchesEnded(e.toTouches())
    }

    override fun onTouchesMoved(e: HashMap<Long, TouchParams>) {
        inputManager.onTouchesMoved(e.toTouches())
    }
}
