package buttonactions

/**
 * A button shown for [action], enabled or not.
 */
data class ButtonItem(
    val action: ButtonAction,
    val enabled: Boolean
)
