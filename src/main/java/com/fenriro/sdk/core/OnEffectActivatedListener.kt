/*
 * Callback that receives the name of an activated effect.
 */
package com.fenriro.sdk.core

interface OnEffectActivatedListener {

    fun onEffectActivated(effectName: String)
}
