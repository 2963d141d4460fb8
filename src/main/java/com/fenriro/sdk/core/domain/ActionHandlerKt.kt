@file:JvmName("ActionHandlerKt")

package com.fenriro.sdk.core.domain

import android.view.View

/**
 * Clicks on this view run [action] through [handler], so only one action per interval runs.
 */
fun View.handleOneActionPerInterval(handler: ActionHandler, action: () -> Unit) {
    setOnClickListener { handler.handle(action) }
}
