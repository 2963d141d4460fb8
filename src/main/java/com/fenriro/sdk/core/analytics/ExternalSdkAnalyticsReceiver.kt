package com.fenriro.sdk.core.analytics

/**
 * Receives analytics events from the SDK.
 */
interface ExternalSdkAnalyticsReceiver {

    /**
     * @param data represents the event serialized as json
     */
    fun onSdkEventReceived(data: String)

}
