/*
 * Adds the license manager's token under the x-authorization header to every outgoing request,
 * then passes the rebuilt request down the chain.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import com.fenriro.sdk.core.license.FenriroLicenseManager
import okhttp3.Interceptor
import okhttp3.Response

class AddHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request =
            chain.request().newBuilder().addHeader(SoundstripeApiService.AUTH_HEADER_NAME, FenriroLicenseManager.token)
                .build()
        return chain.proceed(request)

    }


}
