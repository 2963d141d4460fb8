package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.Result

/**
 * Turns an API response into the loaded data or the loading error it reports.
 */
interface Mapper<P, R> {
    fun map(params: P): Result<R>
}
