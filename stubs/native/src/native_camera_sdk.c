/*
 * Stand-in for the proprietary native library "native-camera-sdk", which cannot be had.
 * It provides the JNI functions the camera stack (com.fenriro.android.sdk.camera) declares:
 *   - RenderThread.processLut: applies a colour filter to an RGBA frame. The LUT is an RGBA image
 *     of side^3 texels laid out as tiles of side x side (red along a tile's x, green along its y,
 *     blue selects the tile, tiles left to right then top to bottom); each pixel takes the LUT
 *     colour of its nearest texel, alpha is kept.
 *   - Camera2.processBufferBug: fills the row padding of a YUV_420_888 image's planes (the bytes
 *     between the last pixel of a row and the row stride) with the row's last sample, so readers
 *     of whole rows see no leftover data.
 */
#include <jni.h>
#include <stdint.h>

static int nearest(int value, int side) {
    return (value * (side - 1) + 127) / 255;
}

JNIEXPORT void JNICALL
Java_com_fenriro_android_sdk_camera_RenderThread_processLut(JNIEnv *env, jclass cls,
        jint lutWidth, jint lutHeight, jint frameWidth, jint frameHeight, jint cubeSide,
        jobject lutBuffer, jobject frameBuffer, jobject lastFrame) {
    (void) cls;
    (void) lutHeight;
    const uint8_t *lut = (*env)->GetDirectBufferAddress(env, lutBuffer);
    const uint8_t *frame = (*env)->GetDirectBufferAddress(env, frameBuffer);
    uint8_t *out = (*env)->GetDirectBufferAddress(env, lastFrame);
    if (lut == NULL || frame == NULL || out == NULL || cubeSide <= 0) return;
    const int tilesPerRow = lutWidth / cubeSide;
    if (tilesPerRow <= 0) return;
    const long pixels = (long) frameWidth * frameHeight;
    for (long i = 0; i < pixels; i++) {
        const uint8_t *src = frame + i * 4;
        const int r = nearest(src[0], cubeSide);
        const int g = nearest(src[1], cubeSide);
        const int b = nearest(src[2], cubeSide);
        const int x = (b % tilesPerRow) * cubeSide + r;
        const int y = (b / tilesPerRow) * cubeSide + g;
        const uint8_t *texel = lut + ((long) y * lutWidth + x) * 4;
        uint8_t *dst = out + i * 4;
        dst[0] = texel[0];
        dst[1] = texel[1];
        dst[2] = texel[2];
        dst[3] = src[3];
    }
}

static void fill_row_padding(uint8_t *plane, jlong capacity, int width, int height,
                             int rowStride, int pixelStride) {
    if (plane == NULL || pixelStride <= 0) return;
    const long rowBytes = (long) (width - 1) * pixelStride + 1;
    for (int row = 0; row < height; row++) {
        const long start = (long) row * rowStride;
        const long last = start + rowBytes - 1;
        if (last >= capacity) return;
        for (long i = last + 1; i < start + rowStride && i < capacity; i++) {
            plane[i] = plane[last];
        }
    }
}

JNIEXPORT void JNICALL
Java_com_fenriro_android_sdk_camera_Camera2_processBufferBug(JNIEnv *env, jclass cls,
        jint width, jint height, jobject yBuffer, jobject uBuffer, jobject vBuffer,
        jint yRowStride, jint uRowStride, jint vRowStride,
        jint yPixelStride, jint uPixelStride, jint vPixelStride) {
    (void) cls;
    fill_row_padding((*env)->GetDirectBufferAddress(env, yBuffer), (*env)->GetDirectBufferCapacity(env, yBuffer),
                     width, height, yRowStride, yPixelStride);
    fill_row_padding((*env)->GetDirectBufferAddress(env, uBuffer), (*env)->GetDirectBufferCapacity(env, uBuffer),
                     width / 2, height / 2, uRowStride, uPixelStride);
    fill_row_padding((*env)->GetDirectBufferAddress(env, vBuffer), (*env)->GetDirectBufferCapacity(env, vBuffer),
                     width / 2, height / 2, vRowStride, vPixelStride);
}
