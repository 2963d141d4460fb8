/*
 * Stand-in for the proprietary native library "native-ve-sdk", which cannot be had. It provides:
 *   - com.fenriro.sdk.ve.media.DecodeParams.convertYUV2Bitmap: a decoded YUV 4:2:0 frame (planar
 *     I420 or semi-planar NV12, in a buffer of width x height with the chroma after the luma) is
 *     scaled down by the factor, turned by the rotation and converted (BT.601, limited range) into
 *     the ARGB pixels of the bitmap, which are set through Bitmap.setPixels;
 *   - com.fenriro.sdk.ve.media.BufferQueue: a pool of native output buffers shared by the decoders
 *     and formatters, which tells its Java object how many buffers are free;
 *   - com.fenriro.sdk.ve.media.SingleAudioFormatter: a filter graph over interleaved PCM (16-bit or
 *     float) with the filters the SDK builds: "afade=t=in:d=<ms>ms", "afade=t=out:st=<ms>ms:d=<ms>ms"
 *     (linear gain ramps) and "atempo=<x>" (tempo changed by linear resampling, the pitch follows).
 *     Converted chunks go into buffers of the queue and to the listener's onAudioBufferConverted.
 */
#include <jni.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>
#include <pthread.h>
#include <unistd.h>

#define COLOR_FORMAT_YUV420_PLANAR 19
#define COLOR_FORMAT_YUV420_PACKED_PLANAR 20

static int clamp255(int v) {
    return v < 0 ? 0 : (v > 255 ? 255 : v);
}

static jint yuv_to_argb(int y, int u, int v) {
    int c = y - 16;
    int d = u - 128;
    int e = v - 128;
    int r = clamp255((298 * c + 409 * e + 128) >> 8);
    int g = clamp255((298 * c - 100 * d - 208 * e + 128) >> 8);
    int b = clamp255((298 * c + 516 * d + 128) >> 8);
    return (jint) (0xFF000000u | ((unsigned) r << 16) | ((unsigned) g << 8) | (unsigned) b);
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_DecodeParams_convertYUV2Bitmap(
        JNIEnv *env, jclass clazz, jint color_format, jint width, jint height, jint rotation,
        jint thumb_width, jint thumb_height, jint factor, jobject src, jobject dst) {
    (void) clazz;
    if (thumb_width <= 0 || thumb_height <= 0 || factor <= 0 || width <= 0 || height <= 0) {
        return;
    }
    jbyteArray array = NULL;
    jbyte *elements = NULL;
    const unsigned char *data = (*env)->GetDirectBufferAddress(env, src);
    jlong capacity = (*env)->GetDirectBufferCapacity(env, src);
    if (data == NULL) {
        /* A heap buffer: read its backing array. */
        jclass buffer_class = (*env)->GetObjectClass(env, src);
        jmethodID array_method = (*env)->GetMethodID(env, buffer_class, "array", "()[B");
        jmethodID offset_method = (*env)->GetMethodID(env, buffer_class, "arrayOffset", "()I");
        if (array_method == NULL || offset_method == NULL) {
            return;
        }
        array = (jbyteArray) (*env)->CallObjectMethod(env, src, array_method);
        jint offset = (*env)->CallIntMethod(env, src, offset_method);
        if ((*env)->ExceptionCheck(env) || array == NULL) {
            return;
        }
        elements = (*env)->GetByteArrayElements(env, array, NULL);
        data = (const unsigned char *) elements + offset;
        capacity = (*env)->GetArrayLength(env, array) - offset;
    }
    long long luma = (long long) width * height;
    int planar = color_format == COLOR_FORMAT_YUV420_PLANAR || color_format == COLOR_FORMAT_YUV420_PACKED_PLANAR;
    if (capacity < luma + luma / 2) {
        if (elements != NULL) {
            (*env)->ReleaseByteArrayElements(env, array, elements, JNI_ABORT);
        }
        return;
    }
    jint *pixels = malloc(sizeof(jint) * (size_t) thumb_width * (size_t) thumb_height);
    if (pixels == NULL) {
        if (elements != NULL) {
            (*env)->ReleaseByteArrayElements(env, array, elements, JNI_ABORT);
        }
        return;
    }
    int angle = ((rotation % 360) + 360) % 360;
    for (int y = 0; y < thumb_height; y++) {
        for (int x = 0; x < thumb_width; x++) {
            int sx, sy;
            switch (angle) {
                case 90:
                    sx = y * factor;
                    sy = (thumb_width - 1 - x) * factor;
                    break;
                case 180:
                    sx = (thumb_width - 1 - x) * factor;
                    sy = (thumb_height - 1 - y) * factor;
                    break;
                case 270:
                    sx = (thumb_height - 1 - y) * factor;
                    sy = x * factor;
                    break;
                default:
                    sx = x * factor;
                    sy = y * factor;
                    break;
            }
            if (sx >= width) sx = width - 1;
            if (sy >= height) sy = height - 1;
            int yy = data[(long long) sy * width + sx];
            int u, v;
            long long chroma_row = (long long) (sy / 2);
            if (planar) {
                long long u_index = luma + chroma_row * (width / 2) + sx / 2;
                u = data[u_index];
                v = data[u_index + luma / 4];
            } else {
                long long uv_index = luma + chroma_row * width + (sx / 2) * 2;
                u = data[uv_index];
                v = data[uv_index + 1];
            }
            pixels[y * thumb_width + x] = yuv_to_argb(yy, u, v);
        }
    }
    if (elements != NULL) {
        (*env)->ReleaseByteArrayElements(env, array, elements, JNI_ABORT);
    }
    jintArray out = (*env)->NewIntArray(env, thumb_width * thumb_height);
    if (out != NULL) {
        (*env)->SetIntArrayRegion(env, out, 0, thumb_width * thumb_height, pixels);
        jclass bitmap_class = (*env)->GetObjectClass(env, dst);
        jmethodID set_pixels = (*env)->GetMethodID(env, bitmap_class, "setPixels", "([IIIIIII)V");
        if (set_pixels != NULL) {
            (*env)->CallVoidMethod(env, dst, set_pixels, out, 0, thumb_width, 0, 0, thumb_width, thumb_height);
        }
    }
    free(pixels);
}

/* ---------------------------------------------------------------- buffer queue */

typedef struct {
    int count;
    int size;
    unsigned char **buffers;
    int *used;
    int available;
    jobject owner; /* global ref to the Java BufferQueue */
    pthread_mutex_t mutex;
} buffer_queue_t;

static void queue_notify(JNIEnv *env, buffer_queue_t *queue, int available) {
    if (queue->owner == NULL) {
        return;
    }
    jclass owner_class = (*env)->GetObjectClass(env, queue->owner);
    jmethodID method = (*env)->GetMethodID(env, owner_class, "onNativeStatusUpdated", "(I)V");
    if (method != NULL) {
        (*env)->CallVoidMethod(env, queue->owner, method, available);
    }
}

/* Index of a free buffer, marked used, or -1. */
static int queue_acquire(JNIEnv *env, buffer_queue_t *queue) {
    int index = -1;
    int available;
    pthread_mutex_lock(&queue->mutex);
    for (int i = 0; i < queue->count; i++) {
        if (!queue->used[i]) {
            queue->used[i] = 1;
            queue->available--;
            index = i;
            break;
        }
    }
    available = queue->available;
    pthread_mutex_unlock(&queue->mutex);
    if (index >= 0) {
        queue_notify(env, queue, available);
    }
    return index;
}

static void queue_release(JNIEnv *env, buffer_queue_t *queue, int index) {
    int available = -1;
    pthread_mutex_lock(&queue->mutex);
    if (index >= 0 && index < queue->count && queue->used[index]) {
        queue->used[index] = 0;
        queue->available++;
        available = queue->available;
    }
    pthread_mutex_unlock(&queue->mutex);
    if (available >= 0) {
        queue_notify(env, queue, available);
    }
}

JNIEXPORT jlong JNICALL
Java_com_fenriro_sdk_ve_media_BufferQueue_nativeCreate(JNIEnv *env, jobject thiz, jint count, jint size) {
    buffer_queue_t *queue = calloc(1, sizeof(buffer_queue_t));
    if (queue == NULL) {
        return 0;
    }
    queue->count = count;
    queue->size = size;
    queue->available = count;
    queue->buffers = calloc((size_t) count, sizeof(unsigned char *));
    queue->used = calloc((size_t) count, sizeof(int));
    for (int i = 0; i < count; i++) {
        queue->buffers[i] = calloc(1, (size_t) size);
    }
    queue->owner = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_init(&queue->mutex, NULL);
    return (jlong) (intptr_t) queue;
}

JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_ve_media_BufferQueue_nativeAcquire(JNIEnv *env, jobject thiz, jlong handle) {
    (void) thiz;
    return queue_acquire(env, (buffer_queue_t *) (intptr_t) handle);
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_BufferQueue_nativeRelease(JNIEnv *env, jobject thiz, jlong handle, jint index) {
    (void) thiz;
    queue_release(env, (buffer_queue_t *) (intptr_t) handle, index);
}

JNIEXPORT jobject JNICALL
Java_com_fenriro_sdk_ve_media_BufferQueue_nativeBuffer(JNIEnv *env, jobject thiz, jlong handle, jint index) {
    (void) thiz;
    buffer_queue_t *queue = (buffer_queue_t *) (intptr_t) handle;
    return (*env)->NewDirectByteBuffer(env, queue->buffers[index], queue->size);
}

JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_ve_media_BufferQueue_nativeAvailable(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env; (void) thiz;
    buffer_queue_t *queue = (buffer_queue_t *) (intptr_t) handle;
    pthread_mutex_lock(&queue->mutex);
    int available = queue->available;
    pthread_mutex_unlock(&queue->mutex);
    return available;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_BufferQueue_nativeDestroy(JNIEnv *env, jobject thiz, jlong handle) {
    (void) thiz;
    buffer_queue_t *queue = (buffer_queue_t *) (intptr_t) handle;
    for (int i = 0; i < queue->count; i++) {
        free(queue->buffers[i]);
    }
    free(queue->buffers);
    free(queue->used);
    (*env)->DeleteGlobalRef(env, queue->owner);
    pthread_mutex_destroy(&queue->mutex);
    free(queue);
}

/* ---------------------------------------------------------------- audio formatter */

#define ENCODING_PCM_FLOAT 4
#define CODE_FINISH 0
#define CODE_SUCCESS 1
#define CODE_FAILED 2
#define CODE_RETRY_LATER 3

enum { FILTER_NONE, FILTER_FADE_IN, FILTER_FADE_OUT, FILTER_TEMPO };

typedef struct {
    int filter;
    double start_sec;
    double duration_sec;
    double tempo;
    int encoding;
    int channels;
    int sample_rate;
    int wait_for_new_buffers;
    buffer_queue_t *queue;
    jobject listener; /* global ref */
} formatter_t;

/* A "<number>ms" or "<number>" (seconds) value. */
static double parse_time(const char *text) {
    char *end;
    double value = strtod(text, &end);
    if (strncmp(end, "ms", 2) == 0) {
        return value / 1000.0;
    }
    return value;
}

static const char *find_option(const char *graph, const char *name) {
    size_t length = strlen(name);
    const char *p = graph;
    while ((p = strstr(p, name)) != NULL) {
        if ((p == graph || p[-1] == '=' || p[-1] == ':') && p[length] == '=') {
            return p + length + 1;
        }
        p += length;
    }
    return NULL;
}

static int parse_graph(formatter_t *f, const char *graph) {
    if (strncmp(graph, "atempo=", 7) == 0) {
        f->filter = FILTER_TEMPO;
        f->tempo = strtod(graph + 7, NULL);
        return f->tempo > 0;
    }
    if (strncmp(graph, "afade=", 6) == 0) {
        const char *type = find_option(graph + 6, "t");
        const char *start = find_option(graph + 6, "st");
        const char *duration = find_option(graph + 6, "d");
        f->filter = (type != NULL && strncmp(type, "out", 3) == 0) ? FILTER_FADE_OUT : FILTER_FADE_IN;
        f->start_sec = start != NULL ? parse_time(start) : 0.0;
        f->duration_sec = duration != NULL ? parse_time(duration) : 0.0;
        return 1;
    }
    f->filter = FILTER_NONE;
    return strlen(graph) == 0;
}

static double read_sample(const unsigned char *data, int encoding, long index) {
    if (encoding == ENCODING_PCM_FLOAT) {
        float value;
        memcpy(&value, data + index * 4, 4);
        return value;
    }
    int16_t value;
    memcpy(&value, data + index * 2, 2);
    return value / 32768.0;
}

static void write_sample(unsigned char *data, int encoding, long index, double value) {
    if (value > 1.0) value = 1.0;
    if (value < -1.0) value = -1.0;
    if (encoding == ENCODING_PCM_FLOAT) {
        float out = (float) value;
        memcpy(data + index * 4, &out, 4);
    } else {
        int16_t out = (int16_t) (value * 32767.0);
        memcpy(data + index * 2, &out, 2);
    }
}

static double fade_gain(const formatter_t *f, double t) {
    if (f->duration_sec <= 0) {
        return f->filter == FILTER_FADE_OUT && t >= f->start_sec ? 0.0 : 1.0;
    }
    double gain = f->filter == FILTER_FADE_IN ? (t - f->start_sec) / f->duration_sec
                                              : 1.0 - (t - f->start_sec) / f->duration_sec;
    if (gain < 0) gain = 0;
    if (gain > 1) gain = 1;
    return gain;
}

JNIEXPORT jlong JNICALL
Java_com_fenriro_sdk_ve_media_SingleAudioFormatter_nativeInit(
        JNIEnv *env, jobject thiz, jobject format, jstring graph, jboolean wait_for_new_buffers,
        jobject callback, jlong queue_handle) {
    (void) thiz;
    formatter_t *f = calloc(1, sizeof(formatter_t));
    if (f == NULL) {
        return 0;
    }
    jclass format_class = (*env)->GetObjectClass(env, format);
    f->encoding = (*env)->CallIntMethod(env, format, (*env)->GetMethodID(env, format_class, "getFormat", "()I"));
    f->channels = (*env)->CallIntMethod(env, format, (*env)->GetMethodID(env, format_class, "getChannelCount", "()I"));
    f->sample_rate = (*env)->CallIntMethod(env, format, (*env)->GetMethodID(env, format_class, "getSampleRate", "()I"));
    f->wait_for_new_buffers = wait_for_new_buffers;
    f->queue = (buffer_queue_t *) (intptr_t) queue_handle;
    f->listener = (*env)->NewGlobalRef(env, callback);
    const char *text = (*env)->GetStringUTFChars(env, graph, NULL);
    int ok = parse_graph(f, text);
    (*env)->ReleaseStringUTFChars(env, graph, text);
    if (!ok) {
        (*env)->DeleteGlobalRef(env, f->listener);
        free(f);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "Unsupported filter graph");
        return 0;
    }
    return (jlong) (intptr_t) f;
}

/* Sends one converted chunk of out_frames frames at pts num/den through a queue buffer. */
static int emit(JNIEnv *env, formatter_t *f, const unsigned char *in, long in_frames, jlong num, jlong den) {
    int bytes_per_sample = f->encoding == ENCODING_PCM_FLOAT ? 4 : 2;
    int frame_bytes = bytes_per_sample * f->channels;
    long out_frames = in_frames;
    if (f->filter == FILTER_TEMPO) {
        out_frames = (long) (in_frames / f->tempo);
    }
    int capacity_frames = f->queue->size / frame_bytes;
    if (out_frames > capacity_frames) {
        out_frames = capacity_frames;
    }
    int index = queue_acquire(env, f->queue);
    while (index < 0 && f->wait_for_new_buffers) {
        usleep(1000);
        index = queue_acquire(env, f->queue);
    }
    if (index < 0) {
        return CODE_RETRY_LATER;
    }
    unsigned char *out = f->queue->buffers[index];
    double t0 = (double) num / (double) den;
    for (long i = 0; i < out_frames; i++) {
        for (int c = 0; c < f->channels; c++) {
            double value;
            if (f->filter == FILTER_TEMPO) {
                double position = i * f->tempo;
                long first = (long) position;
                long second = first + 1 < in_frames ? first + 1 : first;
                double fraction = position - first;
                double a = read_sample(in, f->encoding, first * f->channels + c);
                double b = read_sample(in, f->encoding, second * f->channels + c);
                value = a + (b - a) * fraction;
            } else {
                value = read_sample(in, f->encoding, i * f->channels + c);
                if (f->filter == FILTER_FADE_IN || f->filter == FILTER_FADE_OUT) {
                    value *= fade_gain(f, t0 + (double) i / f->sample_rate);
                }
            }
            write_sample(out, f->encoding, i * f->channels + c, value);
        }
    }
    jobject buffer = (*env)->NewDirectByteBuffer(env, out, f->queue->size);
    jclass listener_class = (*env)->GetObjectClass(env, f->listener);
    jmethodID method = (*env)->GetMethodID(env, listener_class, "onAudioBufferConverted", "(ILjava/nio/ByteBuffer;JJI)V");
    if (method == NULL) {
        queue_release(env, f->queue, index);
        return CODE_FAILED;
    }
    (*env)->CallVoidMethod(env, f->listener, method, index, buffer, num, den, (jint) out_frames);
    return (*env)->ExceptionCheck(env) ? CODE_FAILED : CODE_SUCCESS;
}

JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_ve_media_SingleAudioFormatter_nativeAdd(
        JNIEnv *env, jobject thiz, jlong handle, jobject samples, jint offset, jint sample_count,
        jlong pts_num, jlong pts_den) {
    (void) thiz;
    formatter_t *f = (formatter_t *) (intptr_t) handle;
    if (samples == NULL || sample_count == 0) {
        return CODE_FINISH;
    }
    const unsigned char *data = (*env)->GetDirectBufferAddress(env, samples);
    if (data == NULL) {
        return CODE_FAILED;
    }
    return emit(env, f, data + offset, sample_count, pts_num, pts_den > 0 ? pts_den : 1);
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_SingleAudioFormatter_nativeReleaseBuffer(
        JNIEnv *env, jobject thiz, jlong handle, jint index) {
    (void) thiz;
    formatter_t *f = (formatter_t *) (intptr_t) handle;
    queue_release(env, f->queue, index);
}

JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_ve_media_SingleAudioFormatter_nativeFlush(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env; (void) thiz; (void) handle;
    /* Every chunk is converted as it is added: nothing is held back. */
    return CODE_FINISH;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_SingleAudioFormatter_nativeClear(JNIEnv *env, jobject thiz, jlong handle) {
    (void) thiz;
    formatter_t *f = (formatter_t *) (intptr_t) handle;
    if (f == NULL) {
        return;
    }
    (*env)->DeleteGlobalRef(env, f->listener);
    free(f);
}
