/*
 * Launches an external sharing target for an exported MP4 video. createIntent builds the intent
 * from SharingData: its action, the video URI with a read grant and, when present, the app id
 * extra. parseResult ignores whatever the target returns.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class SharingContract : ActivityResultContract<SharingData, Unit?>() {

    override fun createIntent(context: Context, input: SharingData): Intent {
        return Intent().apply {
            action = input.action
            input.appId?.let {
                putExtra("com.facebook.platform.extra.APPLICATION_ID", input.appId)
            }
            setDataAndType(input.dataUri, "video/mp4")
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?) {
    }
}
