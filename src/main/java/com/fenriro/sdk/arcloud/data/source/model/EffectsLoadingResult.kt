/*
 * Result of loading effects: Success carries the data, Error carries the exception, and toString
 * labels which case it is.
 */
package com.fenriro.sdk.arcloud.data.source.model

sealed class EffectsLoadingResult<out R> {

    data class Success<out T>(val data: T) : EffectsLoadingResult<T>()
    data class Error(val exception: Exception) : EffectsLoadingResult<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
