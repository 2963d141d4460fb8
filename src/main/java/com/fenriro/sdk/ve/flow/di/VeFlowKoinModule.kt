/*
 * Registers, in one Koin module, how each camera, editor, music, export, caption, draft and
 * analytics dependency is created. Each entry binds a contract type, sometimes with a string
 * qualifier, to a lambda that passes the resolving Scope and the caller's ParametersHolder to a
 * builder function. The module value does nothing until it is loaded into a Koin container; after
 * that, get or inject calls find an entry by class plus optional qualifier. single entries keep
 * one instance per container, factory entries build a new one on every lookup, and two singles are
 * created eagerly at start.
 */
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

/**
 * Koin definitions for the editor flow. Each entry delegates to a matching *Definition,
 * so this file decides only scope, qualifier and bound type.
 */
class VeFlowKoinModule {

    /**
     * In every lambda, this is the Scope a builder uses to resolve its own dependencies and it
     * holds any parameters passed to get. If a builder asks for an entry that no loaded module
     * declares, Koin fails at that lookup, not when the module is loaded.
     */
    val module = module {
        single<NetworkExceptionProvider> {
            NetworkExceptionProviderDefinition(this, it)
        }

        single<MediaContentObserver> {
            MediaContentObserverDefinition(this, it)
        }

        single<ExportBundleProvider> {
            ExportBundleProviderDefinition(this, it)
        }

        single<ExportSessionHelper> {
            ExportSessionHelperDefinition(this, it)
        }

        single<CameraEngineProvider> {
            CameraEngineProviderDefinition(this, it)
        }

        single<ExportResultHandler> {
            ExportResultHandlerDefinition(this, it)
        }

        single<ExternalDraftInterceptor> {
            ExternalDraftInterceptorDefinition(this, it)
        }

        single<PictureInPictureProvider> {
            PictureInPictureProviderDefinition(this, it)
        }

        single<EditorUtilityManager> {
            EditorUtilityManagerDefinition(this, it)
        }

        // Four OrderProvider entries share one type, so a consumer must ask with the exact
        // qualifier string. A lookup of plain OrderProvider without a name matches none of these
        // four.
        single<OrderProvider>(named("colorFilterOrderProvider")) {
            EmptyOrderProviderDefinitionA(this, it)
        }

        single<OrderProvider>(named("maskOrderProvider")) {
            EmptyOrderProviderDefinitionB(this, it)
        }

        // The fx name is the only OrderProvider mapped to a builder other than the lettered ones.
        // Changing which builder a qualifier points to changes what every consumer of that name
        // receives.
        single<OrderProvider>(named("fxEffectsOrderProvider")) {
            DefaultFxOrderProviderDefinition(this, it)
        }

        single<OrderProvider>(named("transitionEffectsOrderProvider")) {
            EmptyOrderProviderDefinitionC(this, it)
        }

        // This is the only EnabledEffectsProvider here, and it is reachable only through this
        // qualifier.
        single<EnabledEffectsProvider>(named("fxEffectsProvider")) {
            DefaultEnabledFxEffectsProviderDefinition(this, it)
        }


        // As a factory, each lookup returns a fresh ActionHandler, so callers share no state
        // through it. Switching to single would make every caller share one instance.
        factory<ActionHandler> {
            ActionHandlerDefinition(this, it)
        }

        // The view models in this module are factories, so each lookup builds a new one and its
        // lifetime belongs to whoever requested it.
        factory<VideoCreationViewModel> {
            VideoCreationViewModelDefinition(this, it)
        }

        factory<CameraViewModel> {
            CameraViewModelDefinition(this, it)
        }

        // This is a single, unlike the view models around it. Any state it holds is shared by
        // every view model that resolves it.
        single<MediaNavigationProcessor> {
            MediaNavigationProcessorDefinition(this, it)
        }

        factory<CameraMuteMicConfig> {
            CameraMuteMicConfigDefinition(this, it)
        }

        factory<CheckableThumbsHolder> {
            CheckableThumbsHolderDefinition(this, it)
        }

        // The seven DurationFormatter entries mix lifetimes. The musicTrimmer and timeline names
        // are singles shared by all callers, while the other five are built anew per lookup.
        factory<DurationFormatter>(named("handsFreeTimelineDurationFormatter")) {
            HandsFreeTimelineDurationFormatterDefinition(this, it)
        }

        factory<DurationFormatter>(named("handsFreeTimerDurationFormatter")) {
            HandsFreeTimerDurationFormatterDefinition(this, it)
        }

        factory<DurationFormatter>(named("videoTimeIntervalFormatter")) {
            VideoTimeIntervalFormatterDefinition(this, it)
        }

        factory<DurationFormatter>(named("cameraTimelineDurationFormatter")) {
            // The qualifier and the builder name differ here, so a search must go by the qualifier
            // string, not the builder name.
            CompactDurationFormatterDefinition(this, it)
        }

        single<DurationFormatter>(named("musicTrimmerDurationFormatter")) {
            DefaultDurationFormatterDefinition(this, it)
        }

        factory<DurationFormatter>(named("audioDurationFormatter")) {
            // This name maps to the unprefixed DurationFormatterDefinition, while
            // musicTrimmerDurationFormatter maps to the Default one.
            DurationFormatterDefinition(this, it)
        }

        single<DurationFormatter>(named("timelineDurationFormatter")) {
            PreciseDurationFormatterDefinition(this, it)
        }

        single<PipLayoutProvider> {
            PipLayoutProviderDefinition(this, it)
        }

        factory<ZenteToViewModel> {
            ZenteToViewModelDefinition(this, it)
        }

        factory<ObjectEffectEditorViewModel> {
            ObjectEffectEditorViewModelDefinition(this, it)
        }

        factory<BlurEffectEditorViewModel> {
            BlurEffectEditorViewModelDefinition(this, it)
        }

        factory<ActionProvider> {
            ActionProviderDefinition(this, it)
        }

        factory<MusicEffectsSource> {
            MusicEffectsSourceDefinition(this, it)
        }

        // Callers request AudioPlayer2, but the builder carries a different name, so it is found
        // through the bound type.
        factory<AudioPlayer2> {
            EditMusicPlayerDefinition(this, it)
        }

        // This builder is called the same way as the Definitions, with Scope and parameters, and a
        // new extractor is produced per lookup.
        factory<MusicDataExtractor> {
            MusicDataExtractorFactory(this, it)
        }

        // Two TimelineViewProvider singles are distinguished only by qualifier. Each name keeps
        // its own instance for the life of the container.
        single<TimelineViewProvider>(named("musicEffectTimelineViewProvider")) {
            MusicTimelineViewProviderDefinition(this, it)
        }

        single<TimelineViewProvider>(named("objectEffectTimelineViewProvider")) {
            EffectTimelineViewProviderDefinition(this, it)
        }

        single<TextOnMaskHandler> {
            TextOnMaskHandlerDefinition(this, it)
        }

        // The camera recording, timer and exposure animation providers are factories. The timer
        // action provider further down is a single, so it is the only one of these shared across
        // all callers.
        factory<CameraRecordingAnimationProvider> {
            CameraRecordingAnimationProviderDefinition(this, it)
        }

        factory<CameraTimerAnimationProvider> {
            CameraTimerAnimationProviderDefinition(this, it)
        }

        single<CameraTimerActionProvider> {
            CameraTimerActionProviderDefinition(this, it)
        }

        factory<CameraTimerStateProvider> {
            CameraTimerStateProviderDefinition(this, it)
        }

        // This is the only AnimationProvider binding here, and it is reachable only through this
        // qualifier.
        factory<AnimationProvider>(named("voiceRecordTimerAnimationProvider")) {
            AnimationProviderDefinition(this, it)
        }

        factory<CameraExposureAnimationProvider> {
            CameraExposureAnimationProviderDefinition(this, it)
        }

        single<ImageToVideoMaker> {
            ImageToVideoMakerDefinition(this, it)
        }

        single<ZenteToLauncher> {
            ZenteToLauncherDefinition(this, it)
        }

        single<CameraSessionHelper> {
            CameraSessionHelperDefinition(this, it)
        }

        single<AudioTrackHolder> {
            AudioTrackHolderDefinition(this, it)
        }

        single<ZenteToConfig> {
            ZenteToConfigDefinition(this, it)
        }

        single<ObjectEditorConfig> {
            ObjectEditorConfigDefinition(this, it)
        }

        single<CameraConfig> {
            CameraConfigDefinition(this, it)
        }


        // Koin keys entries by class, and the type argument is erased, so this qualifier alone
        // separates it from any other Comparator binding.
        factory<Comparator<*>>(named("maskDirEffectsComparator")) {
            StringComparatorDefinition(this, it)
        }

        single<CameraTimerUpdateProvider> {
            CameraTimerUpdateProviderDefinition(this, it)
        }

        single<SlideshowVideoDurationProvider> {
            SlideshowVideoDurationProviderDefinition(this, it)
        }

        // With createdAtStart, the DraftManager is built when the container starts, not on first
        // get. Its dependencies are resolved then too, and failures in its builder surface at
        // startup.
        single<DraftManager>(createdAtStart = true) {
            DraftManagerDefinition(this, it)
        }

        single<StorageProviderFactory> {
            StorageProviderFactoryDefinition(this, it)
        }

        single<BitmapLoader> {
            BitmapLoaderDefinition(this, it)
        }

        single<CameraAREffectHandler> {
            CameraAREffectHandlerDefinition(this, it)
        }

        single<EffectPlayerActionDataManager> {
            EffectPlayerActionDataManagerDefinition(this, it)
        }

        factory<EditorAREffectHandler> {
            EditorAREffectHandlerDefinition(this, it)
        }

        single<ObjectEffectEditorFeatureProvider> {
            ObjectEffectEditorFeatureProviderDefinition(this, it)
        }

        factory<EqualizerEffectsViewModel> {
            EqualizerEffectsViewModelDefinition(this, it)
        }

        single<CameraPreference> {
            CameraPreferenceDefinition(this, it)
        }

        // The empty parentheses change nothing; this is the same single registration as the ones
        // without them.
        single<CameraFacingManager>() {
            CameraFacingManagerDefinition(this, it)
        }

        // The bound type is the nested converter interface, so callers must request
        // InternalSdkAnalytics.InternalAnalyticsEventConverter, not the outer type.
        single<InternalSdkAnalytics.InternalAnalyticsEventConverter> {
            AnalyticConverterDefinition(this, it)
        }

        // This entry is both qualified and eager. It is built at start even if nothing asks for
        // it, and a lookup without the name does not find it.
        single<AnalyticsInitializer>(named("analyticsInitializer"), createdAtStart = true) {
            AnalyticsInitializerDefinition(this, it)
        }

        single<CameraSessionProvider> {
            CameraSessionProviderDefinition(this, it)
        }

        single<SessionManager>() {
            SessionManagerDefinition(this, it)
        }

        single<DraftsHelper>() {
            DraftsHelperDefinition(this, it)
        }

        // A Boolean bound by qualifier is a plain flag. Because it is a factory, the builder runs
        // on every lookup, so a value read from changing state can differ between two gets.
        factory<Boolean>(named("videoEditorSingleVideoMode")) {
            MultiRecordsDisabledDefinition(this, it)
        }

        single<ResetDialogProvider> {
            ResetDialogProviderDefinition(this, it)
        }

        single<CameraRecordingModesProvider> {
            RecordingModesProviderDefinition(this, it)
        }

        // As with the Comparator, both type arguments are erased in the lookup key, so the
        // qualifier is what identifies this provider.
        factory<ContentFeatureProvider<Draft, FragmentActivity>>(named("draftsContentProvider")) {
            DraftsContentProviderDefinition(this, it)
        }

        // SessionExportManagerType and SessionExportManager are both factories, so each export
        // lookup gets its own instances.
        factory<SessionExportManagerType> {
            SessionExportManagerTypeDefinition(this, it)
        }

        // The caption singles are built lazily on first get. Their order of declaration here does
        // not decide the order they are created in; the order of their lookups does.
        single<CaptionsProcessor> {
            CaptionsProcessorDefinition(this, it)
        }

        single<CaptionsProcess> {
            CaptionsProcessDefinition(this, it)
        }

        single<CaptionsUtils> {
            CaptionsUtilsDefinition(this, it)
        }

        single<TextStyles> {
            TextStylesDefinition(this, it)
        }

        // TextRenderManager and TextStyles are singles, so every caller resolving them shares one
        // renderer and one style set per container.
        single<TextRenderManager> {
            TextRenderManagerDefinition(this, it)
        }

        single<CaptionResultsParser> {
            CaptionResultsParserDefinition(this, it)
        }

        // A new SessionExportManager is created per lookup, unlike the StorageProviderFactory and
        // DraftManager singles.
        factory<SessionExportManager>() {
            SessionExportManagerDefinition(this, it)
        }

        single<MediaDataGalleryValidationWrapper> {
            MediaDataGalleryValidationWrapperDefinition(this, it)
        }

        // The dispatcher and receiver are separate singles, so each resolves to one instance per
        // container, shared by all callers.
        single<ExternalSdkAnalyticsDispatcher>() {
            ExternalSdkAnalyticsDispatcherDefinition(this, it)
        }

        single<ExternalSdkAnalyticsReceiver>() {
            ExternalSdkAnalyticsReceiverDefinition(this, it)
        }


    }
}
