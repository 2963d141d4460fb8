/*
 * Closed result type that holds either a list of InterestData or the exception raised instead.
 */
package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.veui.domain.InterestData

sealed class InterestResult {
    data class Success(val interests: List<InterestData>) : InterestResult()
    data class Failure(val exception: Exception) : InterestResult()
}
