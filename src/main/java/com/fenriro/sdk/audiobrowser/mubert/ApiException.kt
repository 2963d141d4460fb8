/*
 * Exception that carries a numeric code and uses its text as the message.
 */
package com.fenriro.sdk.audiobrowser.mubert

data class ApiException(val code: Int, val text: String) : Exception(text)
