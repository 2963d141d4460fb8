/*
 * Builds the blur editor's view model for Robolectric tests from interface fakes, a real effects
 * repository and a caller-supplied player. blurSessionHelper answers each call by method name: the
 * params file is always the given session file, and a mask bitmap save returns a file URI in the
 * cache directory named after the call's first argument; other calls return Unit.
 * blurEffectEditorViewModel passes these into the model's constructor with a full-HD resolution, a
 * 9:16 aspect ratio and a default ObjectEditorConfig. Tests build the session helper first and
 * share it between the repository and the model.
 */
package app.timeline.blur

import android.content.Context
import android.net.Uri
import app.actions.BlurActionsProvider
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerFactory
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import fakes.clip
import fakes.fake
import java.io.File
import objecteditor2.ObjectEditorConfig

/** The blur tests' session: its params in [sessionFile], its mask pictures in the cache. */
internal fun blurSessionHelper(context: Context, sessionFile: File): EditorSessionHelper = fake { method, args ->
    when (method.name) {
        "getSessionParamsFile" -> sessionFile
        "saveBlurMaskBitmap" -> Uri.fromFile(File(context.cacheDir, "${args[0]}.png"))
        else -> Unit
    }
}

/** The blur screen's model as the flow module builds it, on interface fakes and [player]. */
internal fun blurEffectEditorViewModel(
    context: Context,
    sessionHelper: EditorSessionHelper,
    repository: VideoEditorEffectsRepository,
    player: VideoPlayer,
    durationFormatter: DurationFormatter = fake(),
) = BlurEffectEditorViewModel(
    context = context,
    videoPlayerProvider = VideoPlayerProvider(object : VideoPlayerFactory {
        // Each call returns the same player, so a callback the test captures through that player's
        // setCallback is the one the model registered.
        override fun provideVideoPlayer(): VideoPlayer = player
    }),
    maskRenderFactory = fake<IMaskRendererFactory>(),
    effectsRepository = repository,
    mediaSizeResolver = MediaSizeResolver.MediaSizeResolverImpl(),
    vibrationManager = fake<VibrationManager>(),
    timelineDurationFormatter = durationFormatter,
    sessionHelper = sessionHelper,
    mediaResolutionProvider = fake<MediaResolutionProvider> { _, _ -> VideoResolution.Exact.FHD },
    playerScaleType = PlayerScaleType.values().first(),
    aspectRatioProvider = object : AspectRatioProvider {
        // Width over height: 9 / 16 = 0.5625, a portrait frame.
        override fun provide() = AspectRatio(9.0 / 16)
    },
    thumbAspectProvider = object : ThumbAspectProvider {
        // A fixed answer, so the thumbnail aspect is the same in every test.
        override fun provide() = ThumbAspect.ByVideo
    },
    objectEditorConfig = ObjectEditorConfig(),
    confirmationDialogProvider = fake<ConfirmationDialogProvider>(),
    actionsProvider = BlurActionsProvider(),
    thumbCollectorsCache = ThumbCollectorsCache(context)
)

/** The 10 s gallery clip the blur screen opens on. */
internal fun blurClip(context: Context) = clip(Uri.fromFile(File(context.cacheDir, "clip.mp4")), 10_000)
