/*
 * Registers the export feature's dependencies in a Koin module, binding interfaces to default
 * implementations and supplying named constants and the export directory. Most bindings are
 * singletons, so one instance is shared by every consumer, while the data and params providers are
 * factories that build a new instance on each lookup. Construction runs from
 * ForegroundExportFlowManager down through EditorExportDataProvider to the shared ExportManager
 * and SimpleExportParamsProvider. Dependencies fetched with get() but not defined here must have
 * Koin definitions before the first of these objects is created.
 */
package com.fenriro.sdk.export.di

import android.content.Context
import androidx.core.net.toUri
import org.koin.dsl.module
import com.fenriro.sdk.export.data.DefaultExportErrorParser
import com.fenriro.sdk.export.data.DefaultExportNotificationManger
import com.fenriro.sdk.export.data.DefaultPublishManager
import com.fenriro.sdk.export.data.EmptyExportSessionHelper
import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.export.data.ExportErrorParser
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportNotificationManager
import com.fenriro.sdk.export.data.ExportParamsProvider
import com.fenriro.sdk.export.data.ExportSessionHelper
import com.fenriro.sdk.export.data.ForegroundExportFlowManager
import com.fenriro.sdk.export.data.PublishManager
import com.fenriro.sdk.export.data.SimpleExportBundleProvider
import com.fenriro.sdk.export.data.SimpleExportParamsProvider
import com.fenriro.sdk.export.internal.EditorExportDataProvider
import com.fenriro.sdk.export.internal.ExportDataProvider
import com.fenriro.sdk.export.internal.ExportManager
import org.koin.core.qualifier.named

class VeExportKoinModule {
    val module = module {

        /**
         * Publish notification lifecycle manager instance
         */
        single<ExportNotificationManager> {
            DefaultExportNotificationManger(
                context = get(),
                notificationManager = get()
            )
        }

        /**
         * Publish manager instance
         */
        single<PublishManager> { DefaultPublishManager() }

        /**
         *  Export manager instance
         */
        single {
            ExportManager(
                videoDecoderFactory = get(),
                maskFactory = get(),
                gifMaker = get(),
                videoDurationExtractor = get(qualifier = named("videoDurationExtractor"))
            )
        }

        // Being a factory, each get() builds a new provider, but the ExportFlowManager singleton
        // below resolves it only once and keeps that instance.
        factory<ExportDataProvider> {
            EditorExportDataProvider(
                context = get(),
                imageSaverHelper = get(),
                previewOffsetMs = get<Long>(qualifier = named("exportPreviewOffsetMs")),
                maskRendererFactory = get(),
                exportParamsProvider = get(),
                mediaSizeResolver = get(),
                exportManager = get(),
                videoDecoderFactory = get(),
                hardwareClassProvider = get()
            )
        }

        // A fresh params provider is built on each lookup, but every instance receives the same
        // exportDir Uri, because that definition is a single.
        factory<ExportParamsProvider> {
            SimpleExportParamsProvider(
                exportDir = get(
                    qualifier = named("exportDir")
                ),
                mediaFileNameHelper = get(),
                watermarkBuilder = get()
            )
        }

        /**
         * Fallback implementation does nothing.
         */
        single<ExportSessionHelper> {
            EmptyExportSessionHelper()
        }

        /**
         * Offset factor for export preview. This value describe distance in millis
         * between export preview and video timeline
         */
        single<Long>(qualifier = named("exportPreviewOffsetMs")) {
            // The Int literal is accepted because the expected type is Long. With 500, the export
            // preview sits half a second from the video timeline.
            500
        }

        /**
         * Source video duration for slideshow in millis.
         * Default value is 2000 millis
         */
        single<Long>(qualifier = named("slideShowSourceVideoDurationMs")) {
            2000
        }

        /**
         * Export directory qualifier, default exportDir is "files/export"
         */
        single(qualifier = named("exportDir")) {
            get<Context>().getExternalFilesDir("")
                ?.toUri()
                ?.buildUpon()
                ?.appendPath("export")
                ?.build()
                ?: throw NullPointerException("exportDir should't be null!")
        }

        single<ExportErrorParser> { DefaultExportErrorParser() }

        single<ExportBundleProvider> { SimpleExportBundleProvider() }

        /**
         * Export flow manager binding with impl = [ForegroundExportFlowManager]
         */
        single<ExportFlowManager> {
            // Session clearing on finish is fixed to true here, and the default
            // ExportSessionHelper bound above is the empty implementation.
            ForegroundExportFlowManager(
                exportDataProvider = get(),
                exportSessionHelper = get(),
                exportDir = get(qualifier = named("exportDir")),
                shouldClearSessionOnFinish = true,
                publishManager = get(),
                errorParser = get(),
                exportBundleProvider = get(),
                eventConverter = get()
            )
        }
    }
}
