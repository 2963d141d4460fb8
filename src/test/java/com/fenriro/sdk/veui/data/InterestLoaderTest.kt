package com.fenriro.sdk.veui.data

import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.ui.interaction.InterestResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * E7 interest sticker: what is typed is completed from the topics, those starting with it first;
 * a query that matches nothing is the failure the screen reports.
 */
class InterestLoaderTest {

    @Test
    fun topicsStartingWithTheQueryComeBeforeThoseContainingIt() {
        val result = InterestLoader().loadInterests("ga") as InterestResult.Success

        assertEquals(listOf(InterestData("Gaming"), InterestData("Gardening"), InterestData("Yoga")), result.interests)
    }

    @Test
    fun aQueryMatchingNoTopicFails() {
        val result = InterestLoader().loadInterests("zzz") as InterestResult.Failure

        assertTrue(result.exception is InterestLoadingException)
    }
}
