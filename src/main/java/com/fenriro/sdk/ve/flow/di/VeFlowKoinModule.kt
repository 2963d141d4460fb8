package com.fenriro.sdk.ve.flow.di

import analytics.AnalyticsInitializer
import androidx.fragment.app.FragmentActivity
import app.timeline.blur.BlurEffectEditorViewModel
import camera.engine.CameraEngineProvider
import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider
import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraFacingManager
import com.fenriro.sdk.cameraui.data.CameraPreference
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraRecordingModesProvider
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.cameraui.data.CheckableThumbsHolder
import com.fenriro.sdk.cameraui.data.PipLayoutProvider
import com.fenriro.sdk.cameraui.data.SlideshowVideoDurationProvider
import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig
import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.cameraui.ui.alert.ResetDialogProvider
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.BitmapLoader
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.data.SessionExportManager
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.TextOnMaskHandler
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.export.data.ExportSessionHelper
import com.fenriro.sdk.ve.flow.ExportResultHandler
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.ve.flow.mediacontent.MediaContentObserver
import com.fenriro.sdk.ve.flow.session.SessionManager
import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.ZenteToLauncher
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import java.util.Comparator
import app.zenteto.AudioPlayer2
import z4.ZenteToViewModel
import editor.music.EqualizerEffectsViewModel
import editor.music.ZenteToConfig
import editor.music.MusicEffectsSource
import objecteditor.ObjectEffectEditorViewModel
import objecteditor2.ActionProvider
import objecteditor2.ObjectEditorConfig
import org.koin.core.qualifier.named
import org.koin.dsl.module
import session.SessionSource

/**
 * Koin definitions for the editor flow. Each entry delegates to a matching *Definition() function,
 * so this file decides only scope, qualifier and bound type.
 */
class VeFlowKoinModule {

    /**
     * Definitions resolve lazily, so their order here does not matter. The exceptions are the
     * createdAtStart entries, whose dependencies must already be resolvable when the module is
     * loaded.
     */
    val module = module {
        // Bound only to the declared interface type, so a lookup by the concrete class will not
        // find it.
        single<NetworkExceptionProvider> {
            networkExceptionProviderDefinition()
        }

        single<MediaContentObserver> {
            mediaContentObserverDefinition()
        }

        single<ExportBundleProvider> {
            exportBundleProviderDefinition()
        }

        single<ExportSessionHelper> {
            exportSessionHelperDefinition()
        }

        single<CameraEngineProvider> {
            cameraEngineProviderDefinition()
        }

        single<ExportResultHandler> {
            exportResultHandlerDefinition()
        }

        single<ExternalDraftInterceptor> {
            externalDraftInterceptorDefinition()
        }

        single<PictureInPictureProvider> {
            pictureInPictureProviderDefinition()
        }

        single<EditorUtilityManager> {
            editorUtilityManagerDefinition()
        }

        // Four OrderProvider entries share one type, and Koin tells them apart only by qualifier.
        // There is no unqualified OrderProvider, so a plain get<OrderProvider>() fails; callers
        // must pass the same name string.
        single<OrderProvider>(named("colorFilterOrderProvider")) {
            colorFilterOrderProviderDefinition()
        }

        single<OrderProvider>(named("maskOrderProvider")) {
            maskOrderProviderDefinition()
        }

        single<OrderProvider>(named("fxEffectsOrderProvider")) {
            fxEffectsOrderProviderDefinition()
        }

        single<OrderProvider>(named("transitionEffectsOrderProvider")) {
            transitionEffectsOrderProviderDefinition()
        }

        // Only a qualified EnabledEffectsProvider exists here, so lookups need
        // named("fxEffectsProvider").
        single<EnabledEffectsProvider>(named("fxEffectsProvider")) {
            fxEffectsProviderDefinition()
        }


        factory<ActionHandler> {
            actionHandlerDefinition()
        }

        // Declared with factory, so every get returns a new view model and Koin keeps no
        // reference. Any retention across screens or configuration changes has to come from the
        // caller.
        factory<VideoCreationViewModel> {
            videoCreationViewModelDefinition()
        }

        factory<CameraViewModel> {
            cameraViewModelDefinition()
        }

        single<MediaNavigationProcessor> {
            mediaNavigationProcessorDefinition()
        }

        factory<CameraMuteMicConfig> {
            cameraMuteMicConfigDefinition()
        }

        factory<CheckableThumbsHolder> {
            checkableThumbsHolderDefinition()
        }

        // Most DurationFormatter entries are factories, so each injection gets its own instance.
        // The music trimmer and timeline formatters below are singles and are shared by every
        // consumer.
        factory<DurationFormatter>(named("handsFreeTimelineDurationFormatter")) {
            handsFreeTimelineDurationFormatterDefinition()
        }

        factory<DurationFormatter>(named("handsFreeTimerDurationFormatter")) {
            handsFreeTimerDurationFormatterDefinition()
        }

        factory<DurationFormatter>(named("videoTimeIntervalFormatter")) {
            videoTimeIntervalFormatterDefinition()
        }

        factory<DurationFormatter>(named("cameraTimelineDurationFormatter")) {
            cameraTimelineDurationFormatterDefinition()
        }

        // A single, unlike its factory siblings, so any state it holds is shared by all injections
        // of this qualifier.
        single<DurationFormatter>(named("musicTrimmerDurationFormatter")) {
            musicTrimmerDurationFormatterDefinition()
        }

        factory<DurationFormatter>(named("audioDurationFormatter")) {
            audioDurationFormatterDefinition()
        }

        single<DurationFormatter>(named("timelineDurationFormatter")) {
            timelineDurationFormatterDefinition()
        }

        single<PipLayoutProvider> {
            pipLayoutProviderDefinition()
        }

        factory<ZenteToViewModel> {
            zenteToViewModelDefinition()
        }

        factory<ObjectEffectEditorViewModel> {
            objectEffectEditorViewModelDefinition()
        }

        factory<BlurEffectEditorViewModel> {
            blurEffectEditorViewModelDefinition()
        }

        factory<ActionProvider> {
            actionProviderDefinition()
        }

        factory<MusicEffectsSource> {
            musicEffectsSourceDefinition()
        }

        factory<SessionSource> {
            sessionSourceDefinition()
        }

        factory<AudioPlayer2> {
            audioPlayer2Definition()
        }

        factory<MusicDataExtractor> {
            musicDataExtractorDefinition()
        }

        // Two TimelineViewProvider singles, one per qualifier. Each name yields its own shared
        // instance.
        single<TimelineViewProvider>(named("musicEffectTimelineViewProvider")) {
            musicEffectTimelineViewProviderDefinition()
        }

        single<TimelineViewProvider>(named("objectEffectTimelineViewProvider")) {
            objectEffectTimelineViewProviderDefinition()
        }

        single<TextOnMaskHandler> {
            textOnMaskHandlerDefinition()
        }

        factory<CameraRecordingAnimationProvider> {
            cameraRecordingAnimationProviderDefinition()
        }

        factory<CameraTimerAnimationProvider> {
            cameraTimerAnimationProviderDefinition()
        }

        single<CameraTimerActionProvider> {
            cameraTimerActionProviderDefinition()
        }

        factory<CameraTimerStateProvider> {
            cameraTimerStateProviderDefinition()
        }

        factory<AnimationProvider>(named("voiceRecordTimerAnimationProvider")) {
            voiceRecordTimerAnimationProviderDefinition()
        }

        factory<CameraExposureAnimationProvider> {
            cameraExposureAnimationProviderDefinition()
        }

        single<ImageToVideoMaker> {
            imageToVideoMakerDefinition()
        }

        single<ZenteToLauncher> {
            zenteToLauncherDefinition()
        }

        single<CameraSessionHelper> {
            cameraSessionHelperDefinition()
        }

        single<AudioTrackHolder> {
            audioTrackHolderDefinition()
        }

        single<ZenteToConfig> {
            zenteToConfigDefinition()
        }

        single<ObjectEditorConfig> {
            objectEditorConfigDefinition()
        }

        single<CameraConfig> {
            cameraConfigDefinition()
        }


        // Koin keys definitions by class and drops the generic argument, so this qualifier is the
        // only thing that identifies this comparator among Comparator bindings.
        factory<Comparator<*>>(named("maskDirEffectsComparator")) {
            maskDirEffectsComparatorDefinition()
        }

        single<CameraTimerUpdateProvider> {
            cameraTimerUpdateProviderDefinition()
        }

        single<SlideshowVideoDurationProvider> {
            slideshowVideoDurationProviderDefinition()
        }

        // Created eagerly when the module is loaded instead of on first lookup. A failure inside
        // its definition surfaces at startup, and everything it resolves must be declared by then.
        single<DraftManager>(createdAtStart = true) {
            draftManagerDefinition()
        }

        single<StorageProviderFactory> {
            storageProviderFactoryDefinition()
        }

        single<BitmapLoader> {
            bitmapLoaderDefinition()
        }

        factory<CameraAREffectHandler> {
            cameraAREffectHandlerDefinition()
        }

        single<EffectPlayerActionDataManager> {
            effectPlayerActionDataManagerDefinition()
        }

        factory<EditorAREffectHandler> {
            editorAREffectHandlerDefinition()
        }

        single<ObjectEffectEditorFeatureProvider> {
            objectEffectEditorFeatureProviderDefinition()
        }

        factory<EqualizerEffectsViewModel> {
            equalizerEffectsViewModelDefinition()
        }

        single<CameraPreference> {
            cameraPreferenceDefinition()
        }

        single<CameraFacingManager>() {
            cameraFacingManagerDefinition()
        }

        single<InternalSdkAnalytics.InternalAnalyticsEventConverter> {
            internalAnalyticsEventConverterDefinition()
        }

        // Qualified and eager. It is built at load time even if nothing injects it, and a lookup
        // must use named("analyticsInitializer").
        single<AnalyticsInitializer>(named("analyticsInitializer"), createdAtStart = true) {
            analyticsInitializerDefinition()
        }

        single<CameraSessionProvider> {
            cameraSessionProviderDefinition()
        }

        single<SessionManager>() {
            sessionManagerDefinition()
        }

        single<DraftsHelper>() {
            draftsHelperDefinition()
        }

        // A factory of a plain Boolean, keyed only by this name because Koin cannot tell Boolean
        // bindings apart otherwise. The definition is re-evaluated on every get, so two lookups
        // can return different values.
        factory<Boolean>(named("videoEditorSingleVideoMode")) {
            videoEditorSingleVideoModeDefinition()
        }

        single<ResetDialogProvider> {
            resetDialogProviderDefinition()
        }

        single<CameraRecordingModesProvider> {
            cameraRecordingModesProviderDefinition()
        }

        // Qualified factory, so each lookup builds a new provider under
        // named("draftsContentProvider").
        factory<ContentFeatureProvider<Draft, FragmentActivity>>(named("draftsContentProvider")) {
            draftsContentProviderDefinition()
        }

        factory<SessionExportManagerType> {
            sessionExportManagerTypeDefinition()
        }

        single<CaptionsProcessor> {
            captionsProcessorDefinition()
        }

        single<CaptionsProcess> {
            captionsProcessDefinition()
        }

        single<CaptionsUtils> {
            captionsUtilsDefinition()
        }

        single<TextStyles> {
            textStylesDefinition()
        }

        single<TextRenderManager> {
            textRenderManagerDefinition()
        }

        single<CaptionResultsParser> {
            captionResultsParserDefinition()
        }

        // A factory, so every injection gets a separate export manager. Nothing is shared between
        // callers.
        factory<SessionExportManager>() {
            sessionExportManagerDefinition()
        }

        single<MediaDataGalleryValidationWrapper> {
            mediaDataGalleryValidationWrapperDefinition()
        }

        single<ExternalSdkAnalyticsDispatcher>() {
            externalSdkAnalyticsDispatcherDefinition()
        }

        single<ExternalSdkAnalyticsReceiver>() {
            externalSdkAnalyticsReceiverDefinition()
        }


    }
}
