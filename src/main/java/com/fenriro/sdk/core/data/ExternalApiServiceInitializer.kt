package com.fenriro.sdk.core.data

import android.os.Bundle

/**
 * Prepares a service that talks to an outside API, with settings passed by the host app.
 */
interface ExternalApiServiceInitializer {
    fun initialize(extras: Bundle)
}
