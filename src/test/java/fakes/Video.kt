package fakes

import java.io.File
import org.junit.Assert.assertEquals

/** A 2 s 64x64 test-pattern clip, made by Debian's ffmpeg at [file]. */
fun testPatternVideo(file: File): File {
    val process = ProcessBuilder(
        "ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=10", "-t", "2",
        "-pix_fmt", "yuv420p", file.path
    ).redirectErrorStream(true).start()
    process.inputStream.readBytes()
    assertEquals(0, process.waitFor())
    return file
}
