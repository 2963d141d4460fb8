/*
 * Receives an analytics event as a string key and value.
 */
package com.fenriro.sdk.core.license

interface AnalyticsSender {
    fun send(key: String, value: String)
}
