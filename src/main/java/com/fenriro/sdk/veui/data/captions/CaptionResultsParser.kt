/*
 * Groups a transcription's timed word segments into caption lines. parse walks the segments in
 * order and grows a current group. For each new segment, handleCaptionResult either appends it or
 * closes the group, using a duration check or a character check depending on whether the segment
 * would push the group past the target duration. A last group shorter than the minimum duration is
 * merged into the one before it. Each group then becomes a Result running from its first start to
 * its last end, with its words joined by spaces.
 */
package com.fenriro.sdk.veui.data.captions

class CaptionResultsParser
{
    data class Params(
        val targetDurationMs: Long,
        val minDurationMs: Long,
        val maxLineCharacters: Int
    )

    data class Result(
        val startMs: Long,
        val endMs: Long,
        val text: String
    )

    private fun handleCaptionResult(
        segment: Segment,
        currentResult: MutableList<Segment>,
        rawResults: MutableList<List<Segment>>,
        checker: (Segment, List<Segment>) -> Boolean
    )
    {
        /**
         * A rejected segment closes the group. The group is copied into rawResults because the
         * same list is cleared and reused, and the segment then starts the new group.
         */
        if (!checker(segment, currentResult))
        {
            rawResults.add(currentResult.toList())
            currentResult.clear()
        }
        currentResult.add(segment)
    }

    private fun List<Segment>.toResult(): Result?
    {
        return if (isEmpty())
        {
            null
        }
        else
        {
            Result(startMs = first().startMs, endMs = last().endMs, text = text())
        }
    }

    fun parse(response: CaptionsApiResponse, params: Params): List<Result>
    {
        if (response.text.isBlank() || response.segments.isEmpty())
        {
            return emptyList()
        }

        val rawResults = mutableListOf<List<Segment>>()

        // The check adds the word length to the joined text but not the space before it. For
        // example, "hello world" (11) plus "again" (5) gives 16 and fits a limit of 16, even
        // though the joined line is 17 characters.
        val limitByCharacters: (Segment, List<Segment>) -> Boolean = { s, current -> current.text().length + s.word.length <= params.maxLineCharacters }
        // Past the target duration, a group still takes segments while it is shorter than the
        // minimum, so no group is closed before reaching the minimum.
        val limitByMinDuration: (Segment, List<Segment>) -> Boolean = { _, current -> current.totalDurationMs() < params.minDurationMs }

        var currentSegment = mutableListOf<Segment>()
        for (segment in response.segments)
        {
            if (currentSegment.isEmpty())
            {
                currentSegment.add(segment)
                continue
            }

            // Measures how far the new segment moves the group's end. For example, with a group
            // spanning 0 to 2000 ms and a segment ending at 2600, delta is 600 and 2600 is
            // compared with the target.
            val deltaMs = segment.endMs - currentSegment.last().endMs
            val isMaxDurationExceeded = currentSegment.totalDurationMs() + deltaMs > params.targetDurationMs
            if (isMaxDurationExceeded)
            {
                handleCaptionResult(segment, currentSegment, rawResults, limitByMinDuration)
            }
            else
            {
                handleCaptionResult(segment, currentSegment, rawResults, limitByCharacters)
            }
        }
        if (currentSegment.isNotEmpty())
        {
            // A too short tail is merged into the previous caption
            if (rawResults.isNotEmpty() && currentSegment.totalDurationMs() < params.minDurationMs)
            {
                val prevRawResult = rawResults.last()
                currentSegment = prevRawResult.toMutableList()
                    .apply { addAll(currentSegment.toList()) }
                rawResults.removeLast()
            }
            rawResults.add(currentSegment)
        }
        val finalResults = mutableListOf<Result>()
        for (rawResult in rawResults)
        {
            // toResult returns null only for an empty group, and every group built above holds at
            // least one segment.
            rawResult.toResult()?.let { finalResults.add(it) }
        }
        return finalResults
    }
}
