/*
 * Holds one module value, which is computed when each instance is constructed.
 */
package com.fenriro.sdk.ve.flow.di

import bh.b_2
import wg.a_2

class VeFlowKoinModule {
    val module: a_2 = b_2.b(false, { _: a_2 -> }, 1, null)
}
