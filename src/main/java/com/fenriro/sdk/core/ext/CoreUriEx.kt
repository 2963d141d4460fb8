/*
 * Resolves an Android Uri to a filesystem path or a title. getFilePath tries the plain media query
 * first, then document-provider rules, and only when both fail does it give up. queryMediaData
 * asks for the DATA column and extractMediaStoreFilePath reads the first row.
 * getContentUriFilePath chooses a branch by authority, using the small authority predicates here.
 */
package com.fenriro.sdk.core.ext

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import android.webkit.URLUtil
import androidx.core.net.toFile

/**
 * Null and Uri.EMPTY both count as empty. isNotNullOrEmpty below is its exact negation.
 */
fun Uri?.isNullOrEmpty(): Boolean = this == null || this == Uri.EMPTY

fun Uri?.isNotNullOrEmpty(): Boolean = this != null && this != Uri.EMPTY

fun Uri.isContentUrl(): Boolean = URLUtil.isContentUrl(this.toString())

fun Uri.isFileUrl(): Boolean = URLUtil.isFileUrl(this.toString())

fun Uri.isNetworkUrl(): Boolean = URLUtil.isNetworkUrl(this.toString())

/**
 * These three checks compare the authority exactly, and getContentUriFilePath uses them to pick
 * its branch.
 */
fun Uri.isExternalStorageDocument(): Boolean = "com.android.externalstorage.documents" == this.authority

fun Uri.isDownloadsDocument(): Boolean = "com.android.providers.downloads.documents" == this.authority

fun Uri.isMediaDocument(): Boolean = "com.android.providers.media.documents" == this.authority

fun Uri.pathOrException(): String = path ?: throw IllegalStateException("Uri path must not be null")

/**
 * Returns file path from [android.net.Uri].
 * @param context An application context.
 * @return String value with full path or null value if type of [android.net.Uri] not supported.
 */
fun Uri.getFilePath(context: Context): String? {
    // Uri.EMPTY is rejected before its scheme is examined.
    if (this == Uri.EMPTY) {
        return null
    }

    return try {
        // For a content Uri, a null from the DATA query means no row, no such column or a null
        // value. In any of those cases the document-provider rules are tried next.
        when (this.scheme) {
            ContentResolver.SCHEME_CONTENT -> extractMediaStoreFilePath(queryMediaData(context, this))
                ?: getContentUriFilePath(context, this)
            ContentResolver.SCHEME_FILE -> this.toFile().absolutePath
            else -> null
        }
    } catch (e: SecurityException) {
        null
    }
}

/**
 * Returns file name from [android.net.Uri].
 * @param context An application context.
 * @return String value or null value if type of [android.net.Uri] not supported.
 */
fun Uri.getTitle(context: Context): String? =
    when (scheme) {
        // Only the TITLE column is requested. A null cursor makes the whole branch null through
        // ?.use.
        ContentResolver.SCHEME_CONTENT -> context.contentResolver.query(
            this,
            arrayOf(MediaStore.MediaColumns.TITLE),
            null,
            null,
            null
        )?.use {
            // Reads the first row only. An empty result or a null title yields null.
            if (it.moveToFirst() && !it.isNull(0)) {
                it.getString(0)
            } else {
                null
            }
        }
        // For file Uris the name is taken without its extension, so ".../song.mp3" gives "song".
        ContentResolver.SCHEME_FILE -> this.toFile().nameWithoutExtension
        else -> null
    }

/**
 * use closes the cursor on every path. Only the first row is read.
 */
private fun extractMediaStoreFilePath(cursor: Cursor?): String? = cursor?.use {
    if (it.moveToFirst()) {
        // Query file path for content Uri
        val dataColumnIndex = it.getColumnIndex(MediaStore.MediaColumns.DATA)
        when {
            // getColumnIndex returns -1 when the column is absent. That case is logged and gives
            // null.
            dataColumnIndex >= 0 -> {
                if (!it.isNull(dataColumnIndex)) {
                    it.getString(dataColumnIndex)
                } else null
            }
            else -> {
                Log.w("getFilePath", "Invalid column index = $dataColumnIndex")
                null
            }
        }
    } else {
        null
    }
}

private fun getContentUriFilePath(context: Context, uri: Uri): String? {
    // Only document Uris are handled here. Every other Uri gives null.
    if (DocumentsContract.isDocumentUri(context, uri).not()) {
        return null
    }

    //ExternalStorageProvider
    when {
        uri.isExternalStorageDocument() -> {
            val docId = DocumentsContract.getDocumentId(uri)
            // A doc id such as "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg". That
            // gives the external storage directory plus "/DCIM/a.jpg".
            val split = docId.split(":")
            if (split.size < 2) {
                return null
            }
            val type = split[0]

            return if ("primary".equals(type, ignoreCase = true)) {
                Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            } else {
                // Other volumes search externalMediaDirs for a path containing the volume id. The
                // part before "Android" is kept and the relative path is appended. The last match
                // wins, and no match gives null.
                var tmpPath: String? = null
                val mediaDirs = context.externalMediaDirs
                for (mediaDir in mediaDirs) {
                    val mediaDirAbsolute = mediaDir.absolutePath
                    if (mediaDirAbsolute.contains(type)) {
                        tmpPath = mediaDirAbsolute.substring(0, mediaDirAbsolute.indexOf("Android"))
                        tmpPath += split[1]
                    }
                }
                tmpPath
            }
        }
        uri.isDownloadsDocument() -> {
            // Downloads/All+ DownloadProvider.

            val id: String = DocumentsContract.getDocumentId(uri)

            val contentUriList = listOf(
                "content://downloads/public_downloads",
                "content://downloads/my_downloads",
                "content://downloads/all_downloads"
            )

            // Each downloads base is tried in order. The first one whose id conversion and query
            // succeed returns its result, even if that result is null. A throw moves on to the
            // next base.
            for (contentUri in contentUriList) {
                try {
                    val appendUri = ContentUris.withAppendedId(Uri.parse(contentUri), id.toLong())
                    return extractMediaStoreFilePath(queryMediaData(context, appendUri))
                } catch (e: Throwable) {
                    "Exception path $contentUri $e"
                }
            }
        }
        uri.isMediaDocument() -> {
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":")
            if (split.size < 2) {
                return null
            }
            val type = split[0]

            // The type prefix chooses the MediaStore collection. Any other prefix gives null.
            val contentUri = when (type) {
                "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                else -> return null
            }

            // Selects the row whose _id equals the part after the colon, so "image:42" gives
            // Images row 42.
            val selection = "_id=?"
            val selectionArgs = arrayOf(split[1])

            return extractMediaStoreFilePath(
                context.contentResolver.query(
                    contentUri,
                    arrayOf(MediaStore.Video.Media.DATA),
                    selection,
                    selectionArgs,
                    null
                )
            )
        }
    }

    // Reached when no authority matches or every downloads base throws.
    return null
}

/**
 * Projects only the DATA column. The cursor may be null, which extractMediaStoreFilePath turns
 * into null.
 */
private fun queryMediaData(context: Context, uri: Uri) = context.contentResolver.query(uri, arrayOf(MediaStore.Files.FileColumns.DATA), null, null, null)
