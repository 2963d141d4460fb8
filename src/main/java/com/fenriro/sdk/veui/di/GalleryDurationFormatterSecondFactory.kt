/*
 * Returns a new GalleryDurationFormatter as a DurationFormatter, built the same way as in
 * GalleryDurationFormatterFactory; the scope and parameters are unused.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.GalleryDurationFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GalleryDurationFormatterSecondFactory : (Scope, ParametersHolder) -> DurationFormatter {
    override fun invoke(scope: Scope, params: ParametersHolder) = GalleryDurationFormatter()
}
