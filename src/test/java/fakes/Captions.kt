package fakes

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.stubs.captions.CaptionsStandIn
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.data.captions.FenriroCaptionsLoader
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import okhttp3.Interceptor
import org.junit.Assert.assertEquals

/** A gallery clip with sound, of [durationMs], at [uri]. */
fun clip(uri: Uri, durationMs: Long) = VideoRecordRange(
    durationMs = durationMs,
    speed = 1f,
    sourceUri = uri,
    drawParams = VideoDrawParams(VideoScaleType.CenterCrop),
    type = VideoSourceType.GALLERY,
    containsAudio = true
)

/** The app's FFmpeg running Debian's ffmpeg, linked in [libDir] where the app keeps its own. */
fun hostFFmpeg(context: Context, libDir: File): FFmpeg {
    val debianFfmpeg = listOf("/usr/bin/ffmpeg", "/usr/local/bin/ffmpeg").first { File(it).exists() }
    Files.createSymbolicLink(Paths.get(libDir.path, "libffmpegbnbexec.so"), Paths.get(debianFfmpeg))
    context.applicationInfo.nativeLibraryDir = libDir.path
    return FFmpeg(context)
}

/** A 2 s clip of a 440 Hz tone, made by [ffmpeg] in [dir]. */
fun clipWithSound(ffmpeg: FFmpeg, dir: File): VideoRecordRange {
    val video = File(dir, "clip.mp4")
    val process = ffmpeg.execute(
        arrayOf(
            "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=64x64:rate=10",
            "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
            "-c:v", "mpeg4", "-c:a", "aac", "-shortest", video.path
        )
    )
    assertEquals(0, process.waitFor())
    return clip(Uri.fromFile(video), 2000)
}

/** The speech-to-text stand-in, hearing "hello world again" in the first 1.8 s. */
fun helloAgainStandIn(): CaptionsStandIn = CaptionsStandIn.start(
    listOf(
        CaptionsStandIn.Word(0, 400, "hello"),
        CaptionsStandIn.Word(500, 900, "world"),
        CaptionsStandIn.Word(1200, 1800, "again")
    )
)

/** The captions processor with its service pointed at [standIn] by the launch bundle. */
fun captionsProcessor(context: Context, ffmpeg: FFmpeg, standIn: CaptionsStandIn): CaptionsProcessor {
    val service = CaptionsApiService(Interceptor { it.proceed(it.request()) }).apply {
        initialize(Bundle().apply {
            putString(CaptionsApiService.ARG_CAPTIONS_UPLOAD_URL, standIn.uploadUrl)
            putString(CaptionsApiService.ARG_CAPTIONS_TRANSCRIBE_URL, standIn.transcribeUrl)
            putString(CaptionsApiService.ARG_API_KEY, "key")
        })
    }
    return CaptionsProcessor(context, FFmpegAudioProcessor(ffmpeg), FenriroCaptionsLoader(service), CaptionResultsParser())
}
