/*
 * Provides a DurationFormatter binding backed by a new GalleryDurationFormatter on every
 * invocation; the scope and parameters are unused.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.GalleryDurationFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GalleryDurationFormatterFactory : (Scope, ParametersHolder) -> DurationFormatter {
    override fun invoke(scope: Scope, params: ParametersHolder) = GalleryDurationFormatter()
}
