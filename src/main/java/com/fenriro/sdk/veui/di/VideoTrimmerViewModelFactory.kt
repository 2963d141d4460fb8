/*
 * Assembles the video trimmer view model by taking every collaborator from one Koin scope, plus
 * the Android context. Nothing is read from the parameters holder, and every argument is a
 * separate scope lookup. Kotlin evaluates these lookups in the order written, so the first missing
 * binding throws before the constructor runs. Named qualifiers choose between bindings that share
 * a type, so each name must match its registration exactly.
 */
package com.fenriro.sdk.veui.di

import android.net.Uri
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.trimmer.TrimmerActionsProvider
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The two DurationExtractor lookups differ only by qualifier, so swapping the
 * audioDurationExtractor and videoDurationExtractor names would hand each parameter the other's
 * extractor. The media data provider is requested with ContentFeatureParameters, which runs at
 * lookup time and gives its definition a single false value. Koin matches on the erased class, so
 * the qualifier picks that binding, not the List<Uri> and Fragment type arguments.
 * isSingleVideoMode is itself a Boolean bound in the scope and found under its qualifier, so it
 * must be declared explicitly.
 */
internal val VideoTrimmerViewModelFactory = { scope: Scope, _: ParametersHolder ->
    VideoTrimmerViewModel(
        context = scope.androidContext(),
        videoDecoderFactory = scope.get<VideoDecoderFactory>(),
        editorSessionHelper = scope.get<EditorSessionHelper>(),
        draftManager = scope.get<DraftManager>(),
        editorConfig = scope.get<EditorConfig>(),
        mediaSizeResolver = scope.get<MediaSizeResolver>(),
        mediaResolutionProvider = scope.get<MediaResolutionProvider>(),
        mediaDataProvider = scope.get<ContentFeatureProvider<List<Uri>, Fragment>>(named("mediaDataProvider"),
            parameters = ContentFeatureParameters
        ),
        confirmationDialogProvider = scope.get<ConfirmationDialogProvider>(),
        aspectsProvider = scope.get<AspectsProvider>(),
        hardwareClassProvider = scope.get<HardwareClassProvider>(),
        vibrationManager = scope.get<VibrationManager>(),
        timelineDurationFormatter = scope.get<DurationFormatter>(named("timelineDurationFormatter")),
        videoTrimmerSessionProvider = scope.get<VideoTrimmerSessionProvider>(),
        videoPlayerProvider = scope.get<VideoPlayerProvider>(),
        audioPlayer = scope.get<AudioPlayer>(),
        audioDurationExtractor = scope.get<DurationExtractor>(named("audioDurationExtractor")),
        videoDurationExtractor = scope.get<DurationExtractor>(named("videoDurationExtractor")),
        isSingleVideoMode = scope.get<Boolean>(named("videoEditorSingleVideoMode")),
        thumbAspectProvider = scope.get<ThumbAspectProvider>(),
        thumbCollectorsCache = scope.get<ThumbCollectorsCache>(),
        trimmerActionsProvider = scope.get<TrimmerActionsProvider>(),
        editor = scope.get<EditorEffects>(),
        effectsRepository = scope.get<EffectsRepository>(),
        advancedAudioVolumeParamsProvider = scope.get<AdvancedAudioVolumeParamsProvider>()
    )
}
