/*
 * Holds the GLSL ES 3.0 shader sources that apply a 3D LUT, plus helpers that turn a LUT image
 * into texture data. getLutSide infers the cube side from the pixel count, packBitmapTo3ChBuffer
 * drops the fourth byte of every pixel to give tightly packed 3-byte texels, and the native
 * loadLUTTexture uploads that buffer. The fragment shader scales each source RGB by lut_sa.x and
 * adds lut_sa.y so that it samples texel centres, then mixes the result with the source by
 * intensityPercent.
 */
package com.fenriro.sdk.core.lut;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LutUtils {
    /**
     * Samples the input, remaps its RGB into LUT coordinates, and blends all four channels, alpha
     * included, by intensityPercent; an intensity of 0 returns the source colour unchanged.
     */
    public static final String SHADER_FRAGMENT_LUT =
            "#version 300 es                                                                   \n" +
                    "precision mediump float;                                                          \n" +
                    "precision lowp sampler3D;                                                         \n" +
                    "                                                                                  \n" +
                    "uniform sampler3D tex_lut;                                                        \n" +
                    "uniform sampler2D iChannel0;                                                      \n" +
                    "                                                                                  \n" +
                    "uniform vec2 lut_sa;                                                              \n" +
                    "in vec2 texCoordVarying;                                                          \n" +
                    "layout(location = 0) out vec4 F;                                                  \n" +
                    "uniform float intensityPercent;                                                   \n" +
                    "                                                                                  \n" +
                    "void main() {                                                                     \n" +
                    "   vec4 srcColor = texture(iChannel0, texCoordVarying);                           \n" +
                    "   vec3 srcColorCoord = srcColor.rgb * lut_sa.x + lut_sa.y;                       \n" +
                    "   vec4 mappedColor = texture(tex_lut, srcColorCoord).rgba;                       \n" +
                    "   F = srcColor * (1.0 - intensityPercent) + mappedColor * intensityPercent;      \n" +
                    "}                                                                                 \n";

    /**
     * Passes positions straight to clip space and forwards texCoord to the fragment stage.
     */
    public static final String SHADER_VERTEX_LUT =
            "#version 300 es                             \n" +
                    "in vec3 position;                   \n" +
                    "in vec2 texCoord;                   \n" +
                    "out vec2 texCoordVarying;           \n" +
                    "void main()                         \n" +
                    "{                                   \n" +
                    "gl_Position = vec4(position, 1.0);  \n" +
                    "texCoordVarying = texCoord;         \n" +
                    "}                                   \n";

    /**
     * Throwing also blocks instantiation through reflection.
     */
    private LutUtils() {
        throw new AssertionError("Constructor invocation is not allowed!");
    }

    /**
     * Returns the side N where N^3 = width * height, for N in 2, 4, 8, 16, 32, 64. Any other area
     * gives 0, and so does a dimension that is not divisible by N. Example: 4096x64 has area
     * 262144, so N = 64, and both sides divide by 64, giving 64.
     */
    public static int getLutSide(int width, int height) {
        int lut_scale = 0;
        int area = width * height;
        switch (area) {
            case 8:
                lut_scale = 2;
                break;
            case 64:
                lut_scale = 4;
                break;
            case 512:
                lut_scale = 8;
                break;
            case 4096:
                lut_scale = 16;
                break;
            case 32768:
                lut_scale = 32;
                break;
            case 262144:
                lut_scale = 64;
                break;
            default:
                return 0;
        }

        // Example: 262144x1 has a valid area, but 1 % 64 != 0, so the result is 0.
        if (width % lut_scale != 0 || height % lut_scale != 0)
            lut_scale = 0;
        return lut_scale;
    }

    /**
     * Assumes copyPixelsToBuffer writes 4 bytes per pixel; the first three bytes of each group are
     * kept, in order, and the fourth is skipped.
     */
    public static ByteBuffer packBitmapTo3ChBuffer(Bitmap input){
        int width = input.getWidth();
        int height = input.getHeight();

        int pixCont = width * height;
        // 3 bytes per pixel; a 512x512 LUT needs 786432 bytes against 1048576 for the 4-channel
        // copy.
        ByteBuffer outputBuffer3ch = ByteBuffer.allocateDirect(pixCont*3);
        ByteBuffer with4ChInputBuffer = ByteBuffer.allocateDirect(pixCont*4);

        input.copyPixelsToBuffer(with4ChInputBuffer);
        ((Buffer) with4ChInputBuffer).rewind();

        // The indices are never used, so the nested loop is just width * height sequential steps
        // through the buffer.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                outputBuffer3ch.put(with4ChInputBuffer.get());// R
                outputBuffer3ch.put(with4ChInputBuffer.get());// G
                outputBuffer3ch.put(with4ChInputBuffer.get());// B
                /*Alpha*/with4ChInputBuffer.get();
            }
        }
        ((Buffer) with4ChInputBuffer).rewind();
        ((Buffer) outputBuffer3ch).rewind();
        return outputBuffer3ch;
    }

    /**
     * Native upload of the packed RGB buffer; draw binds the returned id as a GL_TEXTURE_3D.
     */
    public static native int loadLUTTexture(ByteBuffer vBuffer, int width, int height);
}
