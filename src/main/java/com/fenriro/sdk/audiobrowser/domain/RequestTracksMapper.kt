/*
 * Turns a track-generation API response into a Result: task data becomes a list of
 * GenerateTrackTask, an error body becomes a failure built by the exception parser, and a response
 * with neither becomes an unknown loading failure.
 */
package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.GenerateStatus
import com.fenriro.sdk.audiobrowser.mubert.GenerateTrackTask
import com.fenriro.sdk.audiobrowser.mubert.RequestTrackResponse

internal class RequestTracksMapper(
    private val apiExceptionParser: ApiExceptionParser
) : Mapper<RequestTrackResponse, List<GenerateTrackTask>> {

    /**
     * Data takes precedence when both data and error are present, and an empty task list still
     * gives Result.Data with an empty list; each status code is resolved through
     * GenerateStatus.getByCode.
     */
    override fun map(params: RequestTrackResponse) =
        params.data?.let { responseData ->
            Result.Data(
                responseData.tasks.map { task ->
                    GenerateTrackTask(
                        id = task.taskId,
                        status = GenerateStatus.getByCode(task.statusCode),
                        url = task.url
                    )
                }
            )
        }
            ?: params.error?.let { responseError ->
                Result.Failure(
                    apiExceptionParser.parse(
                        ApiException(
                            code = responseError.code,
                            text = responseError.text
                        )
                    )
                )
            }
            ?: Result.Failure(TrackLoadingException.Unknown())
}
