package objecteditor2

/**
 * Config defines how overlay and object effect should work in UI
 *
 * @param objectMaxVisibleTimelineCount max amount of effects displayed on the screen at the same time
 * @param objectInitialTimelineCount amount of effects displayed on the screen from the start
 * @param objectEffectDefaultDuration default duration of any object on overlay timeline
 * @param objectEffectMinDurationMs Effects displayed on the overlay timeline cannot have a duration less than this value.
 * @param showObjectEffectsTogether If true all object effects will be shown together in adjust-effect ui
 *                            otherwise effects of the same types will be shown. Default value is false.
 * @param objectEditorVibrateActionDurationMs vibration duration for object editor actions
 * */
data class ObjectEditorConfig(
    val objectMaxVisibleTimelineCount: Int = 4,
    val objectInitialTimelineCount: Int = 2,
    val objectEffectDefaultDuration: Long = 3000,
    val objectEffectMinDurationMs: Long = 100,
    val showObjectEffectsTogether: Boolean = false,
    val objectEditorVibrateActionDurationMs: Long = 2
)
