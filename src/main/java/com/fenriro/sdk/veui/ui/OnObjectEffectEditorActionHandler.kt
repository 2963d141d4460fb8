/*
 * Callbacks that open an object effect editor by name and add an effect of a given ObjectEffect
 * subclass.
 */
package com.fenriro.sdk.veui.ui

import androidx.fragment.app.Fragment
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlin.reflect.KClass

interface OnObjectEffectEditorActionHandler {

    fun handleOpenObjectEffectEditor(fragment: Fragment, effectName: String)

    fun handleAddObjectEffect(effectClazz: KClass<out ObjectEffect>, effect: ObjectEffect?)
}
