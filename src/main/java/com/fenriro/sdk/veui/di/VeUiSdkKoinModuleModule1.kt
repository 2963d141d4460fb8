/*
 * Registers the video editor UI SDK's dependency graph with the Koin module under construction.
 * For each entry it chooses whether Koin keeps one instance (single) or builds a new one for each
 * request (factory), and adds a qualifier name where one is needed. The definition objects are
 * functions of scope and parameters, and Koin calls them only when an instance is requested. Many
 * of them fetch their own dependencies from the same scope, so this list is what ties the
 * definitions together. Several entries share a type and are told apart only by their names.
 */
package com.fenriro.sdk.veui.di

import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * Passed as the moduleDeclaration lambda, so invoke runs each time a Module is built from this
 * object.
 */
internal object VeUiSdkKoinModuleModule1 : (Module) -> Unit {

    /**
     * Called by Koin's module builder with the Module under construction: registers the definitions
     * beside it as VeUiSdkKoinModuleBlock lists them (single or factory, under which qualifier).
     */
    override fun invoke(module: Module) {
        // Inside with(module), single and factory are the Module's own builders. Declaration order
        // does not decide resolution, because lookups happen on request:
        // VeUiSdkKoinModuleModule1_20 needs GiphyApiService, which is registered further down.
        with(module) {
            single(definition = VeUiSdkKoinModuleModule1_1)
            // ImageLoader is a factory that takes its host as a parameter, so each request builds
            // a new loader bound to the host the caller passes.
            factory(definition = VeUiSdkKoinModuleModule1_2)
            // A lookup matches a named value only when it passes the identical name string; a
            // different or missing qualifier does not match these definitions.
            single(named("taskDelayMs"), definition = DefaultSlideDurationFactory)
            single(named("slideShowSourceVideoDurationMs"), definition = SlideShowSourceDurationFactory)
            single(definition = EditorConfigFactory)
            factory(definition = AudioPlayerDefinition)
            single(definition = EditorSessionHelperDefinition)
            single(definition = SessionParamsProviderDefinition)
            single(definition = EditorMediaContentLoaderDefinition)
            // These three singles all return the object the scope resolves for
            // EditorMediaContentLoader, exposed under three interface types.
            single(definition = VeUiSdkKoinModuleModule1_10)
            single(definition = VeUiSdkKoinModuleModule1_11)
            single(definition = VeUiSdkKoinModuleModule1_12)
            factory(definition = VeUiSdkKoinModuleModule1_13)
            // These values are read from EditorConfig and registered as singles, so each is read
            // once on first lookup and then kept. giphyRating also feeds the StickerLoader
            // definition below.
            single(named("minVideoSourceDuration"), definition = VeUiSdkKoinModuleModule1_14)
            // Both names build a SimpleMusicTrackProvider, but as two separate singles they hold
            // two different instances.
            single(named("musicTrackProvider"), definition = VeUiSdkKoinModuleModule1_15)
            single(named("recommendedSoundsMusicTrackProvider"), definition = VeUiSdkKoinModuleModule1_16)
            // Koin keys definitions by class with generic arguments erased, so these two
            // ContentFeatureProvider bindings, one for a Fragment host and one for a
            // FragmentActivity host, are separated only by their names.
            single(named("mediaDataProvider"), definition = VeUiSdkKoinModuleModule1_17)
            single(named("openFromGalleryMediaDataProvider"), definition = VeUiSdkKoinModuleModule1_18)
            single(named("giphyRating"), definition = VeUiSdkKoinModuleModule1_19)
            single(definition = VeUiSdkKoinModuleModule1_20)
            single(definition = VeUiSdkKoinModuleModule1_21)
            factory(definition = VeUiSdkKoinModuleModule1_22)
            single(definition = VeUiSdkKoinModuleModule1_23)
            single(definition = VeUiSdkKoinModuleModule1_24)
            single(definition = VeUiSdkKoinModuleModule1_25)
            single(definition = VeUiSdkKoinModuleModule1_26)
            single(definition = EditorEffectsFactory)
            single(definition = VibrationManagerFactory)
            factory(definition = ImageConverterFactory)
            factory(definition = BlurFactory)
            single(definition = SessionSerializerFactory)
            single(definition = ConfirmationDialogProviderFactory)
            single(definition = MusicPlaybackParamsFactory)
            // The two formatters come from different factories; the qualifier alone decides which
            // one is injected.
            single(named("galleryDurationFormatter"), definition = GalleryDurationFormatterFactory)
            single(named("draftDurationFormatter"), definition = GalleryDurationFormatterSecondFactory)
            single(definition = TrackDataValidatorFactory)
            factory(definition = MaskEffectsComparatorFactory)
            factory(definition = EqualizerFactory)
            factory(named("thumbAnimationView"), definition = ViewProviderFactory)
            factory(definition = DraftConfigFactory)
            factory(named("editorVideoScaleType"), definition = PlayerScaleTypeFactory)
            single(definition = RepeatedAudioMakerFactory)
            single(named("editorBackDialog"), definition = PopUpDialogProviderFactory)
            single(definition = CoverProviderFactory)
            single(definition = VideoEditorEffectsRepositoryFactory)
            single(definition = AndroidMediaVoiceRecorderFactory)
            single(named("draftOptionsDialog"), definition = DraftOptionsDialogProviderFactory)
            factory(definition = DraftNameGeneratorFactory)
            single(definition = GiphyApiServiceFactory)
            single(definition = ExportParamsHolderFactory)
            single(definition = StickerKeyProviderFactory)
            single(definition = EditorSessionProviderFactory)
            single(definition = VideoTrimmerSessionProviderFactory)
            single(definition = ThumbCollectorsCacheFactory)
            single(definition = DefaultThumbAspectProviderFactory)
            single(definition = DefaultTrimmerActionsProviderFactory)
            single(definition = SharingActionHandlerFactory)
            // View models are registered as factories, so every request yields a new view model
            // object rather than a shared one.
            factory(definition = VideoTrimmerViewModelFactory)
            factory(definition = EditorViewModelDefinition)
            factory(definition = CoverImageViewModelDefinition)
            factory(definition = EditorStickersViewModelDefinition)
            factory(definition = InteractionOnVideoViewModelDefinition)
            factory(definition = DraftsViewModelDefinition)
            factory(definition = VideoSharingViewModelDefinition)
            factory(definition = AutoCutViewModelDefinition)
            single(definition = CaptionsApiServiceDefinition)
            single(definition = CaptionsLoaderDefinition)
            single(definition = FFmpegAudioProcessorDefinition)
            single(definition = AdvancedAudioVolumeParamsProviderDefinition)
            single(definition = AutoCutMusicHelperDefinition)
        }
    }

}
