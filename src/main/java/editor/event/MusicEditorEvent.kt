package editor.event

/**
 * One-shot messages of the music editor to its screen.
 */
sealed class MusicEditorEvent {
    /** The voice recording was stopped before it reached the minimum length and was dropped. */
    object TooShortRecording : MusicEditorEvent()
}
