/*
 * Supplies the editor configuration with only limitedMaskId set, passed as a fixed string literal.
 */
package app.di

import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EditorConfigFactory : (Scope, ParametersHolder) -> EditorConfig {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EditorConfig =
        EditorConfig(
            limitedMaskId = "bUK5DqphGj0R5CC8aYZFgHTywjUt8fgo",
        )
}
