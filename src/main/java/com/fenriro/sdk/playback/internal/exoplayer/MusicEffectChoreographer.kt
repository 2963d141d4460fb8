/*
 * Sends the video's play, stop, seek and speed events to one SingleMusicEffectPlayer per music
 * effect, so several audio tracks follow the video together. setupWithMusicEffectList builds the
 * players, and the other methods do nothing until it has added some.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.content.Context
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Provide management of additional audio effects.
 *
 */
internal class MusicEffectChoreographer(private val context: Context) {

    private val musicEffectPlayers: MutableList<MusicEffectPlayer> = mutableListOf()

    /**
     * Holds the last speed set, so players built by a later setup start at that rate.
     */
    private var speed: Float = 1.0f

    fun setupWithMusicEffectList(effects: List<MusicEffect>) {
        // Releases and clears the previous players first, so a new setup replaces them instead of
        // adding to them.
        release()
        effects.forEach { musicEffect ->
            musicEffectPlayers.add(provideMusicPlayer(musicEffect))
        }
    }

    private fun provideMusicPlayer(musicEffect: MusicEffect): MusicEffectPlayer {
        val newPlayer = SingleMusicEffectPlayer(context, musicEffect)
        newPlayer.setSpeed(speed)
        return newPlayer
    }

    fun restart() = musicEffectPlayers.forEach { it.restart() }

    fun setSpeed(newSpeed: Float) {
        this.speed = newSpeed
        musicEffectPlayers.forEach { it.setSpeed(newSpeed) }
    }

    fun seekTo(position: Long) = musicEffectPlayers.forEach { it.seekTo(position) }

    fun release() {
        musicEffectPlayers.forEach { it.release() }
        musicEffectPlayers.clear()
    }

    fun updatePlayerPosition(position: Int) {
        musicEffectPlayers.forEach { it.updatePlayerPosition(position) }
    }

    fun videoHasStarted(position: Long) {
        musicEffectPlayers.forEach { it.videoHasStarted(position) }
    }

    fun videoHasStopped() {
        musicEffectPlayers.forEach { it.videoHasStopped() }
    }
}
