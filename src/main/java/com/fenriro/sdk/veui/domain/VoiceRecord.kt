/*
 * Describes one voice recording by id, millisecond start and stop positions, and file path.
 */
package com.fenriro.sdk.veui.domain

import android.os.ParcelUuid

data class VoiceRecord(val id: ParcelUuid, val startPositionMs: Long, val stopPositionMs: Long, val voiceRecordingFilepath: String)
