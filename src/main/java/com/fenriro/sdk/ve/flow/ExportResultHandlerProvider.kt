/*
 * Defers Koin resolution of an ExportResultHandler: the component, qualifier and parameters are
 * captured at construction, and each invoke calls Koin's get with them.
 */
package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks
import org.koin.android.ext.android.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class ExportResultHandlerProvider(
	private val callbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?,
) : Function0<ExportResultHandler> {

	override operator fun invoke(): ExportResultHandler {
		return callbacks.get<ExportResultHandler>(qualifier, parameters)
	}
}
