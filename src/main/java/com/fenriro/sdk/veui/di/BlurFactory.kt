/*
 * Koin factory function that builds the blur implementation, wrapping a RenderScript instance
 * created from the Android context held by the resolving scope.
 */
package com.fenriro.sdk.veui.di

import android.renderscript.RenderScript
import com.fenriro.sdk.core.ui.widget.blur.BlurImpl
import com.fenriro.sdk.core.ui.widget.blur.IBlur
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BlurFactory : (Scope, ParametersHolder) -> IBlur {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        BlurImpl(RenderScript.create(scope.androidContext()))
}
