/*
 * Supplies the object editor's view model to tests with its outside parts replaced. PlayerRecord
 * wraps a fake VideoPlayer that always reports itself prepared and records the callback it is
 * given and every seek. objectEditorViewModel builds an ObjectEffectEditorViewModel from fakes and
 * plain instances, and hands the same PlayerRecord's player to the view model's player provider.
 * Tests later read the record's callback to report durations and its seeks to check where the
 * editor moved. After construction, the builder sets the initial effect data and captions mode,
 * then passes thumbnail metadata so the view model knows the video length before any test step
 * runs.
 */
package objecteditor

import android.content.Context
import android.graphics.Typeface
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerFactory
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioTypeface
import com.fenriro.sdk.veui.ui.JallaLioColorProvider
import com.fenriro.sdk.veui.ui.JallaLioTypefaceProvider
import fakes.fake
import kotlinx.coroutines.flow.MutableStateFlow
import objecteditor2.ActionProvider
import objecteditor2.ObjectEditorConfig

/** A prepared player that keeps its callback and the positions it is sent to. */
internal class PlayerRecord {
    /**
     * Holds the last callback passed to setCallback and is null until then, so tests read it with
     * !! only after initPlayer, as open() in the view-model test does.
     */
    var callback: VideoPlayer.Callback? = null
    /**
     * Every seekTo argument in call order, repeats included; the reopening test expects exactly
     * one entry.
     */
    val seeks = mutableListOf<Int>()
    /**
     * Answers by method name only: isPrepared is true, setCallback and seekTo are recorded, and
     * every other call returns Unit.
     */
    val player: VideoPlayer = fake { method, args ->
        when (method.name) {
            "isPrepared" -> true
            "setCallback" -> {
                // The nullable cast keeps a null argument, so setCallback(null) clears the stored
                // callback.
                callback = args[0] as VideoPlayer.Callback?
                Unit
            }
            "seekTo" -> {
                // The first argument is taken as the Int position; the reopening test expects
                // 4_000 here for an object that starts at 4 000 ms.
                seeks += args[0] as Int
                Unit
            }
            else -> Unit
        }
    }
}

/**
 * ObjectEffectEditorViewModel for [effectType], built as the flow module builds it, with interface
 * fakes for the player, the device and the screen's actions; the video length ([videoMs]) comes in
 * through the thumbnails' metadata, as it does from the thumb collector.
 */
internal fun objectEditorViewModel(
    context: Context,
    sessionHelper: EditorSessionHelper,
    captionsProcess: CaptionsProcess,
    player: PlayerRecord,
    effectType: Class<out ObjectEffect>,
    videoMs: Long,
    captionsMode: Boolean = false,
    connection: ConnectionState = ConnectionState.CONNECTED,
    stickerLoader: StickerLoader = fake(),
    objectEditorConfig: ObjectEditorConfig = ObjectEditorConfig(),
) = ObjectEffectEditorViewModel(
    context = context,
    videoPlayerProvider = VideoPlayerProvider(fake<VideoPlayerFactory> { _, _ -> player.player }),
    maskRenderFactory = fake<IMaskRendererFactory>(),
    effectsRepository = VideoEditorEffectsRepository(sessionHelper),
    mediaSizeResolver = fake<MediaSizeResolver> { method, _ ->
        if (method.name == "resolveSize") Size(1080, 1920) else Unit
    },
    vibrationManager = fake<VibrationManager>(),
    timelineDurationFormatter = DurationFormatter(),
    sessionHelper = sessionHelper,
    mediaResolutionProvider = fake<MediaResolutionProvider> { _, _ -> VideoResolution.Exact.FHD },
    playerScaleType = PlayerScaleType.values().first(),
    aspectRatioProvider = fake<AspectRatioProvider> { _, _ -> AspectRatio(9.0 / 16.0) },
    thumbAspectProvider = fake<ThumbAspectProvider>(),
    editorConfig = EditorConfig(),
    actionsProvider = fake<ActionProvider> { _, _ -> emptyList<Any>() },
    objectEditorConfig = objectEditorConfig,
    stickerLoader = stickerLoader,
    confirmationDialogProvider = fake<ConfirmationDialogProvider>(),
    thumbCollectorsCache = ThumbCollectorsCache(context),
    colorProvider = JallaLioColorProvider(),
    typefaceProvider = fake<JallaLioTypefaceProvider> { _, _ ->
        listOf(JallaLioTypeface("Default", Typeface.DEFAULT))
    },
    captionsProcess = captionsProcess,
    captionsUtils = CaptionsUtils(),
    connectionManager = fake<ConnectionManager> { method, _ ->
        if (method.name == "getHasConnection") MutableStateFlow(connection) else Unit
    },
    textStyles = TextStyles(),
    textRenderManager = TextRenderManager(context.assets),
).apply {
    // With no uuid, the editor opens on objects of effectType with none preselected; the reopening
    // test overwrites this with a saved uuid before open().
    initEffectData = ObjectEffectEditorViewModel.ObjectEffectData(null, effectType)
    // The this. prefix is needed because the captionsMode parameter shadows the property of the
    // same name inside apply.
    this.captionsMode = captionsMode
    // The metadata length is videoMs times 1000, so the default 10_000 ms video arrives as
    // 10_000_000 in microseconds; the thumbnail list is empty because only the length is needed.
    handleVideoThumbsMeta(ThumbCollectorThread.ResultVideoThumbsMeta(videoMs * 1000, emptyList()))
}
