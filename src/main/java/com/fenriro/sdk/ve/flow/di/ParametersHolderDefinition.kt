package com.fenriro.sdk.ve.flow.di

import xg.a_2
import xg.b_2

/**
 * Returns a new value on each call, built with the flag true.
 */
internal object ParametersHolderDefinition : kc.a_2<a_2> {
    override fun invoke(): a_2 = b_2.b(true)
}
