/*
 * Builds an ObjectEffectEditorFragment from the ranges, effect, effect type and load flag, and
 * hands it, tagged "ObjEffEditorFragment", to the host activity to open. It also reports that
 * object effect editing requires a pause.
 */
package com.fenriro.sdk.ve.flow.objecteditor

import androidx.fragment.app.Fragment
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import objecteditor.ObjectEffectEditorFragment
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

class ObjectEffectEditorFeature: ObjectEffectEditorFeatureProvider {
    override val requirePauseOnObjectEffectEditing: Boolean = true

    override fun handleAction(
        from: WeakReference<Fragment>,
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoRanges: VideoRangeList,
        waitForLoad: Boolean
    ) {
        // requireActivity throws if the referenced fragment is not attached. A cleared reference,
        // or an activity that does not implement OnObjectEffectEditorActionHandler, makes the call
        // do nothing.
        val activity = from.get()?.requireActivity() as? OnObjectEffectEditorActionHandler
        activity?.handleOpenObjectEffectEditor(
            ObjectEffectEditorFragment.newInstance(
                videoRanges, effect, effectType, waitForLoad
            ), "ObjEffEditorFragment"
        )
    }
}
