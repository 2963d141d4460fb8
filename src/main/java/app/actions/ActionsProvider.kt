package app.actions

import buttonactions.ButtonAction

/**
 * The buttons a timeline screen offers.
 */
fun interface ActionsProvider {
    fun provide(): List<ButtonAction>
}

/**
 * The blur editor's buttons: round area, square area, delete.
 */
class BlurActionsProvider : ActionsProvider {
    override fun provide(): List<ButtonAction> =
        listOf(BlurActions.BlurCircle(), BlurActions.BlurSquare(), BlurActions.BlurDelete())
}
