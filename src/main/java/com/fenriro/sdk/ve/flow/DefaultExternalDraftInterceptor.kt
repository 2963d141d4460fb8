/*
 * Default interceptor that does no work on a saved draft and always reports success.
 */
package com.fenriro.sdk.ve.flow

import android.app.Activity
import com.fenriro.sdk.core.data.Draft

class DefaultExternalDraftInterceptor : ExternalDraftInterceptor {
    override suspend fun onDraftSaved(activity: Activity, draft: Draft): Result<Unit> {
        "onDraftSaved $draft"
        return Result.success(Unit)
    }
}
