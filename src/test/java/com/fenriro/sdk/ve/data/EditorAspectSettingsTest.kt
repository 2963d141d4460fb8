/*
 * Checks three things about the editor's aspects. detectAspectSettings must return a fixed aspect
 * object for a ratio it knows and wrap any other ratio in Original. EditorAspectProvider must
 * offer four aspects with 9:16 as the default. Aspects written to and read back from a Parcel must
 * keep their equality and their aspectRatio.
 */
package com.fenriro.sdk.ve.data

import android.app.Application
import android.os.Parcel
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The editor's aspects: recognising a stored ratio, the default, and passing one in a Bundle. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorAspectSettingsTest {

    @Test
    fun aStoredRatioIsAFixedAspectOrTheOriginalOne() {
        // assertSame: known ratios must return the fixed singletons themselves, not equal copies.
        // For example, 0.5625 is 9/16 and 0.8 is 4/5.
        assertSame(EditorAspectSettings._16_9, EditorAspectSettings.detectAspectSettings(16.0 / 9.0))
        assertSame(EditorAspectSettings._9_16, EditorAspectSettings.detectAspectSettings(0.5625))
        assertSame(EditorAspectSettings._4_5, EditorAspectSettings.detectAspectSettings(0.8))
        // A ratio of 1.0 matches none of the fixed aspects, so it comes back as Original holding
        // 1.0, which is compared with equals.
        assertEquals(
            EditorAspectSettings.Original(AspectRatio(1.0)),
            EditorAspectSettings.detectAspectSettings(1.0)
        )
    }

    @Test
    fun theEditorOffersTheFixedAspectsVerticalFirst() {
        val data = EditorAspectProvider().provide()

        assertSame(EditorAspectSettings._9_16, data.default)
        assertEquals(4, data.allAspects.size)
    }

    @Test
    fun aspectsSurviveTheBundle() {
        // Each pass round-trips one parcelable: an Original with its own ratio, then a fixed
        // aspect.
        listOf<AspectSettings>(EditorAspectSettings.Original(AspectRatio(0.75)), EditorAspectSettings._4_3).forEach {
            val parcel = Parcel.obtain()
            parcel.writeParcelable(it, 0)
            // Rewinds the parcel so the read starts at what was just written.
            parcel.setDataPosition(0)
            // The AspectSettings class loader is passed so the parcel can find the concrete class
            // that was written.
            val restored = parcel.readParcelable<AspectSettings>(AspectSettings::class.java.classLoader)
            parcel.recycle()
            assertEquals(it, restored)
            assertEquals(it.aspectRatio, restored?.aspectRatio)
        }
    }
}
