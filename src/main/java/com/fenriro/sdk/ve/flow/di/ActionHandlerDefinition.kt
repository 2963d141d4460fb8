package com.fenriro.sdk.ve.flow.di

import ah.a_2
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import kc.p_2

/**
 * Returns a new ActionPerIntervalHandler on each call; scope and params are unused.
 */
internal object ActionHandlerDefinition : p_2<a_2, xg.a_2, ActionHandler> {
    override fun invoke(scope: a_2, params: xg.a_2): ActionHandler {
        return ActionPerIntervalHandler()
    }
}
