/*
 * Holds four fixed provider lists that are built when the object is first used, and answers
 * catalogue queries by returning, filtering or scanning them. Lookups by class, by simple name or
 * by id scan the joined list in order and return the first match. The makers for text, caption,
 * GIF, pixelation and LUT effects build drawables whose classes are in none of the lists, so the
 * lookups return null for them. The only mutable state is the GIF decoder provider, which must be
 * set before createGifEffect is called.
 */
package com.fenriro.sdk.effects.ve

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.effects.ve.`object`.BitmapEffectDrawable
import com.fenriro.sdk.effects.ve.`object`.GifDecoderProvider
import com.fenriro.sdk.effects.ve.`object`.GifEffectDrawable
import com.fenriro.sdk.effects.ve.blur.BlurEffectDrawable
import com.fenriro.sdk.effects.ve.equalizer.BaritoneEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.EchoEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.ElfEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.GiantEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.RobotEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.SquirrelEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.VibratoEqualizerEffect
import com.fenriro.sdk.effects.ve.lut.LutEffectDrawable
import com.fenriro.sdk.effects.ve.time.RapidEffectDrawable
import com.fenriro.sdk.effects.ve.time.SlowMotionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.FadeTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.ScrollDownTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.ScrollLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.ScrollRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.ScrollUpTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.SpinTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.effects.ve.transitions.WhipDownTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.WhipLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.WhipRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.WhipUpTransitionDrawable
import com.fenriro.sdk.effects.ve.visual.heatmap.HeatMapDrawable
import com.fenriro.sdk.effects.ve.visual.kaleidoscope.DSLRKaleidoscopeDrawable
import com.fenriro.sdk.effects.ve.visual.kaleidoscope.KaleidoscopeDrawable
import com.fenriro.sdk.effects.ve.visual.lumiere.LumiereDrawable
import com.fenriro.sdk.effects.ve.visual.transition.Transition4Drawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionDefocusDrawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionDiagonalDrawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionTunnelMirroredDrawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionTunnelVisionDrawable
import com.fenriro.sdk.effects.ve.visual.vhs.VHSDrawable
import com.fenriro.sdk.effects.ve.visual.zoom.Zoom2Drawable
import com.fenriro.sdk.effects.ve.visual.zoom.ZoomDrawable
import java.util.UUID

/**
 * The effect catalogue and the makers of the editor's effects.
 *
 * Every catalogued effect has a numeric id, stored in sessions: visual effects below 100 (100 is
 * the AR mask), time effects from 200, transitions from 300 and voice changers from 500. A
 * provider's [VideoEffectProvider.id] is that number as text.
 */
object VideoEffectsHelper {

    /**
     * Written only by setGifDecoderProvider and read only by createGifEffect. The object is
     * process-wide, so the last provider set applies to every caller.
     */
    private var gifDecoderProvider: GifDecoderProvider? = null

    /**
     * Ids 1 to 12. takeAvailableFxEffects filters this list without reordering it, so this order
     * is the order callers get. Each class should appear in one entry only, because a reverse
     * lookup by class stops at the first entry that matches.
     */
    private val fxEffects: List<VideoEffectProvider<VisualEffectDrawable>> = listOf(
        effect(1, R.string.visual_effect_zoom, R.drawable.ic_visual_effect_zoom, R.color.visual_effect_color_zoom, ZoomDrawable::class.java) { ZoomDrawable() },
        effect(2, R.string.visual_effect_zoom2, R.drawable.ic_visual_effect_zoom2, R.color.effect_default_color, Zoom2Drawable::class.java) { Zoom2Drawable() },
        effect(3, R.string.visual_effect_vhs, R.drawable.ic_visual_effect_vhs, R.color.visual_effect_color_vhs, VHSDrawable::class.java) { VHSDrawable() },
        effect(4, R.string.visual_effect_heat_map, R.drawable.ic_visual_effect_heat_map, R.color.effect_default_color, HeatMapDrawable::class.java) { HeatMapDrawable() },
        effect(5, R.string.visual_effect_kaleidoscope, R.drawable.ic_visual_effect_kaleidoscope, R.color.effect_default_color, KaleidoscopeDrawable::class.java) { KaleidoscopeDrawable() },
        effect(6, R.string.visual_effect_dslr_kaleidoscope, R.drawable.ic_visual_effect_dslr_kaleidoscope, R.color.effect_default_color, DSLRKaleidoscopeDrawable::class.java) { DSLRKaleidoscopeDrawable() },
        effect(7, R.string.visual_effect_lumiere, R.drawable.ic_visual_effect_lumiere, R.color.effect_default_color, LumiereDrawable::class.java) { LumiereDrawable() },
        effect(8, R.string.visual_effect_transition_defocus, R.drawable.ic_visual_effect_transition_defocus, R.color.effect_default_color, TransitionDefocusDrawable::class.java) { TransitionDefocusDrawable() },
        effect(9, R.string.visual_effect_transition_diagonal, R.drawable.ic_visual_effect_transition_diagonal, R.color.effect_default_color, TransitionDiagonalDrawable::class.java) { TransitionDiagonalDrawable() },
        effect(10, R.string.visual_effect_transition_tunnel_mirrored, R.drawable.ic_visual_effect_transition_tunnel_mirrored, R.color.effect_default_color, TransitionTunnelMirroredDrawable::class.java) { TransitionTunnelMirroredDrawable() },
        effect(11, R.string.visual_effect_transition_tunnel_vision, R.drawable.ic_visual_effect_transition_tunnel_vision, R.color.effect_default_color, TransitionTunnelVisionDrawable::class.java) { TransitionTunnelVisionDrawable() },
        effect(12, R.string.visual_effect_transition4, R.drawable.ic_visual_effect_transition4, R.color.effect_default_color, Transition4Drawable::class.java) { Transition4Drawable() },
    )

    /**
     * Speed effects, ids 201 and 202. Each provider holds a lambda, so every provide call makes a
     * new drawable rather than sharing one instance.
     */
    private val speedEffects: List<VideoEffectProvider<SpeedEffectDrawable>> = listOf(
        effect(201, R.string.time_effect_rapid, R.drawable.ic_time_effect_rapid, R.color.time_effect_color_rapid, RapidEffectDrawable::class.java) { RapidEffectDrawable() },
        effect(202, R.string.time_effect_slow_motion, R.drawable.ic_time_effect_slow_motion, R.color.time_effect_color_slow_motion, SlowMotionEffectDrawable::class.java) { SlowMotionEffectDrawable() },
    )

    /**
     * Transitions 301 to 310, built through transition(), which takes a thumbnail resource where
     * effect() takes a colour. They are joined into allEffects, so the same id and class lookups
     * find them.
     */
    private val transitionEffects: List<TransitionEffectProvider<VisualEffectDrawable>> = listOf(
        transition(301, R.string.transition_effect_fade, R.drawable.ic_transition_fade, R.drawable.ic_transition_thumb_fade, FadeTransitionDrawable::class.java) { FadeTransitionDrawable() },
        transition(302, R.string.transition_effect_scroll_left, R.drawable.ic_transition_scroll_left, R.drawable.ic_transition_thumb_scroll_left, ScrollLeftTransitionDrawable::class.java) { ScrollLeftTransitionDrawable() },
        transition(303, R.string.transition_effect_scroll_right, R.drawable.ic_transition_scroll_right, R.drawable.ic_transition_thumb_scroll_right, ScrollRightTransitionDrawable::class.java) { ScrollRightTransitionDrawable() },
        transition(304, R.string.transition_effect_scroll_up, R.drawable.ic_transition_scroll_up, R.drawable.ic_transition_thumb_scroll_up, ScrollUpTransitionDrawable::class.java) { ScrollUpTransitionDrawable() },
        transition(305, R.string.transition_effect_scroll_down, R.drawable.ic_transition_scroll_down, R.drawable.ic_transition_thumb_scroll_down, ScrollDownTransitionDrawable::class.java) { ScrollDownTransitionDrawable() },
        transition(306, R.string.transition_effect_whip_left, R.drawable.ic_transition_whip_left, R.drawable.ic_transition_thumb_whip_left, WhipLeftTransitionDrawable::class.java) { WhipLeftTransitionDrawable() },
        transition(307, R.string.transition_effect_whip_right, R.drawable.ic_transition_whip_right, R.drawable.ic_transition_thumb_whip_right, WhipRightTransitionDrawable::class.java) { WhipRightTransitionDrawable() },
        transition(308, R.string.transition_effect_whip_up, R.drawable.ic_transition_whip_up, R.drawable.ic_transition_thumb_whip_up, WhipUpTransitionDrawable::class.java) { WhipUpTransitionDrawable() },
        transition(309, R.string.transition_effect_whip_down, R.drawable.ic_transition_whip_down, R.drawable.ic_transition_thumb_whip_down, WhipDownTransitionDrawable::class.java) { WhipDownTransitionDrawable() },
        transition(310, R.string.transition_effect_spin, R.drawable.ic_transition_spin, R.drawable.ic_transition_thumb_spin, SpinTransitionDrawable::class.java) { SpinTransitionDrawable() },
    )

    /**
     * Voice changers 501 to 507. They share the provider type with the visual effects, so the same
     * lookups cover them.
     */
    private val equalizerEffects: List<VideoEffectProvider<EqualizerEffect>> = listOf(
        effect(501, R.string.equalizer_effect_baritone, R.drawable.ic_equalizer_effect_baritone, R.color.effect_default_color, BaritoneEqualizerEffect::class.java) { BaritoneEqualizerEffect() },
        effect(502, R.string.equalizer_effect_echo, R.drawable.ic_equalizer_effect_echo, R.color.effect_default_color, EchoEqualizerEffect::class.java) { EchoEqualizerEffect() },
        effect(503, R.string.equalizer_effect_elf, R.drawable.ic_equalizer_effect_elf, R.color.effect_default_color, ElfEqualizerEffect::class.java) { ElfEqualizerEffect() },
        effect(504, R.string.equalizer_effect_giant, R.drawable.ic_equalizer_effect_giant, R.color.effect_default_color, GiantEqualizerEffect::class.java) { GiantEqualizerEffect() },
        effect(505, R.string.equalizer_effect_robot, R.drawable.ic_equalizer_effect_robot, R.color.effect_default_color, RobotEqualizerEffect::class.java) { RobotEqualizerEffect() },
        effect(506, R.string.equalizer_effect_squirrel, R.drawable.ic_equalizer_effect_squirrel, R.color.effect_default_color, SquirrelEqualizerEffect::class.java) { SquirrelEqualizerEffect() },
        effect(507, R.string.equalizer_effect_vibrato, R.drawable.ic_equalizer_effect_vibrato, R.color.effect_default_color, VibratoEqualizerEffect::class.java) { VibratoEqualizerEffect() },
    )

    /**
     * Joined once in the order visual, speed, transition, voice, 31 entries in all, and every
     * lookup scans them linearly. Classes are compared with ==, so a subclass of a listed drawable
     * gets no id. For example, getClassByEffectId(301) compares against the string "301" and
     * returns FadeTransitionDrawable. getResIdByEffectClass matches simple names only, so a class
     * with the same simple name in another package resolves to the listed one's id.
     */
    private val allEffects: List<VideoEffectProvider<Any>> =
        fxEffects + speedEffects + transitionEffects + equalizerEffects

    /**
     * Where GIF stickers are decoded; set once the SDK's modules are loaded.
     */
    fun setGifDecoderProvider(provider: GifDecoderProvider) {
        // Replaces any earlier provider. GIF effects already made keep the provider they were
        // given at construction.
        gifDecoderProvider = provider
    }

    /**
     * The visual effects whose names (in the current language) [enabledEffects] lists.
     */
    fun takeAvailableFxEffects(
        context: Context,
        enabledEffects: List<String>
    ): List<VideoEffectProvider<VisualEffectDrawable>> =
        fxEffects.filter { context.getString(it.nameRes) in enabledEffects }

    /**
     * Every visual effect, for the auto-cut theme engine to choose from.
     */
    fun takeAvailableFxEffectsAutoCut(context: Context): List<VideoEffectProvider<VisualEffectDrawable>> =
        fxEffects

    /**
     * Returns the whole list without reading the context. It is the same list instance as the
     * auto-cut variant below.
     */
    fun takeAvailableTransitionEffects(context: Context): List<TransitionEffectProvider<VisualEffectDrawable>> =
        transitionEffects

    /**
     * The same list as takeAvailableTransitionEffects, so the auto-cut engine may pick any
     * transition.
     */
    fun takeAvailableTransitionEffectsAutoCut(context: Context): List<TransitionEffectProvider<VisualEffectDrawable>> =
        transitionEffects

    /**
     * Every speed effect. The context is not read.
     */
    fun takeAvailableSpeedEffects(context: Context): List<VideoEffectProvider<SpeedEffectDrawable>> =
        speedEffects

    /**
     * Every voice changer. The context is not read.
     */
    fun takeAvailableEqualizerEffects(context: Context): List<VideoEffectProvider<EqualizerEffect>> =
        equalizerEffects

    /**
     * The id of a catalogued effect, or null for any other class.
     */
    fun getIdByEffectClass(clazz: Class<*>): Long? =
        allEffects.firstOrNull { it.clazz == clazz }?.id?.toLong()

    /**
     * The id of the catalogued effect whose class has this simple name, or null.
     */
    fun getResIdByEffectClass(simpleName: String): Int? =
        allEffects.firstOrNull { it.clazz.simpleName == simpleName }?.id?.toInt()

    /**
     * The class of the catalogued effect with this id, or null for an unknown id.
     */
    fun getClassByEffectId(id: Long): Class<*>? =
        allEffects.firstOrNull { it.id == id.toString() }?.clazz

    /**
     * A colour filter from the LUT image file at [lutPath]. The filter is drawn at the size of the
     * frames it gets, whatever [videoSize] is.
     */
    fun createLutEffect(lutPath: String, videoSize: Size): VisualEffectDrawable = LutEffectDrawable(lutPath)

    /**
     * A text, [bitmap] drawn in [rectParams].
     */
    fun createTextEffect(uuid: UUID, bitmap: Bitmap, rectParams: RectParams): VisualEffectDrawable =
        BitmapEffectDrawable(uuid, bitmap, rectParams, TEXT_TYPE)

    /**
     * A caption, [bitmap] drawn in [rectParams].
     */
    fun createCaptionsEffect(uuid: UUID, bitmap: Bitmap, rectParams: RectParams): VisualEffectDrawable =
        BitmapEffectDrawable(uuid, bitmap, rectParams, CAPTIONS_TYPE)

    /**
     * A GIF sticker from [uri] drawn in [rectParams]; needs the decoder provider set.
     */
    fun createGifEffect(uuid: UUID, uri: Uri, rectParams: RectParams): VisualEffectDrawable =
        GifEffectDrawable(
            uuid,
            uri,
            rectParams,
            checkNotNull(gifDecoderProvider) { "No GIF decoder provider is set" }
        )

    /**
     * A pixelation where [maskBitmap] is opaque, in squares of [squareSize] pixels.
     */
    fun createBlurEffect(uuid: UUID, maskBitmap: Bitmap, rectParams: RectParams, squareSize: Int): VisualEffectDrawable =
        BlurEffectDrawable(uuid, maskBitmap, rectParams, squareSize)

    /**
     * Stores the numeric id as text in the provider. The lookups convert it back with toLong or
     * toInt, or compare it against id.toString(), so ids must stay plain decimal integers without
     * leading zeros.
     */
    private fun <T : Any> effect(
        id: Int,
        nameRes: Int,
        iconRes: Int,
        colorRes: Int,
        clazz: Class<out T>,
        factory: () -> T
    ) = VideoEffectProvider(id.toString(), nameRes, iconRes, colorRes, clazz, factory)

    /**
     * The same id handling as effect(), with a thumbnail resource in place of the colour.
     */
    private fun <T : Any> transition(
        id: Int,
        nameRes: Int,
        iconRes: Int,
        thumbRes: Int,
        clazz: Class<out T>,
        factory: () -> T
    ) = TransitionEffectProvider(id.toString(), nameRes, iconRes, thumbRes, nameRes, clazz, factory)

    /**
     * Type codes passed to BitmapEffectDrawable to tell a text from a caption, since both use the
     * same drawable class.
     */
    private const val TEXT_TYPE = 7
    private const val CAPTIONS_TYPE = 10
}
