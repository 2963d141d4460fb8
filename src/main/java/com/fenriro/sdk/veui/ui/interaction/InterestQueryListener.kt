/*
 * Single-method callback that hands a query string to whoever implements it.
 */
package com.fenriro.sdk.veui.ui.interaction

interface InterestQueryListener {
    fun sendQuery(query: String)
}
