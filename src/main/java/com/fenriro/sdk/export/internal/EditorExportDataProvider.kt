/*
 * Prepares export parameter sets from an export task, runs them in order on the IO dispatcher, and
 * pairs each result with per-source timing info; it also produces a cover preview and forwards
 * stop requests. In requestExportAsync, each set from exportParamsProvider may get a watermark,
 * then gets a concrete resolution and frame size, and some visual effects are rescaled when the
 * preview resolution differs. exportAsync then exports every set in list order. All async work is
 * launched from one scope on the main dispatcher, switched to IO for each job.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.Size
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.ext.getTitle
import com.fenriro.sdk.core.ext.toPx
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportParamsProvider
import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.data.ExportResultData
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.data.ExportedPreview
import com.fenriro.sdk.ve.data.ImageSaverHelper
import com.fenriro.sdk.ve.data.VideoInfo
import com.fenriro.sdk.ve.domain.infoSourceType
import com.fenriro.sdk.ve.effects.watermark.BitmapWatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.ExpiredTokenWatermarkProvider
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.VideoEditorLicenceUtils
import com.fenriro.sdk.ve.ext.withWatermark
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.CoverFrameExtractor
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class EditorExportDataProvider(
    internal val context: Context,
    internal val imageSaverHelper: ImageSaverHelper,
    internal val previewOffsetMs: Long,
    internal val exportManager: ExportManager,
    internal val maskRendererFactory: IMaskRendererFactory,
    internal val videoDecoderFactory: VideoDecoderFactory,
    private val exportParamsProvider: ExportParamsProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val hardwareClassProvider: HardwareClassProvider,
) : ExportDataProvider {

    /**
     * Both exportAsync and requestPreviewAsync start their jobs here, each overriding the
     * dispatcher with IO.
     */
    private val scope = CoroutineScope(CoroutineDispatcherProvider.main)

    private fun exportAsync(
        params: List<ExportParams>,
        progressListener: ExportProgressListener,
    ) = scope.async(CoroutineDispatcherProvider.IO) {
        // The exports run one after another inside a single coroutine, so the result list has one
        // entry per params, in the same order.
        params.map { exportParams ->
            val cachedTimestamp = SystemClock.elapsedRealtimeNanos()

            // The export outcome is kept as a Result, so a failed export still yields an
            // ExportResultData instead of aborting the other sets.
            val exportResult = exportManager.export(
                context = context,
                params = exportParams,
                listener = progressListener
            )

            val totalDurationHelper = DurationHelper()
            // The helper is given every range of this set so each range's own play positions can
            // be mapped onto the joined timeline.
            totalDurationHelper.setVideoRanges(exportParams.videoRangeList.data)

            // The elapsed-realtime clock is monotonic, so the measured time is not affected by
            // wall-clock changes during the export.
            val totalExportTimeMs =
                TimeUnit.NANOSECONDS.toMillis(SystemClock.elapsedRealtimeNanos() - cachedTimestamp)

            // A failed export reports an exported duration of 0.
            val videoDurationMs = exportResult.getOrNull()?.durationMs ?: 0L

            val videosInfo = VideoInfo(
                exportTaskDurationMs = totalExportTimeMs,
                exportedVideoDurationMs = videoDurationMs,
                size = exportParams.size,
                aspectRatio = exportParams.aspect.aspect,
                effects = exportParams.effects,
                musicEffects = exportParams.musicEffects,
                sources = exportParams.videoRangeList.data.mapIndexed { index, videoRange ->
                    VideoInfo.VideoInfoRange(
                        title = videoRange.sourceUri.getTitle(context),
                        type = videoRange.infoSourceType().name.lowercase(Locale.ENGLISH),
                        duration = videoRange.durationMs,
                        startMs = totalDurationHelper.getTotalPositionFromWindowPosition(
                            index,
                            videoRange.playFromMs.toInt()
                        ),
                        endMs = totalDurationHelper.getTotalPositionFromWindowPosition(
                            index,
                            videoRange.playToMs.toInt()
                        )
                    )
                }
            )

            ExportResultData(exportResult, videosInfo)
        }
    }

    override fun requestExportAsync(
        params: ExportTaskParams,
        progressListener: ExportProgressListener,
    ): Deferred<List<ExportResultData>> {
        val generalExportParams = exportParamsProvider.provideExportParams(
            effects = params.effects,
            videoRangeList = params.videoRanges,
            musicEffects = params.musicEffects,
            videoVolume = params.videoVolume
        ).map { exportParams ->
            val watermarkedEffectsStack = if (!VideoEditorLicenceUtils.supportsExportApi) {
                // Every effect of type 5 is removed before the watermark is stacked onto the
                // remaining effects; this branch runs only when the licence lacks export API
                // support.
                val cleanEffectCollection = exportParams.effects.removeByType(5)
                cleanEffectCollection.withWatermark(
                    watermarkBuilder = BitmapWatermarkBuilder(
                        bitmapProvider = ExpiredTokenWatermarkProvider(context)
                    ),
                    alignment = WatermarkAlignment.BottomRight(
                        offsetVertical = 16.toPx
                    )
                )
            } else {
                exportParams.effects
            }

            // For Original resolution, the size comes from the first source's metadata, which
            // requires at least one range; with rotation 90 or 270 a stored 1920x1080 frame
            // becomes 1080x1920. If no retriever is returned, the size stays 0x0.
            val (actualResolution, actualSize) = if (exportParams.resolution is VideoResolution.Original) {
                var actualSize = Size(0, 0)
                FileMetadataRetriever.getForUri(
                    context,
                    exportParams.videoRangeList.data.first().sourceUri
                )?.use { retriever ->
                    actualSize = when (retriever.videoRotationDegrees) {
                        90, 270 -> Size(
                            /* width = */
                            retriever.height,
                            /* height = */
                            retriever.width
                        )

                        else -> Size(retriever.width, retriever.height)
                    }
                }
                Pair(exportParams.resolution, actualSize)
            } else {
                // Exact is used as given and Optimal comes from the device hardware class; any
                // other variant throws.
                val specificResolution = when (exportParams.resolution) {
                    is VideoResolution.Exact -> exportParams.resolution
                    is VideoResolution.Optimal -> hardwareClassProvider.provideHardwareClass().optimalResolution
                    else -> throw NoWhenBranchMatchedException()
                }
                // The size also depends on the task's aspect, so two tasks with the same
                // resolution can get different frame sizes.
                Pair(
                    mediaSizeResolver.resolveResolution(specificResolution),
                    mediaSizeResolver.resolveSize(specificResolution, params.aspect)
                )
            }

            // Scales rect params of some drawable types when the preview resolution differs from the export one.
            params.videoResolution?.takeIf { it != exportParams.resolution }?.let { previewResolution ->
                val previewSizeLonger = previewResolution.size.toFloat()
                val originSizeLonger = actualSize.width.toFloat()
                // For example, an actual width of 1080 and a preview size of 720 give a factor of
                // 1.5.
                val scaleFactor = originSizeLonger / previewSizeLonger

                // iterate over a copy while the stack is refilled
                val tmpStack = watermarkedEffectsStack.visualStack.toMutableList()
                // The stack is cleared and refilled in its original order, so effect order is
                // kept. In the branch without a watermark, this stack is exportParams.effects
                // itself, so that collection is changed in place.
                watermarkedEffectsStack.visualStack.clear()
                tmpStack.forEach { effect ->
                    watermarkedEffectsStack.visualStack.add(
                        when (effect.drawable.type) {
                            // Only these drawable types get a scaled copy; every other effect is
                            // re-added as the same instance.
                            7, 2, 6, 10 -> {
                                effect.createCopy().apply {
                                    scaleRectParams(scaleFactor)
                                }
                            }
                            else -> effect
                        }
                    )
                }

            }

            // Only resolution, aspect, effects and size are replaced; all other fields come from
            // the provider's params.
            exportParams.copy(
                resolution = actualResolution,
                aspect = params.aspect,
                effects = watermarkedEffectsStack,
                size = actualSize
            )
        }

        // async starts the export at once; the caller only awaits the Deferred.
        return exportAsync(generalExportParams, progressListener)
    }

    override fun requestPreviewAsync(params: ExportTaskParams): Deferred<Result<ExportedPreview>> =
        scope.async(CoroutineDispatcherProvider.IO) {
            // Without a cover URI, a frame of the first range at previewOffsetMs is rendered with
            // the task's effects and saved. The frame size and draw params come from the task and
            // that range.
            val previewResult = if (params.coverUri == Uri.EMPTY) {
                params.videoRanges.data.firstOrNull()?.let { videoRange ->
                    CoverFrameExtractor.extractBitmap(
                        context,
                        maskRendererFactory,
                        videoDecoderFactory,
                        videoRange.sourceUri,
                        params.effects,
                        previewOffsetMs,
                        params.coverFrameSize,
                        videoRange.drawParams
                    )?.let { bitmap ->
                        imageSaverHelper.saveCoverPicture(bitmap)
                    }?.run {
                        Result.success(ExportedPreview(this))
                    }
                }
            } else {
                Result.success(ExportedPreview(params.coverUri))
            }
            // An empty range list, a frame that cannot be extracted, or a failed save each end
            // here as a failure instead of an exception.
            previewResult ?: Result.failure(IllegalStateException("Could not load preview for export!"))
        }

    override fun requestStopExport() {
        // Stopping goes straight to the manager; the Deferred from requestExportAsync is not
        // cancelled here.
        exportManager.stopExport()
    }
}
