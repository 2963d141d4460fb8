package com.fenriro.sdk.veui.domain

import android.os.ParcelUuid
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import java.util.Stack
import java.util.UUID

/**
 * Holds the effects of the edited video (timed effects, auto-cut effects, music) and the volumes of
 * the original video and the additional audio; callbacks are told about changes.
 */
interface EffectsRepository {

    val effects: Effects

    var musicEffects: List<MusicEffect>

    var originalVideoVolume: Float

    var additionalAudioVolume: Float

    var isAutoCutFlagUserForClosedCaptionsProcessing: Boolean

    fun prepare()

    fun addEffect(effect: TypedTimedEffect<*>)

    fun addEffects(effects: List<TypedTimedEffect<*>>)

    fun updateEffect(effect: TypedTimedEffect<*>): Boolean

    fun removeEffect(uuid: UUID): Boolean

    fun findEffect(uuid: UUID): TypedTimedEffect<*>?

    fun removeLut(): Boolean

    fun resetEffects()

    fun resetVolumes()

    fun videoVolumeHasChanged(): Boolean

    fun addEffectsCallback(callback: (Effects) -> Unit)

    fun removeEffectsCallback(callback: (Effects) -> Unit)

    fun addMusicEffect(effect: MusicEffect)

    fun removeMusicEffect(uuid: ParcelUuid): Boolean

    fun addMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit)

    fun removeMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit)

    fun containsColorEffect(): Boolean

    fun containsVisualEffect(): Boolean

    fun containsTimeEffect(): Boolean

    fun containsMaskEffect(): Boolean

    fun containsTextEffect(): Boolean

    fun containsStickerEffect(): Boolean

    fun containsBlurEffect(): Boolean

    fun containsCaptionsEffect(): Boolean

    fun containsObjectEffect(): Boolean

    /** The video has a colour filter, a mask, a visual or a time effect. */
    fun containsEditorEffects(): Boolean

    fun containsAutoCutEffects(): Boolean

    fun addAutoCutEffects(autocutEffects: List<VisualTimedEffect>)

    fun clearAutoCutEffects()

    fun visualEffects(): Stack<TypedTimedEffect<*>>

    fun timeEffects(): Stack<TypedTimedEffect<*>>

    fun maskEffects(): Stack<TypedTimedEffect<*>>

    fun objectEffects(): Stack<TypedTimedEffect<*>>
}
