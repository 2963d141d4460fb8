/*
 * Feeds CaptionResultsParser hand-built word segments and checks the caption lines it produces,
 * each with a start, an end and joined text. The limits used are a 3000 ms target, a 1000 ms
 * minimum and 10 characters per line.
 */
package com.fenriro.sdk.veui.data.captions

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * E9 captions: how the words the speech service returns are cut into caption lines.
 */
class CaptionResultsParserTest {

    private val parser = CaptionResultsParser()
    private val params = CaptionResultsParser.Params(
        targetDurationMs = 3000,
        minDurationMs = 1000,
        maxLineCharacters = 10
    )

    @Test
    fun linesAreCutAtTheCharacterLimit() {
        val response = CaptionsApiResponse(
            "hello world again now",
            listOf(
                Segment(0, 500, "hello"),
                Segment(500, 1000, "world"),
                Segment(1000, 1600, "again"),
                Segment(1600, 2200, "now")
            )
        )

        // Two words per line; each line runs from its first segment's start to its last segment's
        // end: 0-1000 and 1000-2200.
        assertEquals(
            listOf(
                CaptionResultsParser.Result(0, 1000, "hello world"),
                CaptionResultsParser.Result(1000, 2200, "again now")
            ),
            parser.parse(response, params)
        )
    }

    @Test
    fun tooShortTailJoinsThePreviousLine() {
        val response = CaptionsApiResponse(
            "hello world again tail",
            listOf(
                Segment(0, 500, "hello"),
                Segment(500, 1000, "world"),
                Segment(1000, 1600, "again"),
                Segment(1600, 1800, "tail")
            )
        )

        // A second line "again tail" would span only 1800 - 1000 = 800 ms, under the 1000 ms
        // minimum, so all four words form a single 0-1800 line.
        assertEquals(
            listOf(CaptionResultsParser.Result(0, 1800, "hello world again tail")),
            parser.parse(response, params)
        )
    }

    @Test
    fun blankTextGivesNoCaptions() {
        val response = CaptionsApiResponse(" ", listOf(Segment(0, 500, "hello")))

        // The transcript is blank, so the segment that carries a real word still yields no
        // captions.
        assertEquals(emptyList<CaptionResultsParser.Result>(), parser.parse(response, params))
    }
}
