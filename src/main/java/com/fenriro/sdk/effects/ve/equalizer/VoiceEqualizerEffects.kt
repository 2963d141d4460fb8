package com.fenriro.sdk.effects.ve.equalizer

import com.fenriro.sdk.core.effects.EqualizerEffect

/*
 * The voice changers of the music editor, as FFmpeg audio filter graphs. Pitch shifts resample
 * 44.1 kHz audio to another rate and restore the tempo with atempo.
 */

class BaritoneEqualizerEffect : EqualizerEffect("asetrate=44100*0.8,aresample=44100,atempo=1.25")

class GiantEqualizerEffect : EqualizerEffect("asetrate=44100*0.6,aresample=44100,atempo=1.6667")

class ElfEqualizerEffect : EqualizerEffect("asetrate=44100*1.3,aresample=44100,atempo=0.7692")

class SquirrelEqualizerEffect : EqualizerEffect("asetrate=44100*1.6,aresample=44100,atempo=0.625")

class EchoEqualizerEffect : EqualizerEffect("aecho=0.8:0.88:60:0.4")

class RobotEqualizerEffect : EqualizerEffect(
    "afftfilt=real='hypot(re,im)*sin(0)':imag='hypot(re,im)*cos(0)':win_size=512:overlap=0.75"
)

class VibratoEqualizerEffect : EqualizerEffect("vibrato=f=6:d=0.5")
