package download

import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection

/**
 * Utility class for downloading a file from a URL and saving it to a local file.
 */
internal object FileDownloader {

    /**
     * Downloads a file from the given [url] and saves it to the local file specified by [outputFile].
     *
     * @param url The URL of the file to download.
     * @param outputFile The local file where the downloaded content will be saved.
     * @return `true` if the file was downloaded successfully, `false` otherwise.
     */
    fun downloadFile(url: String, outputFile: File): Boolean {
        var resultSuccess = true

        try {
            val u = URL(url)
            val conn: URLConnection = u.openConnection()
            // Negative when the length is not reported, which disables the size check below.
            val contentLength: Long = conn.contentLengthLong

            val copied = conn.getInputStream().use { stream ->
                FileOutputStream(outputFile).use { fos ->
                    val count = stream.copyTo(fos)
                    fos.flush()
                    count
                }
            }

            // A copy shorter or longer than the reported length deletes the file and returns
            // false.
            if (contentLength >= 0 && copied != contentLength) {
                outputFile.delete()
                resultSuccess = false
            }
        } catch (e: Exception) {
            resultSuccess = false
            e.printStackTrace()
        }

        return resultSuccess
    }
}
