package editor.music

/**
 * Provides list of track actions for the UI
 */
interface MusicEffectsSource {

    /**
     * The flag is read on every call, so results can differ between calls.
     */
    fun provide(supportsExternalMusic: Boolean): List<TrackAction>

}
