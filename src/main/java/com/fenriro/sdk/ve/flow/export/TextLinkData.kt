/*
 * Holds a text, a link and a start and end time in milliseconds, parcelable through Parcelize.
 */
package com.fenriro.sdk.ve.flow.export

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TextLinkData(val text: String, val link: String, val startTimeMs: Long, val endTimeMs: Long) : Parcelable
