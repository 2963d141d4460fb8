/*
 * Stand-in for the proprietary native library "imutils", which cannot be had.
 * It provides com.fenriro.sdk.core.render.text.TextImageUtils.nativeMakeTextTexture: the text is
 * rasterised into the one-byte-per-pixel destination buffer by the Java stand-in
 * com.fenriro.sdk.stubs.imutils.TextRasterizer (Android's own text rendering), and its result,
 * the text size in pixels, is returned.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_core_render_text_TextImageUtils_nativeMakeTextTexture(
        JNIEnv *env, jobject thiz, jobject font_data, jstring utf8_text, jobject bytes,
        jint width, jint height, jint row_size, jint alignment) {
    (void) thiz;
    jclass rasterizer = (*env)->FindClass(env, "com/fenriro/sdk/stubs/imutils/TextRasterizer");
    if (rasterizer == NULL) {
        return 0;
    }
    jmethodID render = (*env)->GetStaticMethodID(
            env, rasterizer, "render",
            "(Ljava/nio/Buffer;Ljava/lang/String;Ljava/nio/Buffer;IIII)I");
    if (render == NULL) {
        return 0;
    }
    return (*env)->CallStaticIntMethod(env, rasterizer, render, font_data, utf8_text, bytes,
                                       width, height, row_size, alignment);
}
