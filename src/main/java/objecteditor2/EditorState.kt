/*
 * Sealed editor state whose only case is the IdleState object.
 */
package objecteditor2

internal sealed class EditorState {

    object IdleState : EditorState()
}
