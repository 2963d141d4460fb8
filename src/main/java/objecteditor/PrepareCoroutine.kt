/*
 * Single-step coroutine body that asks the view model to restore its effects.
 */
package objecteditor

internal class PrepareCoroutine(private val viewModel: ObjectEffectEditorViewModel) {
    suspend fun invokeSuspend() {
        viewModel.restoreEffectsStatic()
    }
}
