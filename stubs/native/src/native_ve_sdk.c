/*
 * Stand-in for the proprietary native library "native-ve-sdk", which cannot be had. It provides
 * com.fenriro.sdk.ve.media.DecodeParams.convertYUV2Bitmap: a decoded YUV 4:2:0 frame (planar I420
 * or semi-planar NV12, in a buffer of width x height with the chroma after the luma) is scaled
 * down by the factor, turned by the rotation and converted (BT.601, limited range) into the ARGB
 * pixels of the bitmap, which are set through Bitmap.setPixels.
 */
#include <jni.h>
#include <stdlib.h>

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
