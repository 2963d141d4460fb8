/*
 * Tests the value rules of ObjectEffect through its TextEffect, BlurEffect and StickerEffect
 * subclasses, all built on one shared coordinates value and a 4x4 bitmap. Equality and hashCode
 * rest on the effect's kind and uuid alone. That lets the replace extension swap a changed copy
 * into a set, and it keeps a blur whose selected flag changes findable in a HashSet.
 * isCaptionEffect follows the appearance's flag unless a constructor argument sets it. Blur shapes
 * round-trip through their toString names, and sameHiRes tells a resolution change from a plain
 * move or scale.
 */
package com.fenriro.sdk.veui.domain.effects

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import com.fenriro.sdk.veui.ext.replace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.UUID

/** The object effect model: an effect's identity across copies, captions, blur shapes, stickers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ObjectEffectTest {

    /**
     * One coordinates value shared by every effect here; all changes go through copy, so the
     * shared value stays as built.
     */
    private val coordinates = ObjectEffectCoordinatesParams(100f, 200f, 300f, 80f, 1f, 0f)
    private val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)

    /**
     * The isCaption argument fills the slot that text effects read their caption flag from, as the
     * caption tests below show.
     */
    private fun appearance(text: String, isCaption: Boolean) = JallaLioAppearanceParams(
        text, null, 0, 80f, intArrayOf(text.length), 1, 2, 0, false, "Roboto", isCaption, 0L
    )

    /**
     * A new random uuid is drawn on each call unless one is passed, so two plain calls give
     * effects that are not equal.
     */
    private fun text(uuid: ParcelUuid = ParcelUuid(UUID.randomUUID()), isCaption: Boolean = false) =
        ObjectEffect.TextEffect(
            uuid, 1000L, 2000L, 0, coordinates, 5L, appearance("Hello", isCaption), bitmap
        )

    private fun blur(uuid: ParcelUuid) = ObjectEffect.BlurEffect(
        uuid, 0L, 3000L, 1, coordinates, 5L, false, "Blur 1", 1,
        ObjectEffect.BlurEffect.ShapeType.Circle, bitmap, 20
    )

    @Test
    fun aMovedCaptionReplacesItsOlderVersionInTheEffectSet() {
        val caption = text(isCaption = true)
        val other = text()
        val effects = mutableSetOf<ObjectEffect>(caption, other)

        val moved = caption.copy(
            coordinatesParams = coordinates.copy(x = 10f, y = 20f),
            creationTimestampMs = 9L
        )
        // Because moved equals the stored caption by uuid, a plain add would keep the old
        // instance. replace has to take out the old caption and put moved in.
        effects.replace(moved)

        assertEquals(2, effects.size)
        val stored = effects.first { it.uuid == caption.uuid }
        // assertSame rather than assertEquals: the two are equal by uuid anyway, so only identity
        // proves that the new copy went in.
        assertSame(moved, stored)
        assertEquals(10f, stored.coordinatesParams.x)
        assertTrue(stored.isCaptionEffect)
        assertFalse(other.isCaptionEffect)
    }

    @Test
    fun anEffectIsKnownByItsKindAndUuidOnly() {
        val uuid = ParcelUuid(UUID.randomUUID())
        val effect = text(uuid)

        // A different start time and a different appearance still compare equal, because only the
        // kind and the uuid count.
        assertEquals(effect, effect.copy(startOnTimelineMs = 0L, appearanceParams = appearance("Bye", false)))
        assertEquals(effect.hashCode(), effect.copy(timelineIndex = 3).hashCode())
        assertNotEquals(effect, text())
        // The same uuid in a different kind is still not equal: a blur never matches a text
        // effect.
        assertFalse(effect.equals(blur(uuid)))
    }

    @Test
    fun aBlurStaysFindableInASetWhileItsSelectionChanges() {
        val effect = blur(ParcelUuid(UUID.randomUUID()))
        val effects = hashSetOf<ObjectEffect>(effect)

        // The flag changes after the effect is inserted; the lookups below pass only because
        // selected is not part of hashCode.
        effect.selected = true

        assertTrue(effects.contains(effect))
        assertTrue(effects.remove(effect))
    }

    @Test
    fun captionFlagFollowsTheAppearanceUnlessGiven() {
        val restored = text(isCaption = true)
        // The trailing true sets the caption flag directly and wins over the appearance's false.
        val given = ObjectEffect.TextEffect(
            ParcelUuid(UUID.randomUUID()), 0L, 1000L, 0, coordinates, 5L, appearance("Hi", false), bitmap, true
        )

        assertTrue(restored.isCaptionEffect)
        assertTrue(given.isCaptionEffect)
        assertFalse(blur(ParcelUuid(UUID.randomUUID())).isCaptionEffect)
    }

    @Test
    fun blurShapesAreReadBackFromTheNamesTheyAreStoredUnder() {
        val circle = ObjectEffect.BlurEffect.ShapeType.Circle.toString()
        val square = ObjectEffect.BlurEffect.ShapeType.Square.toString()

        assertTrue(ObjectEffect.BlurEffect.ShapeType.isCircle(circle))
        assertFalse(ObjectEffect.BlurEffect.ShapeType.isSquare(circle))
        assertTrue(ObjectEffect.BlurEffect.ShapeType.isSquare(square))
        // A name that is neither shape's stored name matches neither check.
        assertFalse(ObjectEffect.BlurEffect.ShapeType.isCircle("Triangle"))
    }

    @Test
    fun aStickerIsReloadedOnlyWhenItsResolutionChanged() {
        val sticker = ObjectEffect.StickerEffect(
            ParcelUuid(UUID.randomUUID()), 0L, 3000L, 0, coordinates, 5L,
            Uri.parse("file:///gifs/a.gif"), false, "cat", "https://example.com/a.gif"
        )

        // A scale change keeps the same resolution, so sameHiRes holds; flipping isHiRes breaks
        // it.
        assertTrue(sticker.sameHiRes(sticker.copy(coordinatesParams = coordinates.copy(scale = 2f))))
        assertFalse(sticker.sameHiRes(sticker.copy(isHiRes = true)))
    }
}
