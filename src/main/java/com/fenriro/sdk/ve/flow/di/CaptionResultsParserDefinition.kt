package com.fenriro.sdk.ve.flow.di

import ah.a_2
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser

/**
 * Scope and parameters are ignored; each invoke constructs a new CaptionResultsParser.
 */
internal object CaptionResultsParserDefinition : (a_2, xg.a_2) -> CaptionResultsParser {
    override fun invoke(scope: a_2, parameters: xg.a_2): CaptionResultsParser {
        return CaptionResultsParser()
    }
}
