/*
 * Stand-in for the proprietary native library "native-core-sdk", which cannot be had.
 * It provides the JNI functions the project's Java code declares:
 *   - com.fenriro.sdk.core.HardwareCapabilitiesDetector.getAbi(): the ABI this library was built
 *     for, i.e. the machine's CPU architecture;
 *   - com.fenriro.sdk.core.lut.LutUtils.loadLUTTexture(ByteBuffer, int, int): uploads a LUT image
 *     (packed RGB, n*n*n texels laid out as tiles of n*n) as an n*n*n GL_TEXTURE_3D. The GL calls go
 *     through the Java android.opengl.GLES20/GLES30 bindings, so no GL library is linked here.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

#define GL_TEXTURE_3D 0x806F
#define GL_RGB 0x1907
#define GL_RGB8 0x8051
#define GL_UNSIGNED_BYTE 0x1401
#define GL_TEXTURE_MAG_FILTER 0x2800
#define GL_TEXTURE_MIN_FILTER 0x2801
#define GL_TEXTURE_WRAP_S 0x2802
#define GL_TEXTURE_WRAP_T 0x2803
#define GL_TEXTURE_WRAP_R 0x8072
#define GL_LINEAR 0x2601
#define GL_CLAMP_TO_EDGE 0x812F
#define GL_UNPACK_ALIGNMENT 0x0CF5

static const char *device_abi_name(void) {
#if defined(__aarch64__)
    return "ARM_V8";
#elif defined(__arm__)
    return "ARM_V7";
#elif defined(__x86_64__)
    return "X86_64";
#elif defined(__i386__)
    return "X86";
#else
    return "UNKNOWN";
#endif
}

JNIEXPORT jobject JNICALL
Java_com_fenriro_sdk_core_HardwareCapabilitiesDetector_getAbi(JNIEnv *env, jclass clazz) {
    (void) clazz;
    jclass abi_class = (*env)->FindClass(env, "com/fenriro/sdk/core/DeviceAbi");
    if (abi_class == NULL) {
        return NULL;
    }
    jfieldID field = (*env)->GetStaticFieldID(env, abi_class, device_abi_name(),
                                              "Lcom/fenriro/sdk/core/DeviceAbi;");
    if (field == NULL) {
        return NULL;
    }
    return (*env)->GetStaticObjectField(env, abi_class, field);
}

/* Cube side n of a LUT image with width * height == n^3 whose sides are multiples of n, else 0. */
static int lut_side(int width, int height) {
    long area = (long) width * height;
    for (int n = 2; n <= 64; n *= 2) {
        if ((long) n * n * n == area && width % n == 0 && height % n == 0) {
            return n;
        }
    }
    return 0;
}

static int call_static_void(JNIEnv *env, jclass cls, const char *name, const char *sig, ...);

JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_core_lut_LutUtils_loadLUTTexture(JNIEnv *env, jclass clazz, jobject buffer,
                                                      jint width, jint height) {
    (void) clazz;
    const int n = lut_side(width, height);
    const unsigned char *src = (const unsigned char *) (*env)->GetDirectBufferAddress(env, buffer);
    if (n == 0 || src == NULL || (*env)->GetDirectBufferCapacity(env, buffer) < (jlong) width * height * 3) {
        return 0;
    }

    /* Tile b (the blue index) starts at column (b % tiles_x) * n and row (b / tiles_x) * n; inside
       a tile, x is red and y is green. The 3D texture wants red fastest, then green, then blue. */
    const int tiles_x = width / n;
    const size_t size = (size_t) n * n * n * 3;
    unsigned char *cube = (unsigned char *) malloc(size);
    if (cube == NULL) {
        return 0;
    }
    for (int b = 0; b < n; ++b) {
        const int tile_x = (b % tiles_x) * n;
        const int tile_y = (b / tiles_x) * n;
        for (int g = 0; g < n; ++g) {
            const unsigned char *row = src + ((size_t) (tile_y + g) * width + tile_x) * 3;
            memcpy(cube + ((size_t) b * n + g) * n * 3, row, (size_t) n * 3);
        }
    }

    jclass gles20 = (*env)->FindClass(env, "android/opengl/GLES20");
    jclass gles30 = (*env)->FindClass(env, "android/opengl/GLES30");
    if (gles20 == NULL || gles30 == NULL) {
        free(cube);
        return 0;
    }

    jintArray ids = (*env)->NewIntArray(env, 1);
    jmethodID gen = (*env)->GetStaticMethodID(env, gles20, "glGenTextures", "(I[II)V");
    (*env)->CallStaticVoidMethod(env, gles20, gen, 1, ids, 0);
    jint texture = 0;
    (*env)->GetIntArrayRegion(env, ids, 0, 1, &texture);

    jobject cube_buffer = (*env)->NewDirectByteBuffer(env, cube, (jlong) size);
    int ok = !(*env)->ExceptionCheck(env)
             && call_static_void(env, gles20, "glBindTexture", "(II)V", GL_TEXTURE_3D, texture)
             && call_static_void(env, gles20, "glTexParameteri", "(III)V", GL_TEXTURE_3D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
             && call_static_void(env, gles20, "glTexParameteri", "(III)V", GL_TEXTURE_3D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
             && call_static_void(env, gles20, "glTexParameteri", "(III)V", GL_TEXTURE_3D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
             && call_static_void(env, gles20, "glTexParameteri", "(III)V", GL_TEXTURE_3D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)
             && call_static_void(env, gles20, "glTexParameteri", "(III)V", GL_TEXTURE_3D, GL_TEXTURE_WRAP_R, GL_CLAMP_TO_EDGE)
             && call_static_void(env, gles20, "glPixelStorei", "(II)V", GL_UNPACK_ALIGNMENT, 1)
             && call_static_void(env, gles30, "glTexImage3D", "(IIIIIIIIILjava/nio/Buffer;)V",
                                 GL_TEXTURE_3D, 0, GL_RGB8, n, n, n, 0, GL_RGB, GL_UNSIGNED_BYTE, cube_buffer)
             && call_static_void(env, gles20, "glBindTexture", "(II)V", GL_TEXTURE_3D, 0);
    /* glTexImage3D has copied the data by the time it returns. */
    free(cube);
    return ok ? texture : 0;
}

/* Calls a static void method; returns 0 if the method is missing or threw. */
static int call_static_void(JNIEnv *env, jclass cls, const char *name, const char *sig, ...) {
    jmethodID method = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (method == NULL) {
        return 0;
    }
    va_list args;
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, cls, method, args);
    va_end(args);
    return !(*env)->ExceptionCheck(env);
}
