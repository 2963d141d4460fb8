package equalizer

/**
 * Default is the row without an equalizer; Preset rows apply one.
 */
enum class EqualizerItemType {
    Default,
    Preset
}
