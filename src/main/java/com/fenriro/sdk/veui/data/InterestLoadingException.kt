package com.fenriro.sdk.veui.data

/**
 * Interest suggestions could not be found for a query; the interaction screen reports it to the
 * user.
 */
class InterestLoadingException(val query: String) : Exception("No interests found for \"$query\"")
