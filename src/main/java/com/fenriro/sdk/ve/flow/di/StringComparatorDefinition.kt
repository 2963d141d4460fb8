/*
 * Provides a Comparator<String> that uses String.compareTo, which orders strings case-sensitively
 * by their UTF-16 character values.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val StringComparatorDefinition: (Scope, ParametersHolder) -> Comparator<String> =
    { scope, parameters ->
        Comparator { o1, o2 -> o1.compareTo(o2) }
    }
