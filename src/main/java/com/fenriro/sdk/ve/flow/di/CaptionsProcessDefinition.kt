/*
 * Assembles a CaptionsProcess from the editor session helper and a CaptionsProcessor, both
 * resolved from the current scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CaptionsProcessDefinition : Lambda<CaptionsProcess>(2),
    Function2<Scope, ParametersHolder, CaptionsProcess> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CaptionsProcess {
        // The arguments follow the constructor's order, session helper first and processor second,
        // and both resolve by class alone with no qualifier.
        return CaptionsProcess(scope.get(EditorSessionHelper::class, null, null), scope.get(CaptionsProcessor::class,null, null))
    }
}
