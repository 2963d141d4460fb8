/*
 * Suspending hook given the activity and a just-saved draft, which returns a Result.
 */
package com.fenriro.sdk.ve.flow

import android.app.Activity
import com.fenriro.sdk.core.data.Draft

interface ExternalDraftInterceptor {
    suspend fun onDraftSaved(activity: Activity, draft: Draft): Result<Unit>
}
