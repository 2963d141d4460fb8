package com.fenriro.sdk.core.data

import java.io.File

/**
 * Gives the file that holds the parameters of the current session.
 */
interface SessionParamsProvider {
    val sessionParamsFile: File
}
