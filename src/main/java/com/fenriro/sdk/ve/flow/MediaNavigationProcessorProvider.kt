/*
 * Defers Koin resolution of a MediaNavigationProcessor: the component callbacks, optional
 * qualifier and parameters are stored at construction, and every invoke calls Koin's get with
 * them, so the Koin definition decides the instance.
 */
package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import org.koin.android.ext.android.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class MediaNavigationProcessorProvider(
	private val callbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?,
) : Function0<MediaNavigationProcessor> {

	override operator fun invoke(): MediaNavigationProcessor {
		return callbacks.get<MediaNavigationProcessor>(qualifier, parameters)
	}
}
