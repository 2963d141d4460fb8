/*
 * Fills a Koin module handed in by the caller with every binding the video editor UI resolves.
 * invoke only registers definitions; no object is built until something asks the container for it.
 * A single lambda runs on the first lookup, and that instance is then reused for the container's
 * lifetime, while a factory lambda runs again on every lookup. Bindings of the same class are told
 * apart only by their named qualifiers. A few lambdas read configuration objects when they run, so
 * when that happens decides which value a binding holds.
 */
package com.fenriro.sdk.veui.di

import android.net.Uri
import android.renderscript.RenderScript
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import com.fenriro.sdk.core.data.MediaContentChangeListener
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.ViewProvider
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.widget.blur.BlurImpl
import com.fenriro.sdk.core.ui.widget.blur.IBlur
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.InterestLoader
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.DraftNameGenerator
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import com.fenriro.sdk.veui.ui.JallaLioColorProvider
import com.fenriro.sdk.veui.ui.JallaLioTypefaceProvider
import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel
import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel
import com.fenriro.sdk.veui.ui.drafts.DraftOptionsDialogProvider
import com.fenriro.sdk.veui.ui.drafts.DraftsViewModel
import com.fenriro.sdk.veui.ui.editor.EditorBackDialogProvider
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoViewModel
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import com.fenriro.sdk.veui.ui.sharing.VideoSharingViewModel
import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel
import com.fenriro.sdk.veui.ui.trimmer.TrimmerActionsProvider
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import java.util.Comparator
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * Koin definitions of the video editor UI: singletons for shared services,
 * factories for per-use objects and view models.
 */
internal object VeUiSdkKoinModuleBlock : Function1<Module, Unit> {
  /**
   * Each call adds the same set of definitions to the given module, so the caller decides which
   * module, and how many times, these land in.
   */
  override fun invoke(module: Module) {
    module.single<LoadingDialogProvider> { LoadingDialogProviderImpl() }
    // The lambda reads the first injection parameter, so callers must pass at least one value with
    // parametersOf when resolving ImageLoader, or resolution fails when params[0] is read.
    module.factory<ImageLoader> { params -> ImageLoaderImpl(params[0]) }
    // Both Long values here are qualified, so a lookup of Long without the matching name does not
    // reach them; each copies a constant once on first resolution.
    module.single<Long>(named("taskDelayMs")) { TaskConfiguration.IMMEDIATE_TASK_DELAY_MS }
    module.single<Long>(named("slideShowSourceVideoDurationMs")) { VECommonModuleParams.SLIDE_SHOW_SOURCE_VIDEO_DURATION_MS }
    module.single<EditorConfig> { DefaultEditorConfig() }
    module.factory<AudioPlayer> { AudioPlayerImpl() }
    module.single<EditorSessionHelper> { EditorSessionHelperImpl() }
    module.single<SessionParamsProvider> { InternalSessionParamsProvider() }
    module.single<EditorMediaContentLoader> { DefaultEditorMediaContentLoader() }
    module.single<MediaContentChangeListener> { MediaContentChangeListener() }
    module.single<LastMediaResourceProvider> { DefaultLastMediaResourceProvider() }
    module.single<SimpleMediaDataProvider> { SimpleMediaDataProviderImpl() }
    module.factory<FeatureDurationConfigProvider> { DefaultFeatureDurationConfigProvider() }
    // Unlike the two Long bindings above, this one holds a literal written here rather than a
    // value read from a shared constant.
    module.single<Long>(named("minVideoSourceDuration")) { 1000L }
    // Koin keys definitions by KClass, which carries no type arguments, so every
    // ContentFeatureProvider binding in this block shares one class key and only its qualifier
    // keeps it apart from the others.
    module.single<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) { DefaultContentFeatureProvider() }
    // Resolving this name yields a disabled provider rather than a working one, whatever the music
    // provider above does.
    module.single<ContentFeatureProvider<TrackData, Fragment>>(named("recommendedSoundsMusicTrackProvider")) { DisabledContentFeatureProvider() }
    // Because this is a single, the branch is evaluated once, at the first lookup: if the media
    // picker config reports enabled then, the gallery provider is kept for the container's
    // lifetime even if the config changes later.
    module.single<ContentFeatureProvider<List<Uri>, Fragment>>(named("mediaDataProvider")) {
      if (VECommonModuleParams.MEDIA_PICKER_CONFIG.isEnabled()) {
        GalleryMediaDataProvider()
      } else {
        DisabledContentFeatureProvider()
      }
    }
    // The type argument differs from the binding above (FragmentActivity instead of Fragment), but
    // that does not separate the keys; the distinct name is what keeps this binding apart.
    module.single<ContentFeatureProvider<List<Uri>, FragmentActivity>>(named("openFromGalleryMediaDataProvider")) { OpenFromGalleryContentFeatureProviderImpl() }
    // This String binding is reachable only through its qualifier; an unqualified String lookup
    // does not match it.
    module.single<String>(named("giphyRating")) { "r" }
    module.single<StickerLoader> { DefaultStickerLoader() }
    module.single<InterestLoader> { DefaultInterestLoader() }
    // A factory, so each consumer receives its own reporter instance rather than a shared one.
    module.factory<InternalSdkAnalytics.InternalAnalyticsReporter> { InternalSdkAnalyticsImpl.InternalAnalyticsReporterImpl() }
    module.single<JallaLioTypefaceProvider> { JallaLioTypefaceProvider() }
    module.single<JallaLioColorProvider> { JallaLioColorProvider() }
    module.single<InteractionOnVideoAppearanceParamsProvider> { InternalInteractionOnVideoAppearanceParamsProvider() }
    module.single<ColorGenerator> { RandomColorGenerator() }
    module.single<EditorEffects> { DefaultEditorEffects() }
    module.single<VibrationManager> { DefaultVibrationManager() }
    module.factory<ImageConverter> { ImageConverterImpl() }
    // Every resolution creates a new RenderScript context from the Android context, so
    // androidContext must have been registered when Koin started before the first IBlur lookup.
    module.factory<IBlur> { BlurImpl(RenderScript.create(androidContext())) }
    module.single<SessionSerializer> { InternalSessionSerializer() }
    module.single<ConfirmationDialogProvider> { InternalConfirmationDialogProvider() }
    module.single<MusicPlaybackParams> { DefaultMusicPlaybackParams() }
    // These two DurationFormatter bindings share a class and are selected only by name, one for
    // gallery items and one for drafts.
    module.single<DurationFormatter>(named("galleryDurationFormatter")) { GalleryDurationFormatter() }
    module.single<DurationFormatter>(named("draftDurationFormatter")) { DraftDurationFormatter() }
    module.single<TrackDataValidator> { DefaultTrackDataValidator() }
    // naturalOrder uses String.compareTo, which compares character codes one by one: "a10" sorts
    // before "a9" because '1' (49) is lower than '9' (57).
    module.factory<Comparator<String>> { naturalOrder() }
    module.factory<Equalizer> { Equalizer() }
    module.factory<ViewProvider>(named("thumbAnimationView")) { ThumbAnimationViewProvider() }
    // A fresh DefaultDraftConfig is built on each lookup, always with the argument 1.
    module.factory<DraftConfig> { DefaultDraftConfig(1) }
    // Being a factory, this reads videoEditorScaleType again on every lookup, so a value set after
    // startup reaches later consumers, unlike the single at the media data provider.
    module.factory<PlayerScaleType>(named("editorVideoScaleType")) { VECommonModuleParams.videoEditorScaleType }
    module.single<RepeatedAudioMaker> { DefaultRepeatedAudioMaker() }
    // The editor back dialog and the draft options dialog below share the PopUpDialogProvider
    // class and are resolved by their names.
    module.single<PopUpDialogProvider>(named("editorBackDialog")) { EditorBackDialogProvider() }
    module.single<CoverProvider> { DefaultCoverProvider() }
    module.single<EffectsRepository> { EditorEffectsRepositoryImpl() }
    module.single<VoiceRecorder> { DefaultVoiceRecorder() }
    module.single<PopUpDialogProvider>(named("draftOptionsDialog")) { DraftOptionsDialogProvider() }
    module.factory<DraftNameGenerator> { DefaultDraftNameGenerator() }
    module.single<GiphyApiService> { GiphyApiService() }
    module.single<ExportParamsHolder> { ExportParamsHolderImpl() }
    module.single<StickerKeyProvider> { DefaultStickerKeyProvider() }
    // The editor and trimmer session providers are singles, so every screen that resolves them
    // works on the same session object.
    module.single<EditorSessionProvider> { EditorSessionProviderImpl() }
    module.single<VideoTrimmerSessionProvider> { VideoTrimmerSessionProviderImpl() }
    module.single<ThumbCollectorsCache> { ThumbCollectorsCache() }
    module.single<ThumbAspectProvider> { ThumbAspectProviderImpl() }
    module.single<TrimmerActionsProvider> { TrimmerActionsProvider() }
    module.single<SharingActionHandler> { SharingActionHandler() }
    // Each view model is a factory, so two lookups never share state; keeping one instance across
    // a screen's lifetime is left to whatever requests it.
    module.factory<VideoTrimmerViewModel> { VideoTrimmerViewModel() }
    module.factory<EditorViewModel> { DefaultEditorViewModel() }
    module.factory<CoverImageViewModel> { CoverImageViewModelImpl() }
    // The sticker view model is always created with EditorStickerType.STICKER; this definition
    // gives no way to select another type.
    module.factory<EditorStickersViewModel> { EditorStickersViewModelImpl(EditorStickerType.STICKER) }
    module.factory<InteractionOnVideoViewModel> { InteractionOnVideoViewModel() }
    module.factory<DraftsViewModel> { DraftsViewModelImpl() }
    module.factory<VideoSharingViewModel> { VideoSharingViewModelImpl() }
    module.factory<AutoCutViewModel> { AutoCutViewModel() }
    module.single<CaptionsApiService> { InternalCaptionsApiService() }
    module.single<CaptionsLoader> { InternalCaptionsLoader() }
    module.single<FFmpegAudioProcessor> { FFmpegAudioProcessorImpl() }
    module.single<AdvancedAudioVolumeParamsProvider> { InternalAdvancedAudioVolumeParamsProvider() }
    // The auto-cut music helper is bound to a no-op implementation, so calls made through this
    // binding go to NoOpAutoCutMusicHelper.
    module.single<AutoCutMusicHelper> { NoOpAutoCutMusicHelper() }
  }
}
