package com.fenriro.sdk.core.analytics

/**
 * Wrapper that transforms built event to a string and delivers to
 * receiver
 */
internal class ExternalSdkAnalyticsDispatcher(
    private val receiver: ExternalSdkAnalyticsReceiver
) {

    /**
     * Build event and send to the receiver
     */
    fun dispatch(eventBuilder: ExternalAnalyticsEventBuilder) {
        // The event is built and delivered on the caller's thread, and the receiver gets the
        // serialized string.
        val data = eventBuilder.build().toString()
        "Dispatch external event = $data"
        receiver.onSdkEventReceived(data)
    }
}
