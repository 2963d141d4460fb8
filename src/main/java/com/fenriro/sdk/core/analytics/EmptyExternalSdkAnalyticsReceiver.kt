package com.fenriro.sdk.core.analytics

/**
 * Implementation of external analytics listener that does nothing
 */
internal object EmptyExternalSdkAnalyticsReceiver : ExternalSdkAnalyticsReceiver {

    /**
     * Events are dropped, and nothing is forwarded or stored.
     */
    override fun onSdkEventReceived(data: String) {
        "onEventReceived = $data"
    }
}
