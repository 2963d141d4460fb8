package objecteditor2

import com.fenriro.sdk.veui.domain.effects.ObjectEffect

/**
 * Implementations decide which object editor actions apply to one effect type.
 */
internal interface ActionProvider {

    /**
     * @param effectType selected object(environment) effect
     * @return a list of actions for the given [effectType]
     */
    fun provideActions(
        effectType: Class<out ObjectEffect>,
        params: ActionProviderParams
    ): List<ObjectAction>
}
