/*
 * Collects the editor's current effects into one SerializedEditorEffects snapshot and passes it
 * with the session params file to the session serializer, then invokes the callback on the main
 * dispatcher. Music, timed and auto-cut effects come from effectsRepository, object effects from
 * objectsEffectsData or the earlier serialization, and color from arEffectHandler's last LUT
 * effect.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import kotlinx.coroutines.withContext

/**
 * Session effects serialization.
 */
internal suspend fun EditorViewModel.serializeAllEffectsAndThen(doAfterSerialization: () -> Unit) {
    val sessionParamsFile = sessionHelper.sessionParamsFile
    // The lambda's final expression is the snapshot handed to serializeEditorEffects.
    SessionJsonSerializer.serializeEditorEffects(sessionParamsFile) {
        val musicEffects = effectsRepository.musicEffects

        val serializedMusicEffects = SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(musicEffects)

        var objEffects = objectsEffectsData.value
        val serializedEffectsValue = serializedEffects?.objectEffects
        val size = serializedEffectsValue?.size
        // Null sizes take part in this comparison too: with no earlier list but two current
        // objects, an empty list is written, while when both are null an empty set is prepared.
        val serializedObjectEffects = if (size != objEffects?.size) {
            // Keep the previously serialized object effects when their count differs from the current ones
            serializedEffectsValue ?: emptyList()
        } else {
            SessionJsonSerializerHelper.prepareObjectEffectsForSerialization(objEffects ?: setOf(), sessionHelper)
        }

        val timedEffects = effectsRepository.effects
        val serializedKeyValueEffects =
            SessionJsonSerializerHelper.prepareTimedEffectsForSerialization(timedEffects)
        // The auto-cut stack goes through the single-effect helper and is wrapped on its own,
        // apart from the other timed effects.
        val serializedAutocutEffects = SerializableAutoCutEffectsParams(
            SessionJsonSerializerHelper.prepareTimedEffectForSerialization(timedEffects.autocutStack)
        )
        val serializedLutEffect =
            SerializableColorParams(arEffectHandler.getLastLutEffect().name)

        SessionJsonSerializer.SerializedEditorEffects(
            color = serializedLutEffect,
            videoVolume = effectsRepository.originalVideoVolume,
            additionalSourceVolume = effectsRepository.additionalAudioVolume,
            musicEffects = serializedMusicEffects,
            objectEffects = serializedObjectEffects,
            visualEffects = serializedKeyValueEffects,
            autoCutEffects = serializedAutocutEffects
        )
    }
    // Runs after serializeEditorEffects returns, on the main dispatcher whatever context the
    // caller used.
    withContext(CoroutineDispatcherProvider.main) {
        doAfterSerialization()
    }
}
