package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.veui.data.ExoAudioPlayer

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition that provides the Exo audio player implementation
 */
internal val AudioPlayerDefinition: Scope.(ParametersHolder) -> AudioPlayer
    get() = {
        ExoAudioPlayer(context = androidContext())
    }
