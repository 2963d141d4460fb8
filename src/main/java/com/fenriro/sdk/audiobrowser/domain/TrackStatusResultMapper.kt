package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.mubert.GenerateTrackTask
import com.fenriro.sdk.audiobrowser.mubert.RequestTrackResponse
import com.fenriro.sdk.audiobrowser.mubert.TrackStatusResponse

/**
 * Same rules as RequestTracksMapper, for the "TrackStatus" response, which has the same data and
 * error fields: it maps through RequestTracksMapper.
 */
internal class TrackStatusResultMapper(
    apiExceptionParser: ApiExceptionParser
) : Mapper<TrackStatusResponse, List<GenerateTrackTask>> {

    private val requestTracksMapper = RequestTracksMapper(apiExceptionParser)

    override fun map(params: TrackStatusResponse) =
        requestTracksMapper.map(RequestTrackResponse(params.data, params.error))
}
