package fakes

import java.io.File
import org.junit.Assert.assertEquals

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
