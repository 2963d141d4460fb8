/*
 * Stand-in for the proprietary native library "native-playback-sdk" (an Oboe audio stream on the
 * device), which cannot be had. It provides the JNI functions of
 * com.fenriro.sdk.playback.internal.avplayer.audio.OboeAudioOutput as a sink that plays nothing:
 * it queues up to half a second of frames and, while playing, consumes them at the stream's
 * sample rate on the monotonic clock, so the playback position advances as on a device.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <time.h>

typedef struct {
    int sample_rate;
    int capacity_frames;
    int playing;
    long long frames_written;
    long long frames_read;
    long long play_start_ns;
    long long read_at_play_start;
} sink_t;

static long long now_ns(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

/* Brings frames_read up to now: frames are consumed in real time, never more than were written. */
static void advance(sink_t *sink) {
    if (!sink->playing) {
        return;
    }
    long long elapsed = now_ns() - sink->play_start_ns;
    long long played = sink->read_at_play_start + elapsed * sink->sample_rate / 1000000000LL;
    sink->frames_read = played < sink->frames_written ? played : sink->frames_written;
    if (played > sink->frames_written) {
        /* Underrun: the clock restarts from what was actually played. */
        sink->play_start_ns = now_ns();
        sink->read_at_play_start = sink->frames_read;
    }
}

JNIEXPORT jlong JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativeCreate(
        JNIEnv *env, jobject thiz, jint format, jint sample_rate, jint channel_count) {
    (void) env; (void) thiz; (void) format; (void) channel_count;
    sink_t *sink = calloc(1, sizeof(sink_t));
    if (sink == NULL) {
        return 0;
    }
    sink->sample_rate = sample_rate > 0 ? sample_rate : 44100;
    sink->capacity_frames = sink->sample_rate / 2;
    return (jlong) (intptr_t) sink;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativeRelease(
        JNIEnv *env, jobject thiz, jlong handle) {
    (void) env; (void) thiz;
    free((sink_t *) (intptr_t) handle);
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativePlay(
        JNIEnv *env, jobject thiz, jlong handle) {
    (void) env; (void) thiz;
    sink_t *sink = (sink_t *) (intptr_t) handle;
    if (sink->playing) {
        return;
    }
    sink->playing = 1;
    sink->play_start_ns = now_ns();
    sink->read_at_play_start = sink->frames_read;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativePause(
        JNIEnv *env, jobject thiz, jlong handle) {
    (void) env; (void) thiz;
    sink_t *sink = (sink_t *) (intptr_t) handle;
    advance(sink);
    sink->playing = 0;
}

JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativeWrite(
        JNIEnv *env, jobject thiz, jlong handle, jobject buffer, jint offset, jint size) {
    (void) env; (void) thiz; (void) buffer; (void) offset;
    sink_t *sink = (sink_t *) (intptr_t) handle;
    advance(sink);
    long long queued = sink->frames_written - sink->frames_read;
    long long free_frames = sink->capacity_frames - queued;
    int accepted = size < free_frames ? size : (int) (free_frames > 0 ? free_frames : 0);
    sink->frames_written += accepted;
    return accepted;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativeFlush(
        JNIEnv *env, jobject thiz, jlong handle) {
    (void) env; (void) thiz;
    sink_t *sink = (sink_t *) (intptr_t) handle;
    advance(sink);
    /* Queued frames are dropped; the position stays where playback is. */
    sink->frames_written = sink->frames_read;
    sink->read_at_play_start = sink->frames_read;
    sink->play_start_ns = now_ns();
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativeGetPlaybackPosition(
        JNIEnv *env, jobject thiz, jlong handle, jobject info) {
    (void) thiz;
    sink_t *sink = (sink_t *) (intptr_t) handle;
    advance(sink);
    jclass info_class = (*env)->GetObjectClass(env, info);
    jmethodID set = (*env)->GetMethodID(env, info_class, "set", "(JIIJ)V");
    if (set == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, info, set,
                           (jlong) sink->frames_read,
                           (jint) (sink->frames_written - sink->frames_read),
                           (jint) sink->capacity_frames,
                           (jlong) 0);
}
