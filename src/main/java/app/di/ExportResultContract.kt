package app.di

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.fenriro.sdk.export.data.ExportResult

class ExportResultContract : ActivityResultContract<Intent, ExportResult>() {

    /**
     * The caller supplies the complete Intent.
     */
    override fun createIntent(context: Context, input: Intent): Intent = input

    /**
     * Any non-OK result code maps to Inactive, and so does an OK result without the success extra.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ExportResult =
        if (resultCode == Activity.RESULT_OK) {
            intent
                ?.getParcelableExtra<ExportResult.Success>("EXTRA_EXPORTED_SUCCESS")
                ?.takeIf { it is ExportResult.Success }
                ?: ExportResult.Inactive
        } else {
            ExportResult.Inactive
        }
}
