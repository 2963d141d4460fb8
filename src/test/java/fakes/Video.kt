package fakes

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** A 64x64 test-pattern clip of [seconds] (2 s unless given), made by Debian's ffmpeg at [file]. */
fun testPatternVideo(file: File, seconds: Int = 2): File {
    val process = ProcessBuilder(
        "ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=10", "-t", "$seconds",
        "-pix_fmt", "yuv420p", file.path
    ).redirectErrorStream(true).start()
    process.inputStream.readBytes()
    assertEquals(0, process.waitFor())
    return file
}

/** The host's MediaExtractor knows a source only by what is registered for it: [uri] as a 64x64 H.264 video of [seconds]. */
fun registerVideo(uri: Uri, seconds: Int = 2) = ShadowMediaExtractor.addTrack(
    DataSource.toDataSource(ApplicationProvider.getApplicationContext(), uri, null),
    MediaFormat.createVideoFormat("video/avc", 64, 64).apply { setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L) },
    ByteArray(0)
)

/**
 * The host's codec list names no video decoder: it gets an H.264 decoder, and ExoPlayer, which
 * keeps the decoders it read from the list first, reads them again.
 */
fun addHostVideoDecoder() {
    ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName("host.avc.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                .setProfileLevels(arrayOf()).setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
                .build()
        ).build()
    )
    MediaCodecUtil.clearDecoderInfoCache()
}
