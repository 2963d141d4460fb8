package com.fenriro.sdk.core.ext

import java.net.MalformedURLException
import java.net.URL
import java.util.regex.Pattern

private val hostPattern = Pattern.compile("^[a-zA-Z0-9.-]+\$")
private val pathPattern = Pattern.compile("^[a-zA-Z0-9-._~/]+\$")

fun String.extractTextLink(): String? = try {
    val url = URL(trim())
    val host = url.host
    // URL.path excludes the query and fragment, so those are never validated.
    val path = url.path

    when {
        url.protocol?.startsWith("http") != true || !isValidHost(host) || !isValidPath(path) -> {
            null
        }
        else -> host.removePrefix("www.").takeIf { it.isNotEmpty() }
    }
} catch (e: MalformedURLException) {
    null
}

/**
 * Validate host: it may only contain letters, digits, dots and dashes.
 */
private fun isValidHost(host: String) = hostPattern.matcher(host).matches()

/**
 * Validate path: it is either blank or contains only letters, digits and the characters - . _ ~ /.
 */
private fun isValidPath(path: String) = path.isBlank() || pathPattern.matcher(path).matches()
