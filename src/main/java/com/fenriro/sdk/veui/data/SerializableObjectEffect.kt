/*
 * Converts video-editor effect parameters to org.json objects and back, with one nested object per
 * effect kind: timed effects, auto-cut themes, auto-cut effect lists, blur, sticker, text and
 * music. Each nested object pairs a create…JsonObject writer with an extract… reader that uses the
 * same key constants, so renaming a key stops earlier written data from being read. Readers walk a
 * JSONArray and wrap each item in runCatching, so a malformed entry is dropped and the rest keep
 * their order. Auto-cut themes and auto-cut effects reuse TimedEffect for their nested effect
 * lists. Blur, sticker and text share the coordinates helpers and the time keys declared at the
 * bottom of the outer object.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.getBooleanOrNull
import com.fenriro.sdk.core.ext.getFloat
import com.fenriro.sdk.core.ext.getFloatOrNull
import com.fenriro.sdk.core.ext.getIntArray
import com.fenriro.sdk.core.ext.getJSONArrayOrNull
import com.fenriro.sdk.core.ext.getLongOrNull
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutTheme
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import org.json.JSONArray
import org.json.JSONObject

internal object SerializableObjectEffect {

    /**
     * Serializes timed effects by drawable class name, start, duration, numeric type and
     * additional info; AutoCutTheme and AutoCut pass their effect lists through here.
     */
    object TimedEffect {
        /**
         * Key string exposed to callers, as are the other KEY constants below; nothing inside this
         * object reads it.
         */
        const val KEY = "timedEffectsOnVideo"

        private const val FIELD_CLASS_NAME = "class_name"
        private const val FIELD_TYPE = "type"
        private const val FIELD_ADDITIONAL_INFO = "additional_info"

        /**
         * Start and duration go under the shared start_time and duration keys declared on the
         * outer object, so their names match the ones blur, sticker, text and music use.
         */
        fun createTimedEffectJsonObject(effect: SerializableTimedEffectParams): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_CLASS_NAME to effect.drawableClassName,
                    FIELD_START_TIME_MS to effect.startOnTimelineMs,
                    FIELD_DURATION_MS to effect.effectDurationMs,
                    FIELD_TYPE to effect.type,
                    FIELD_ADDITIONAL_INFO to effect.additionalInfo,
                )
            )

        /**
         * Every field is read with a throwing getter, so an item missing any of the five keys, or
         * holding a non-numeric start, duration or type, throws inside runCatching and is skipped.
         * Example: for [valid, {no "duration"}, valid] the result has two entries, the first and
         * the third, in that order. An empty array gives an empty list.
         */
        fun extractTimedEffects(sourceJsonArray: JSONArray): List<SerializableTimedEffectParams> = buildList {
            (0 until sourceJsonArray.length()).forEach { arrayItemIndex ->
                runCatching {
                    val itemJsonObject = sourceJsonArray.getJSONObject(arrayItemIndex)
                    val drawableClassName = itemJsonObject.getString(FIELD_CLASS_NAME)
                    val startOnTimelineMs = itemJsonObject.getLong(FIELD_START_TIME_MS)
                    val effectDurationMs = itemJsonObject.getLong(FIELD_DURATION_MS)
                    val type = itemJsonObject.getInt(FIELD_TYPE)
                    // additional_info is required as well; an item that lacks it is dropped like
                    // any other incomplete item.
                    val additionalInfo = itemJsonObject.getString(FIELD_ADDITIONAL_INFO)
                    SerializableTimedEffectParams(
                        drawableClassName = drawableClassName,
                        startOnTimelineMs = startOnTimelineMs,
                        effectDurationMs = effectDurationMs,
                        type = type,
                        additionalInfo = additionalInfo,
                    )
                }.onSuccess {
                    add(it)
                }
            }
        }
    }

    /**
     * Wraps the list of auto-cut themes together with the index of the selected one.
     */
    object AutoCutThemes {
        const val KEY = "autocutThemes"

        private const val FIELD_SELECTED_INDEX = "selectedIndex"
        private const val FIELD_THEMES = "themes"

        /**
         * Each theme is written by AutoCutTheme, which nests its timed effects through
         * TimedEffect, so the output has three levels: this object, the themes array, and each
         * theme's effects array.
         */
        fun createAutoCutThemesJsonObject(autoCutTheme: SerializableAutoCutThemeParams): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_SELECTED_INDEX to autoCutTheme.selectedThemeIndex,
                    FIELD_THEMES to JSONArray(
                        autoCutTheme.themes.map { AutoCutTheme.createAutoCutThemeJsonObject(it) }
                    ),
                )
            )

        /**
         * Returns null only when the themes key is absent or not an array; an empty themes array
         * still gives params with an empty list.
         */
        fun extractAutoCutThemeParams(jsonObject: JSONObject): SerializableAutoCutThemeParams? {
            // optInt gives 0 when selectedIndex is missing or not numeric. The value is kept as
            // stored and is not compared with the number of themes read.
            val selectedIndex: Int = jsonObject.optInt(FIELD_SELECTED_INDEX)
            val themes: List<SerializableAutoCutTheme>? = jsonObject.optJSONArray(FIELD_THEMES)
                ?.let { AutoCutTheme.extractAutoCutThemeJsonObject(it) }
            return if (themes != null) {
                SerializableAutoCutThemeParams(
                    selectedThemeIndex = selectedIndex,
                    themes = themes
                )
            } else {
                null
            }
        }
    }

    /**
     * Serializes one auto-cut theme: its track metadata plus its list of timed effects.
     */
    object AutoCutTheme {

        private const val FIELD_TRACK_ID = "trackId"
        private const val FIELD_TRACK_NAME = "trackName"
        private const val FIELD_TRACK_ARTIST = "trackArtist"
        private const val FIELD_TRACK_URL = "trackUrl"
        private const val FIELD_TRACK_COVER_URL = "trackCoverUrl"
        private const val FIELD_TRACK_DURATION = "trackDuration"
        private const val FIELD_SUBTITLE = "subtitle"
        private const val FIELD_EFFECTS = "effects"

        fun createAutoCutThemeJsonObject(
            autoCutTheme: SerializableAutoCutTheme,
        ): JSONObject = JSONObject(
            mapOf(
                FIELD_TRACK_ID to autoCutTheme.trackId,
                FIELD_TRACK_NAME to autoCutTheme.trackName,
                FIELD_TRACK_ARTIST to autoCutTheme.trackArtist,
                FIELD_TRACK_URL to autoCutTheme.trackUrl,
                FIELD_TRACK_COVER_URL to autoCutTheme.trackCoverUrl,
                FIELD_TRACK_DURATION to autoCutTheme.trackDuration,
                FIELD_SUBTITLE to autoCutTheme.subtitle,
                FIELD_EFFECTS to JSONArray(autoCutTheme.effects.map { TimedEffect.createTimedEffectJsonObject(it) })
            )
        )

        /**
         * Unlike the other readers, every field here uses an opt getter, so a missing string
         * becomes an empty string, a missing duration becomes 0 and a missing effects array
         * becomes an empty list. Only an entry that is not a JSON object, or an exception while
         * building the theme, causes the theme to be skipped.
         */
        fun extractAutoCutThemeJsonObject(
            sourceJsonArray: JSONArray,
        ): List<SerializableAutoCutTheme> = buildList {
            (0 until sourceJsonArray.length()).forEach { position ->
                runCatching {
                    sourceJsonArray.getJSONObject(position).let { itemJsonObject ->
                        val trackId = itemJsonObject.optString(FIELD_TRACK_ID)
                        val trackName = itemJsonObject.optString(FIELD_TRACK_NAME)
                        val trackArtist = itemJsonObject.optString(FIELD_TRACK_ARTIST)
                        val trackUrl = itemJsonObject.optString(FIELD_TRACK_URL)
                        val trackCoverUrl = itemJsonObject.optString(FIELD_TRACK_COVER_URL)
                        // optLong gives 0 when trackDuration is missing or not numeric.
                        val trackDuration = itemJsonObject.optLong(FIELD_TRACK_DURATION)
                        val subtitle = itemJsonObject.optString(FIELD_SUBTITLE)
                        // Bad effects inside a theme are dropped one at a time by
                        // extractTimedEffects; they do not cause the whole theme to be skipped.
                        val effects = itemJsonObject.optJSONArray(FIELD_EFFECTS)
                            ?: JSONArray()
                        SerializableAutoCutTheme(
                            trackId = trackId,
                            trackName = trackName,
                            trackArtist = trackArtist,
                            trackUrl = trackUrl,
                            trackCoverUrl = trackCoverUrl,
                            subtitle = subtitle,
                            trackDuration = trackDuration,
                            effects = TimedEffect.extractTimedEffects(effects)
                        )
                    }
                }.onSuccess {
                    add(it)
                }
            }
        }
    }

    /**
     * Holds a flat list of auto-cut timed effects, with no theme data.
     */
    object AutoCut {
        const val KEY = "autocut"

        private const val FIELD_EFFECTS = "effects"

        fun createAutoCutEffectsJsonObject(
            effects: SerializableAutoCutEffectsParams,
        ): JSONObject = JSONObject(
            mapOf(
                FIELD_EFFECTS to JSONArray(
                    effects.effects.map { TimedEffect.createTimedEffectJsonObject(it) }
                )
            )
        )

        /**
         * Never returns null. A missing or non-array effects key gives params with an empty list,
         * and extractTimedEffects filters out malformed entries.
         */
        fun extractAutoCutEffects(jsonObject: JSONObject): SerializableAutoCutEffectsParams {
            val jsonArray = jsonObject.optJSONArray(FIELD_EFFECTS)
                ?: JSONArray()
            return SerializableAutoCutEffectsParams(
                TimedEffect.extractTimedEffects(jsonArray)
            )
        }
    }

    /**
     * Serializes blur effects with position, timing, title, type, a bitmap URI and a square size.
     */
    object Blur {
        const val KEY = "pixelateOnVideo"

        private const val FIELD_UUID = "uuid"
        private const val FIELD_COORDINATES_PARAMS = "coordinates_params"
        private const val FIELD_TITLE = "title"
        private const val FIELD_TITLE_INDEX = "title_index"
        private const val FIELD_TYPE = "type"
        private const val FIELD_BITMAP_URI = "bitmap_uri"
        private const val FIELD_SQUARE_SIZE = "square_size"

        /**
         * UUID and bitmap URI are written as strings, which extractBlurEffects parses back with
         * ParcelUuid.fromString and Uri.parse. Coordinates go through the shared toJson helper.
         */
        fun createBlurEffectJsonObject(
            effect: SerializableObjectEffectParams.Blur,
        ): JSONObject = JSONObject(
            mapOf(
                FIELD_UUID to effect.uuid.toString(),
                FIELD_START_TIME_MS to effect.startOnTimelineMs,
                FIELD_DURATION_MS to effect.effectDurationMs,
                FIELD_TIMELINE_INDEX to effect.timelineIndex,
                FIELD_COORDINATES_PARAMS to toJson(effect.coordinatesParams),
                FIELD_CREATION_TIMESTAMP_MS to effect.creationTimestampMs,
                FIELD_TITLE to effect.title,
                FIELD_TITLE_INDEX to effect.titleIndex,
                FIELD_TYPE to effect.type,
                FIELD_BITMAP_URI to effect.bitmapUri.toString(),
                FIELD_SQUARE_SIZE to effect.squareSize
            )
        )

        /**
         * All eleven fields are required. A uuid that is not a valid UUID string makes
         * ParcelUuid.fromString throw, and a missing coordinates_params object makes getJSONObject
         * throw. In either case runCatching drops that blur and moves on to the next index.
         */
        fun extractBlurEffects(sourceJsonArray: JSONArray): List<SerializableObjectEffectParams.Blur> = buildList {
            (0 until sourceJsonArray.length()).forEach { arrayItemIndex ->
                runCatching {
                    val itemJsonObject = sourceJsonArray.getJSONObject(arrayItemIndex)
                    val uuid = ParcelUuid.fromString(itemJsonObject.getString(FIELD_UUID))
                    val coordinatesParams =
                        itemJsonObject.getJSONObject(FIELD_COORDINATES_PARAMS).toObjectEffectCoordinatesParams()
                    val startOnTimelineMs = itemJsonObject.getLong(FIELD_START_TIME_MS)
                    val effectDurationMs = itemJsonObject.getLong(FIELD_DURATION_MS)
                    val timelineIndex = itemJsonObject.getInt(FIELD_TIMELINE_INDEX)
                    val creationTimestampMs = itemJsonObject.getLong(FIELD_CREATION_TIMESTAMP_MS)
                    val title = itemJsonObject.getString(FIELD_TITLE)
                    val titleIndex = itemJsonObject.getInt(FIELD_TITLE_INDEX)
                    // type is read as a string here, while TimedEffect stores its type as an int;
                    // the two share the key name but not the kind of value.
                    val type = itemJsonObject.getString(FIELD_TYPE)
                    val bitmapUri = Uri.parse(itemJsonObject.getString(FIELD_BITMAP_URI))
                    val squareSize = itemJsonObject.getInt(FIELD_SQUARE_SIZE)
                    SerializableObjectEffectParams.Blur(
                        uuid = uuid,
                        coordinatesParams = coordinatesParams,
                        effectDurationMs = effectDurationMs,
                        startOnTimelineMs = startOnTimelineMs,
                        timelineIndex = timelineIndex,
                        creationTimestampMs = creationTimestampMs,
                        title = title,
                        titleIndex = titleIndex,
                        type = type,
                        bitmapUri = bitmapUri,
                        squareSize = squareSize,
                    )
                }.onSuccess {
                    add(it)
                }
            }
        }
    }

    /**
     * Serializes sticker effects: a URI, position and timing, a title, and a high-resolution flag
     * with its URL.
     */
    object Sticker {
        const val KEY = "gifOnVideo"

        private const val FIELD_UUID = "uuid"
        private const val FIELD_COORDINATES_PARAMS = "coordinates_params"
        private const val FIELD_TITLE = "title"
        private const val FIELD_URI = "uri"
        private const val FIELD_IS_HI_RES = "is_hi_res"
        private const val FIELD_HI_RES_URL = "hi_res_url"

        /**
         * The fields are listed in a different order from the blur writer; the readers look keys
         * up by name, so key order in the JSON object does not matter.
         */
        fun createStickerEffectJsonObject(
            effect: SerializableObjectEffectParams.Sticker,
        ): JSONObject = JSONObject(
            mapOf(
                FIELD_UUID to effect.uuid.toString(),
                FIELD_URI to effect.uri.toString(),
                FIELD_START_TIME_MS to effect.startOnTimelineMs,
                FIELD_DURATION_MS to effect.effectDurationMs,
                FIELD_TIMELINE_INDEX to effect.timelineIndex,
                FIELD_TITLE to effect.title,
                FIELD_COORDINATES_PARAMS to toJson(effect.coordinatesParams),
                FIELD_CREATION_TIMESTAMP_MS to effect.creationTimestampMs,
                FIELD_IS_HI_RES to effect.isHiRes,
                FIELD_HI_RES_URL to effect.hiResUrl,
            )
        )

        /**
         * Every field, including is_hi_res and hi_res_url, is read with a throwing getter. A
         * sticker stored without the high-resolution fields is therefore dropped rather than given
         * defaults.
         */
        fun extractStickerEffects(sourceJsonArray: JSONArray): List<SerializableObjectEffectParams.Sticker> =
            buildList {
                (0 until sourceJsonArray.length()).forEach { arrayItemIndex ->
                    runCatching {
                        val itemJsonObject = sourceJsonArray.getJSONObject(arrayItemIndex)
                        val uuid = ParcelUuid.fromString(itemJsonObject.getString(FIELD_UUID))
                        val coordinatesParams =
                            itemJsonObject.getJSONObject(FIELD_COORDINATES_PARAMS).toObjectEffectCoordinatesParams()
                        val startOnTimelineMs = itemJsonObject.getLong(FIELD_START_TIME_MS)
                        val effectDurationMs = itemJsonObject.getLong(FIELD_DURATION_MS)
                        val timelineIndex = itemJsonObject.getInt(FIELD_TIMELINE_INDEX)
                        val creationTimestampMs = itemJsonObject.getLong(FIELD_CREATION_TIMESTAMP_MS)
                        val uri = Uri.parse(itemJsonObject.getString(FIELD_URI))
                        val title = itemJsonObject.getString(FIELD_TITLE)
                        val isHiRes = itemJsonObject.getBoolean(FIELD_IS_HI_RES)
                        val hiResUrl = itemJsonObject.getString(FIELD_HI_RES_URL)
                        SerializableObjectEffectParams.Sticker(
                            uuid = uuid,
                            coordinatesParams = coordinatesParams,
                            effectDurationMs = effectDurationMs,
                            startOnTimelineMs = startOnTimelineMs,
                            timelineIndex = timelineIndex,
                            creationTimestampMs = creationTimestampMs,
                            uri = uri,
                            title = title,
                            isHiRes = isHiRes,
                            hiResUrl = hiResUrl,
                        )
                    }.onSuccess {
                        add(it)
                    }
                }
            }
    }

    /**
     * Serializes text effects: a bitmap URI, position and timing, and a nested appearance object
     * built by the private toJson overload below.
     */
    object Text {
        const val KEY = "jallaLio"

        private const val FIELD_UUID = "uuid"
        private const val FIELD_APPEARANCE_PARAMS = "appearance_params"
        private const val FIELD_COORDINATES_PARAMS = "coordinates_params"
        private const val FIELD_BITMAP_URI = "bitmap_uri"

        /**
         * These keys belong to the nested appearance object, not to the outer text effect object.
         */
        private const val FIELD_APPEARANCE_TEXT = "text"
        private const val FIELD_APPEARANCE_ALIGNMENT_TYPE = "alignment_type"
        private const val FIELD_APPEARANCE_TYPEFACE_INDEX = "typeface_index"
        private const val FIELD_APPEARANCE_TEXT_FILL_BACKGROUND = "text_fill_background"
        private const val FIELD_APPEARANCE_FOREGROUND_COLOR_RES = "foreground_color"
        private const val FIELD_APPEARANCE_BACKGROUND_COLOR_RES = "background_color"
        private const val FIELD_APPEARANCE_TEXT_FONT_NAME = "text_font_name"
        private const val FIELD_TEXT_SEGMENTS = "text_segments"

        private const val FIELD_IS_CAPTION_EFFECT = "is_caption_effect"
        private const val FIELD_LINK = "link"
        private const val FIELD_TEXT_STYLE_ID = "text_style_id"
        private const val FIELD_TEXT_FONT_SIZE = "text_font_size"

        /**
         * Inside Text, toJson(appearanceParams) resolves by argument type to the private overload
         * in this object, and toJson(coordinatesParams) resolves to the outer coordinates helper.
         */
        fun createTextEffectJsonObject(
            textEffect: SerializableObjectEffectParams.Text,
        ): JSONObject = JSONObject(
            mapOf(
                FIELD_UUID to textEffect.uuid.toString(),
                FIELD_BITMAP_URI to textEffect.bitmapUri.toString(),
                FIELD_START_TIME_MS to textEffect.startOnTimelineMs,
                FIELD_DURATION_MS to textEffect.effectDurationMs,
                FIELD_TIMELINE_INDEX to textEffect.timelineIndex,
                FIELD_APPEARANCE_PARAMS to toJson(textEffect.appearanceParams),
                FIELD_COORDINATES_PARAMS to toJson(textEffect.coordinatesParams),
                FIELD_CREATION_TIMESTAMP_MS to textEffect.creationTimestampMs,
            )
        )

        /**
         * Both nested objects are required. A failure while reading appearance_params or
         * coordinates_params throws into runCatching and drops the whole text effect.
         */
        fun extractTextEffects(sourceJsonArray: JSONArray): List<SerializableObjectEffectParams.Text> =
            buildList {
                (0 until sourceJsonArray.length()).forEach { arrayItemIndex ->
                    runCatching {
                        val itemJsonObject = sourceJsonArray.getJSONObject(arrayItemIndex)
                        val uuid = ParcelUuid.fromString(itemJsonObject.getString(FIELD_UUID))
                        val appearanceParams =
                            itemJsonObject.getJSONObject(FIELD_APPEARANCE_PARAMS).toJallaLioAppearanceParams()
                        val coordinatesParams =
                            itemJsonObject.getJSONObject(FIELD_COORDINATES_PARAMS).toObjectEffectCoordinatesParams()
                        val bitmapUri = Uri.parse(itemJsonObject.getString(FIELD_BITMAP_URI))
                        val startOnTimelineMs = itemJsonObject.getLong(FIELD_START_TIME_MS)
                        val effectDurationMs = itemJsonObject.getLong(FIELD_DURATION_MS)
                        val timelineIndex = itemJsonObject.getInt(FIELD_TIMELINE_INDEX)
                        val creationTimestampMs = itemJsonObject.getLong(FIELD_CREATION_TIMESTAMP_MS)
                        SerializableObjectEffectParams.Text(
                            uuid = uuid,
                            appearanceParams = appearanceParams,
                            coordinatesParams = coordinatesParams,
                            effectDurationMs = effectDurationMs,
                            startOnTimelineMs = startOnTimelineMs,
                            timelineIndex = timelineIndex,
                            creationTimestampMs = creationTimestampMs,
                            bitmapUri = bitmapUri,
                        )
                    }.onSuccess {
                        add(it)
                    }
                }
            }

        /**
         * Writes all twelve appearance fields. The segment list is wrapped in a JSONArray, which
         * the reader turns back with getIntArray.
         */
        private fun toJson(appearance: JallaLioAppearanceParams): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_APPEARANCE_TEXT to appearance.text,
                    FIELD_APPEARANCE_ALIGNMENT_TYPE to appearance.alignmentType,
                    FIELD_APPEARANCE_TYPEFACE_INDEX to appearance.typefaceIndex,
                    FIELD_APPEARANCE_TEXT_FILL_BACKGROUND to appearance.isTextFillBackground,
                    FIELD_APPEARANCE_FOREGROUND_COLOR_RES to appearance.foregroundColorRes,
                    FIELD_APPEARANCE_BACKGROUND_COLOR_RES to appearance.backgroundColorRes,
                    FIELD_APPEARANCE_TEXT_FONT_NAME to appearance.textFontName,
                    FIELD_IS_CAPTION_EFFECT to appearance.isCaptionEffect,
                    FIELD_LINK to appearance.link,
                    FIELD_TEXT_STYLE_ID to appearance.textStyleId,
                    FIELD_TEXT_FONT_SIZE to appearance.textFontSize,
                    FIELD_TEXT_SEGMENTS to JSONArray(appearance.textSegments)
                )
            )

        /**
         * The first six values use throwing getters and must be present. The later ones go through
         * OrNull getters with a fallback: the font name becomes an empty string via orEmpty, the
         * caption flag false, the style id TextStyleType.None.id, the font size 0f, and the
         * segments an empty JSONArray before getIntArray.
         */
        private fun JSONObject.toJallaLioAppearanceParams(): JallaLioAppearanceParams {
            val text = getString(FIELD_APPEARANCE_TEXT)
            val alignmentType = getInt(FIELD_APPEARANCE_ALIGNMENT_TYPE)
            val foregroundColorRes = getInt(FIELD_APPEARANCE_FOREGROUND_COLOR_RES)
            val backgroundColorRes = getInt(FIELD_APPEARANCE_BACKGROUND_COLOR_RES)
            val typefaceIndex = getInt(FIELD_APPEARANCE_TYPEFACE_INDEX)
            val isTextFillBackground = getBoolean(FIELD_APPEARANCE_TEXT_FILL_BACKGROUND)
            val textFontName = getStringOrNull(FIELD_APPEARANCE_TEXT_FONT_NAME).orEmpty()
            val isCaptionEffect = getBooleanOrNull(FIELD_IS_CAPTION_EFFECT) ?: false
            // Unlike its neighbours, link gets no fallback value; whatever getStringOrNull returns
            // is passed on unchanged.
            val link = getStringOrNull(FIELD_LINK)
            val textStyleId = getLongOrNull(FIELD_TEXT_STYLE_ID) ?: TextStyleType.None.id
            val textFontSize = getFloatOrNull(FIELD_TEXT_FONT_SIZE) ?: 0f
            val textSegments = (getJSONArrayOrNull(FIELD_TEXT_SEGMENTS) ?: JSONArray()).getIntArray()
            return JallaLioAppearanceParams(
                text = text,
                alignmentType = alignmentType,
                textFontSize = textFontSize,
                textSegments = textSegments,
                foregroundColorRes = foregroundColorRes,
                backgroundColorRes = backgroundColorRes,
                typefaceIndex = typefaceIndex,
                isTextFillBackground = isTextFillBackground,
                textFontName = textFontName,
                isCaptionEffect = isCaptionEffect,
                textStyleId = textStyleId,
                link = link,
            )
        }
    }

    /**
     * Serializes music on the timeline: source, play and initial URIs, trimming and timing,
     * volume, equalizer name, type, fade durations and track metadata.
     */
    object Music {
        const val KEY = "musicOnVideo"

        private const val FIELD_UUID = "uuid"
        private const val FIELD_SOURCE_URI = "source_uri"
        /**
         * The playUri property is stored under the key transformed_uri; the writer and the reader
         * must keep this pairing.
         */
        private const val FIELD_PLAY_URI = "transformed_uri"
        private const val FIELD_INITIAL_URI = "initial_uri"
        private const val FIELD_START_ON_SOURCE_MS = "start_on_source"
        private const val FIELD_VOLUME = "volume"
        private const val FIELD_SOURCE_DURATION_MS = "source_duration"
        private const val FIELD_NORMAL_SPEED_DURATION_MS = "normal_speed_duration"
        private const val FIELD_SOURCE_TITLE = "source_title"
        private const val FIELD_SOURCE_ARTIST = "source_artist"
        private const val FIELD_EQUALIZER_EFFECT_NAME = "equalizer_effect"
        private const val FIELD_TYPE = "type"
        private const val FIELD_FADE_IN_DURATION = "fade_in_duration"
        private const val FIELD_FADE_OUT_DURATION = "fade_out_duration"
        private const val FIELD_COVER_URL = "cover_url"
        private const val FIELD_SOURCE_TRACK_URL = "source_track_url"
        private const val FIELD_SUBTITLE = "subtitle"

        /**
         * type is written by enum name. Fade in and fade out are flattened from FadeEffect into
         * two top-level keys rather than a nested object.
         */
        fun createMusicEffectJsonObject(
            effect: SerializableMusicEffectParams,
        ): JSONObject = JSONObject(
            mapOf(
                FIELD_UUID to effect.uuid.toString(),
                FIELD_SOURCE_URI to effect.sourceUri.toString(),
                FIELD_SOURCE_TITLE to effect.sourceTitle,
                FIELD_SOURCE_ARTIST to effect.sourceArtist,
                FIELD_TIMELINE_INDEX to effect.timelineIndex,
                FIELD_SOURCE_DURATION_MS to effect.sourceDurationMs,
                FIELD_START_ON_SOURCE_MS to effect.startOnSourceMs,
                FIELD_DURATION_MS to effect.effectDurationMs,
                FIELD_START_TIME_MS to effect.startOnTimelineMs,
                FIELD_VOLUME to effect.volume,
                FIELD_PLAY_URI to effect.playUri.toString(),
                FIELD_EQUALIZER_EFFECT_NAME to effect.equalizerEffectFilter,
                FIELD_TYPE to effect.type.name,
                FIELD_NORMAL_SPEED_DURATION_MS to effect.normalSpeedEffectDurationMs,
                FIELD_INITIAL_URI to effect.initialUri.toString(),
                FIELD_FADE_IN_DURATION to effect.fadeEffect.fadeInDurationMs,
                FIELD_FADE_OUT_DURATION to effect.fadeEffect.fadeOutDurationMs,
                FIELD_COVER_URL to effect.coverUrl,
                FIELD_SOURCE_TRACK_URL to effect.sourceTrackUrl,
                FIELD_SUBTITLE to effect.subtitle,
            )
        )

        /**
         * Most fields are required, including both fade durations and normal_speed_duration, so an
         * entry lacking any of them is dropped. sourceArtist and equalizerEffectFilter use OrNull
         * getters, and cover URL, source track URL and subtitle use optString.
         */
        fun extractMusicEffects(sourceJsonArray: JSONArray): List<SerializableMusicEffectParams> =
            buildList {
                (0 until sourceJsonArray.length()).forEach { arrayItemIndex ->
                    runCatching {
                        val itemJsonObject = sourceJsonArray.getJSONObject(arrayItemIndex)
                        val uuid = ParcelUuid.fromString(itemJsonObject.getString(FIELD_UUID))
                        val sourceUri = Uri.parse(itemJsonObject.getString(FIELD_SOURCE_URI))
                        val sourceTitle = itemJsonObject.getString(FIELD_SOURCE_TITLE)
                        val sourceArtist = itemJsonObject.getStringOrNull(FIELD_SOURCE_ARTIST)
                        val timelineIndex = itemJsonObject.getInt(FIELD_TIMELINE_INDEX)
                        val sourceDurationMs = itemJsonObject.getLong(FIELD_SOURCE_DURATION_MS)
                        val startOnSourceMs = itemJsonObject.getLong(FIELD_START_ON_SOURCE_MS)
                        val effectDurationMs = itemJsonObject.getLong(FIELD_DURATION_MS)
                        val startOnTimelineMs = itemJsonObject.getLong(FIELD_START_TIME_MS)
                        val volume = itemJsonObject.getFloat(FIELD_VOLUME)
                        val playUri = Uri.parse(itemJsonObject.getString(FIELD_PLAY_URI))
                        val equalizerEffectFilter = itemJsonObject.getStringOrNull(FIELD_EQUALIZER_EFFECT_NAME)
                        // valueOf throws IllegalArgumentException for a name that is not in
                        // MusicEffectType. Renaming or removing an enum constant therefore makes
                        // stored entries of that type be skipped by runCatching.
                        val type = MusicEffectType.valueOf(itemJsonObject.getString(FIELD_TYPE))
                        val normalSpeedEffectDurationMs = itemJsonObject.getLong(FIELD_NORMAL_SPEED_DURATION_MS)
                        val initialUriMs = Uri.parse(itemJsonObject.getString(FIELD_INITIAL_URI))
                        // Rebuilds the FadeEffect from the two flat keys the writer produced.
                        val fadeEffect = FadeEffect(
                            fadeInDurationMs = itemJsonObject.getLong(FIELD_FADE_IN_DURATION),
                            fadeOutDurationMs = itemJsonObject.getLong(FIELD_FADE_OUT_DURATION),
                        )
                        // When the key is missing, optString returns an empty string rather than
                        // null.
                        val coverUrl = itemJsonObject.optString(FIELD_COVER_URL)
                        val sourceTrackUrl = itemJsonObject.optString(FIELD_SOURCE_TRACK_URL)
                        val subtitle = itemJsonObject.optString(FIELD_SUBTITLE)
                        SerializableMusicEffectParams(
                            sourceUri = sourceUri,
                            playUri = playUri,
                            equalizerEffectFilter = equalizerEffectFilter,
                            effectDurationMs = effectDurationMs,
                            sourceDurationMs = sourceDurationMs,
                            startOnSourceMs = startOnSourceMs,
                            startOnTimelineMs = startOnTimelineMs,
                            volume = volume,
                            timelineIndex = timelineIndex,
                            uuid = uuid,
                            sourceTitle = sourceTitle,
                            sourceArtist = sourceArtist,
                            type = type,
                            normalSpeedEffectDurationMs = normalSpeedEffectDurationMs,
                            initialUri = initialUriMs,
                            fadeEffect = fadeEffect,
                            coverUrl = coverUrl,
                            sourceTrackUrl = sourceTrackUrl,
                            subtitle = subtitle,
                        )
                    }.onSuccess {
                        add(it)
                    }
                }
            }
    }

    /**
     * Keys of the nested coordinates object, which toJson writes and
     * toObjectEffectCoordinatesParams reads.
     */
    private const val FIELD_COORDINATES_X = "x"
    private const val FIELD_COORDINATES_Y = "y"
    private const val FIELD_COORDINATES_WIDTH = "width"
    private const val FIELD_COORDINATES_HEIGHT = "height"
    private const val FIELD_COORDINATES_SCAlE = "scale"
    private const val FIELD_COORDINATES_ROTATION = "rotation"
    /**
     * Time and index keys shared by the nested objects. They are private to the outer object but
     * visible to the nested ones, which keeps names such as start_time the same across timed,
     * blur, sticker, text and music entries.
     */
    private const val FIELD_START_TIME_MS = "start_time"
    private const val FIELD_DURATION_MS = "duration"
    private const val FIELD_TIMELINE_INDEX = "timeline_index"
    private const val FIELD_CREATION_TIMESTAMP_MS = "creation_timestamp"

    /**
     * Used by the blur, sticker and text writers; the six values are written as given, with no
     * rounding or clamping.
     */
    private fun toJson(params: ObjectEffectCoordinatesParams): JSONObject =
        JSONObject(
            mapOf(
                FIELD_COORDINATES_X to params.x,
                FIELD_COORDINATES_Y to params.y,
                FIELD_COORDINATES_WIDTH to params.width,
                FIELD_COORDINATES_HEIGHT to params.height,
                FIELD_COORDINATES_SCAlE to params.scale,
                FIELD_COORDINATES_ROTATION to params.rotation,
            )
        )

    /**
     * Reads the six coordinates with getFloat. Any exception that propagates from here reaches the
     * calling reader's runCatching, so one bad coordinate drops the whole effect, not just its
     * coordinates.
     */
    private fun JSONObject.toObjectEffectCoordinatesParams(): ObjectEffectCoordinatesParams {
        val x = getFloat(FIELD_COORDINATES_X)
        val y = getFloat(FIELD_COORDINATES_Y)
        val width = getFloat(FIELD_COORDINATES_WIDTH)
        val height = getFloat(FIELD_COORDINATES_HEIGHT)
        val scale = getFloat(FIELD_COORDINATES_SCAlE)
        val rotation = getFloat(FIELD_COORDINATES_ROTATION)
        return ObjectEffectCoordinatesParams(
            x = x,
            y = y,
            width = width,
            height = height,
            scale = scale,
            rotation = rotation,
        )
    }
}
