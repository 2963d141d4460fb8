package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.GenerateStatus
import com.fenriro.sdk.audiobrowser.mubert.GenerateTrackTask
import com.fenriro.sdk.audiobrowser.mubert.TrackStatusResponse

/**
 * Same rules as RequestTracksMapper, for the "TrackStatus" response.
 */
internal class TrackStatusResultMapper(
    private val apiExceptionParser: ApiExceptionParser
) : Mapper<TrackStatusResponse, List<GenerateTrackTask>> {

    override fun map(params: TrackStatusResponse) =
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
                Result.Failure(apiExceptionParser.parse(ApiException(code = responseError.code, text = responseError.text)))
            }
            ?: Result.Failure(TrackLoadingException.Unknown())
}
