/*
 * Assembles the editor's effect catalogue from four effect lists taken from VideoEffectsHelper,
 * reordering two of them with orders resolved from the Koin scope. FX effects are first filtered
 * by the enabled-effects provider, then sorted against the fx order. Transitions are sorted by id
 * only when a transition order is configured. Speed and equalizer effects pass through in the
 * helper's order.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope

internal object EditorEffectsFactory : (Scope, ParametersHolder) -> EditorEffects {
    override fun invoke(scope: Scope, params: ParametersHolder): EditorEffects {
        val context = scope.androidContext()
        val allFxEffects = VideoEffectsHelper.takeAvailableFxEffects(context, scope.get<EnabledEffectsProvider>(qualifier("fxEffectsProvider")).provide())
        val fxOrderProvider = scope.get<OrderProvider>(qualifier("fxEffectsOrderProvider"))
        // The key matched against the fx order is each effect's name string resolved through the
        // context, so it depends on the current locale.
        val fxEffects = allFxEffects.sortWithOrder(fxOrderProvider.provide()) { effect ->
            context.getString(effect.nameRes)
        }

        val allTransitionEffects = VideoEffectsHelper.takeAvailableTransitionEffects(context)
        val transitionOrderProvider = scope.get<OrderProvider>(qualifier("transitionEffectsOrderProvider"))
        // Transitions keep their default order when no explicit order is configured
        val transitionEffects = if (transitionOrderProvider.provide().isNotEmpty()) {
            allTransitionEffects.sortWithOrder(transitionOrderProvider.provide()) { it.id }
        } else allTransitionEffects

        return EditorEffects(
            fxEffects,
            VideoEffectsHelper.takeAvailableSpeedEffects(context),
            VideoEffectsHelper.takeAvailableEqualizerEffects(context),
            transitionEffects
        )
    }
}
