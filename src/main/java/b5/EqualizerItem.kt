package b5

/**
 * The music editor's equalizer rows are editor.effects.EffectListItem.
 */
typealias EqualizerItem = editor.effects.EffectListItem
