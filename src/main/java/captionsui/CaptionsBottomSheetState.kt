package captionsui

/**
 * What the captions bottom sheet of the object editor shows: nothing, the style controls, or why the
 * captions could not be made.
 */
sealed class CaptionsBottomSheetState {
    object Hidden : CaptionsBottomSheetState()
    object Style : CaptionsBottomSheetState()
    object Error : CaptionsBottomSheetState()
    object NoInternet : CaptionsBottomSheetState()
}
