/*
 * Supplies the parameters handed to the media data provider lookup.
 */
package com.fenriro.sdk.veui.di

import org.koin.core.parameter.parametersOf

internal val ContentFeatureParameters = {
    parametersOf(false)
}
