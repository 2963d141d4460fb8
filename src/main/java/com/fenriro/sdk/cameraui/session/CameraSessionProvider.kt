package com.fenriro.sdk.cameraui.session

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.session.SessionProvider

class CameraSessionProvider(
    sessionParamsProvider: SessionParamsProvider
) : SessionProvider<CameraSession>(sessionParamsProvider) {

    /**
     * Runs before currentSession is assigned, because Kotlin initializes in declaration order, so
     * updateCurrentSessionData cannot rely on it here.
     */
    init {
        updateCurrentSessionData()
    }

    override val currentSession: CameraSession = CameraSession()

    override fun clearSession() {
    }

    override fun updateCurrentSessionData() {
    }

    /**
     * Called when the flow brings the last camera session back: its data is read again.
     */
    fun restoreSession() {
        updateCurrentSessionData()
    }
}
