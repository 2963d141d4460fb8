/*
 * Keeps an EditorSession in step with the session params file. Writes go to the file first, and
 * the in-memory flow is then refreshed by reading the file back, so the flow shows what was
 * persisted rather than what was passed in. The init block loads the file once at construction,
 * and restoreSession and clearSession reload it later. Parent effects come from a separate file
 * through updateParentEffects and are dropped on clearSession.
 */
package com.fenriro.sdk.veui.session

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import java.io.File

internal class EditorSessionProvider(sessionParamsProvider: SessionParamsProvider) :
    SessionProvider<EditorSession>(sessionParamsProvider) {

    override val currentSession = EditorSession()

    init {
        // Runs after the currentSession initializer above, since Kotlin runs initializers and init
        // blocks in declaration order, so the flows start from the file's contents.
        updateCurrentSessionData()
    }

    /**
     * Read from the file on every access and not cached.
     */
    val musicEffects: List<SerializableMusicEffectParams>
        get() =
            SessionJsonSerializer.deserializeMusicEffects(sessionParamsFile)

    /**
     * Writes EMPTY_EFFECTS to the file, then drops the parent snapshot and reloads effects and
     * drafts mode from that same file.
     */
    override fun clearSession() =
        setAllEffects(EditorSession.EMPTY_EFFECTS).also {
            currentSession.parentEffects = null

            updateCurrentSessionData()
        }

    fun setAllEffects(effects: SessionJsonSerializer.SerializedEditorEffects) {
        // The lambda returns the given effects unchanged.
        SessionJsonSerializer.serializeEditorEffects(sessionParamsFile) { effects }
        // Read back from the file instead of assigning effects directly, so the flow holds what
        // the serializer stored.
        currentSession.effects.value =
            SessionJsonSerializer.deserializeEditorEffects(sessionParamsFile)
    }

    fun setMusicEffects(musicEffects: Iterable<SerializableMusicEffectParams>) {
        // Only the music list is written here; the full effects are then reloaded so the flow
        // matches the file.
        SessionJsonSerializer.serializeMusicEffects(sessionParamsFile, musicEffects)
        currentSession.effects.value =
            SessionJsonSerializer.deserializeEditorEffects(sessionParamsFile)
    }

    /**
     * Called when the flow brings the last session back: its data is read again from the file.
     */
    fun restoreSession() {
        updateCurrentSessionData()
    }

    override fun updateCurrentSessionData() {
        currentSession.effects.value =
            SessionJsonSerializer.deserializeEditorEffects(sessionParamsFile)
        // Drafts mode is derived from the entry point stored in the session file.
        currentSession.isDraftsMode.value = isDraftsMode()
    }

    /**
     * Reads a different file from the session's own; the result stays in memory and is not written
     * to sessionParamsFile.
     */
    fun updateParentEffects(parentSessionParamsFile: File) {
        currentSession.parentEffects =
            SessionJsonSerializer.deserializeEditorEffects(parentSessionParamsFile)
    }

    private fun updateEffects() {
        currentSession.effects.value =
            SessionJsonSerializer.deserializeEditorEffects(sessionParamsFile)
    }

    private fun updateMode() {
        currentSession.isDraftsMode.value = isDraftsMode()
    }

    /**
     * Parses the stored entry point string into an EntryPoint and asks whether it is the drafts
     * one.
     */
    private fun isDraftsMode(): Boolean =
        SessionJsonSerializer.deserializeEntryPoint(sessionParamsFile)
            .let(EntryPoint.Companion::fromString)
            .isDrafts()
}
