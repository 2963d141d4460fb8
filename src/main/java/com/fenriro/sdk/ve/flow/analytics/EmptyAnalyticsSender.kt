/*
 * Implements AnalyticsSender by discarding every key and value it receives.
 */
package com.fenriro.sdk.ve.flow.analytics

import com.fenriro.sdk.core.license.AnalyticsSender

class EmptyAnalyticsSender : AnalyticsSender {
    override fun send(key: String, value: String) {
        // do nothing
    }
}
