/*
 * Renders a text string into an RGBA pixel buffer using OpenGL ES in two GPU passes. draw first
 * rasterizes the text on the CPU into a one-byte-per-pixel buffer at 90% of the requested size and
 * uploads it as a texture. The backlight.frag pass turns that texture into an intermediate texture
 * of the same size, and the simple_text.frag pass draws the intermediate texture into a full-size
 * output texture, which is read back into a new buffer. Fragment shaders are loaded from assets on
 * first use and cached by name, all sharing one pass-through vertex shader. The intermediate and
 * output textures persist between calls and are rebuilt only when the requested size changes.
 */
package com.fenriro.sdk.core.render.text;

import android.content.res.AssetManager;
import android.opengl.GLES20;

import com.fenriro.sdk.core.render.common.CorePixelBuffer;
import com.fenriro.sdk.core.render.common.PixelBufferFormat;
import com.fenriro.sdk.core.render.gl.GLFrameBuffer;
import com.fenriro.sdk.core.render.gl.GLFrameSurfaceHandler;
import com.fenriro.sdk.core.render.gl.GLShader;
import com.fenriro.sdk.core.render.gl.GLTexture;
import com.fenriro.sdk.core.ui.JallaLioAlignment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TextRenderer implements Closeable {
    /**
     * Compiled shaders keyed by asset file name under shaders/; each is built once by getShader
     * and released only in close().
     */
    private final HashMap<String, GLShader> mShaders = new HashMap<>();

    /**
     * Output size the intermediate and output textures were last allocated for; starting at 0
     * means the first draw with a nonzero size allocates them.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Wall-clock milliseconds from the most recent draw: the whole call, the pixel readback, and
     * the GPU stage from the size check to the end of the second pass.
     */
    private long mLastDrawMillis = 0L;
    private long mLastReadPixelsMillis = 0L;
    private long mLastRenderMillis = 0L;

    private final AssetManager mAssetManager;

    /**
     * Holds the rasterized text; its storage is reset to the text buffer's size and channel count
     * on every draw.
     */
    private GLTexture mTextTexture;
    /**
     * Target of the backlight pass, sized to 90% of the output and sampled by the second pass.
     */
    private GLTexture mIntermediateTexture;
    private GLTexture mOutputTexture;

    /**
     * Created once and kept; on a size change only the attached texture is replaced.
     */
    private final GLFrameBuffer mIntermediateFrameBuffer;
    private final GLFrameBuffer mOutputFrameBuffer;

    /**
     * Its draw() is issued once per pass, after the shader and target framebuffer are bound.
     */
    private final GLFrameSurfaceHandler mFrameSurfaceHandler;


    /**
     * Creates all GL wrappers up front; the three textures are replaced on the first draw whose
     * size differs from mWidth and mHeight, and everything is released in close().
     */
    public TextRenderer(AssetManager assetManager) {
        mAssetManager = assetManager;
        mTextTexture = new GLTexture();
        mIntermediateTexture = new GLTexture();
        mOutputTexture = new GLTexture();
        mIntermediateFrameBuffer = new GLFrameBuffer();
        mOutputFrameBuffer = new GLFrameBuffer();
        mFrameSurfaceHandler = new GLFrameSurfaceHandler();
    }

    /**
     * Returns the cached shader for an asset name. Otherwise it reads shaders/<name> from assets,
     * compiles it with the fixed vertex shader, and caches it so later passes reuse it. A missing
     * or unreadable asset surfaces as a RuntimeException.
     */
    private GLShader getShader(String name) {
        if (mShaders.containsKey(name))
            return mShaders.get(name);

        final var fragmentSource = readFileFromAssets(mAssetManager, "shaders/" + name);

        // The vertex stage reads a vec3 position at location 0 and a vec2 texture coordinate at
        // location 1 and passes the coordinate on as vTexCoord, so each fragment shader must
        // declare that input and the drawn geometry must supply both locations.
        final var shader = new GLShader("#version 300 es\n"
                + "precision mediump float;\n"
                + "layout (location = 0) in vec3 aPosition;\n"
                + "layout (location = 1) in vec2 aTextureCoord;\n"
                + "out vec2 vTexCoord;\n"
                + "void main() {\n"
                + "  gl_Position = vec4(aPosition, 1.0);\n"
                + "  vTexCoord = aTextureCoord;\n"
                + "}\n", fragmentSource);
        mShaders.put(name, shader);

        return shader;
    }

    /**
     * Reads the stream as UTF-8 line by line, appending '\n' after each line, so a last line
     * without a terminator gains one and "\r\n" endings become "\n". available() only sizes the
     * builder, and closing the reader also closes the stream.
     */
    private String readFile(InputStream stream) throws IOException {
        var available = stream.available();
        // Create string builder with possible some extra space.
        var sb = new StringBuilder(available + 1);
        try (var br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Rethrows the checked IOException as an unchecked RuntimeException with the same message, so
     * getShader callers need not declare it.
     */
    private String readFileFromAssets(AssetManager assets, String fileName) {
        try {
            return readFile(assets.open(fileName));
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Releases textures, framebuffers and the surface handler, then every cached shader. It
     * empties the cache, so a later getShader would load and compile again.
     */
    @Override
    public void close() {
        mTextTexture.close();
        mIntermediateTexture.close();
        mOutputTexture.close();
        mIntermediateFrameBuffer.close();
        mOutputFrameBuffer.close();
        mFrameSurfaceHandler.close();

        for (Map.Entry<String, GLShader> stringGLShaderEntry : mShaders.entrySet()) {
            Map.Entry pair = (Map.Entry) stringGLShaderEntry;
            ((GLShader) pair.getValue()).close();
        }
        mShaders.clear();
    }

    /**
     * Rasterizes text with the given font data, applies the backlight and styling passes from
     * settings, and returns a newly allocated RGBA buffer of width by height pixels. previewScaleY
     * multiplies the scale applied to stroke radii and the stroke1-over-text distance. The GLES20
     * calls need a current GL context on the calling thread.
     */
    public CorePixelBuffer draw(
            //region Parameters
            String text, Buffer fontData,
            int width, int height, JallaLioAlignment alignment,
            TextRenderSettings settings, float previewScaleY) {
        //endregion
        
        long drawBegin = System.currentTimeMillis();

        // The text is rasterized into a buffer covering 90% of the output size.
        var textPreviewBufferWidth = (int) (width * 0.9f);
        var textPreviewBufferHeight = (int) (height * 0.9f);
        // Row stride rounded up to a multiple of 8 bytes.
        var alignedTextPreviewBufferWidth = (textPreviewBufferWidth + 7) & -8;
        // Example: width 1000 and height 500 give a 900 by 450 text buffer with a 904-byte row
        // stride, so 904 * 450 bytes are allocated, one byte per RED pixel.
        var textFullResPreviewBufferValues = ByteBuffer.allocateDirect(alignedTextPreviewBufferWidth * textPreviewBufferHeight);
        var textFullResPreviewBuffer = new CorePixelBuffer(
                textFullResPreviewBufferValues,
                textPreviewBufferWidth, textPreviewBufferHeight, alignedTextPreviewBufferWidth,
                PixelBufferFormat.RED);

        // The value makeTextTexture returns, divided by 170 and then multiplied by previewScaleY,
        // becomes scaleText, which later scales the backlight radii and the stroke1-over-text
        // distance.
        var scaleText = TextImageUtils.INSTANCE.makeTextTexture(
                fontData, text,
                textFullResPreviewBuffer.getBuffer(),
                textFullResPreviewBuffer.getWidth(), textFullResPreviewBuffer.getHeight(), textFullResPreviewBuffer.getBytesPerRow(),
                alignment) / 170.0f;

        scaleText *= previewScaleY;

        long renderBegin = System.currentTimeMillis();

        // Repeated draws at one size reuse the intermediate and output textures; after a size
        // change the old textures are closed before new ones are made.
        if (mWidth != width || mHeight != height) {

            mWidth = width;
            mHeight = height;

            mTextTexture.close();
            mIntermediateTexture.close();
            mOutputTexture.close();

            mTextTexture = new GLTexture();

            mIntermediateTexture = new GLTexture();

            mOutputTexture = new GLTexture();

            // Configure intermediate texture and framebuffer
            mIntermediateTexture.bind();
            // 4-channel storage at 90% of the size, matching the viewport of the backlight pass.
            mIntermediateTexture.setStorage(textPreviewBufferWidth, textPreviewBufferHeight, 4);
            mIntermediateFrameBuffer.bind();
            mIntermediateFrameBuffer.clearAttachments();
            mIntermediateFrameBuffer.attachTexture(mIntermediateTexture.getTextureId(), 0);

            // Configure output texture and framebuffer
            mOutputTexture.bind();
            // Full-size 4-channel storage that the final pass renders into and readPixels reads.
            mOutputTexture.setStorage(mWidth, mHeight, 4);
            mOutputFrameBuffer.bind();
            mOutputFrameBuffer.clearAttachments();
            mOutputFrameBuffer.attachTexture(mOutputTexture.getTextureId(), 0);


            // Leaves no texture or framebuffer bound, so later steps start from the default
            // targets.
            GLTexture.unbind();
            GLFrameBuffer.unbind();
        }

        mTextTexture.bind();
        // Storage is reset on every call because the text buffer is rebuilt on each draw; the
        // pixel data is uploaded right after.
        mTextTexture.setStorage(textFullResPreviewBuffer.getWidth(), textFullResPreviewBuffer.getHeight(), textFullResPreviewBuffer.getFormat().getNumberOfChannels());
        mTextTexture.setImageData(textFullResPreviewBuffer);
        GLTexture.unbind();

        // Color is blended as source plus destination times one minus source alpha, while the
        // alpha factors ONE and ZERO make the written alpha equal the source alpha. This blending,
        // the disabled culling and depth test, and the disabled depth writes all stay in effect
        // after draw returns.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ZERO);
        GLES20.glDepthMask(false);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // Size of one texel of the 90% buffer in texture coordinates, for example 1/900 by 1/450
        // for a 1000 by 500 output.
        var pixel_step = new float[]{1.0f / textPreviewBufferWidth, 1.0f / textPreviewBufferHeight};

        GLES20.glViewport(0, 0, textPreviewBufferWidth, textPreviewBufferHeight);
        mIntermediateFrameBuffer.bind();

        var backlightShader = getShader("backlight.frag");
        backlightShader.use();
        // Radii are scaled by 0.9 because this pass runs in the 90% buffer, and by scaleText from
        // rasterization.
        backlightShader.setUniform(backlightShader.getUniformLocation("stroke1_radius"), 0.9f * settings.getStroke1Radius() * scaleText);
        backlightShader.setUniform(backlightShader.getUniformLocation("stroke2_radius"), 0.9f * settings.getStroke2Radius() * scaleText);
        backlightShader.setUniformVec2(backlightShader.getUniformLocation("pixel_step"), pixel_step, 0);
        backlightShader.setUniformTexture(backlightShader.getUniformLocation("s_tex"), mTextTexture.getTextureId(), 0);

        // Because blending is on, the target is cleared to transparent black first; otherwise
        // pixels left from the previous draw would blend into the result.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mFrameSurfaceHandler.draw();

        GLShader.unuse();
        GLFrameBuffer.unbind();

        // The second pass uses the texel size of the full output, e.g. 1/1000 by 1/500.
        pixel_step = new float[]{1.0f / width, 1.0f / height};

        GLES20.glViewport(0, 0, mWidth, mHeight);
        mOutputFrameBuffer.bind();

        var simpleTextShader = getShader("simple_text.frag");
        simpleTextShader.use();
        // The second pass samples the backlight result, not the raw text texture.
        simpleTextShader.setUniformTexture(simpleTextShader.getUniformLocation("s_tex"), mIntermediateTexture.getTextureId(), 0);
        simpleTextShader.setUniformVec4(simpleTextShader.getUniformLocation("stroke1_color"), settings.getStroke1Color().getComponents(), 0);
        simpleTextShader.setUniformVec4(simpleTextShader.getUniformLocation("stroke2_color"), settings.getStroke2Color().getComponents(), 0);
        simpleTextShader.setUniformVec4(simpleTextShader.getUniformLocation("background_color"), settings.getBackgroundColor().getComponents(), 0);
        simpleTextShader.setUniformVec4(simpleTextShader.getUniformLocation("text_color_up"), settings.getTextColorUp().getComponents(), 0);
        simpleTextShader.setUniformVec4(simpleTextShader.getUniformLocation("text_color_down"), settings.getTextColorDown().getComponents(), 0);
        simpleTextShader.setUniformVec4(simpleTextShader.getUniformLocation("shadow1_color"), settings.getShadow1Color().getComponents(), 0);
        simpleTextShader.setUniformVec4(simpleTextShader.getUniformLocation("shadow1_params"), settings.getShadow1Params().vec4(), 0);
        simpleTextShader.setUniformVec4(simpleTextShader.getUniformLocation("shadow2_color"), settings.getShadow2Color().getComponents(), 0);
        simpleTextShader.setUniformVec4(simpleTextShader.getUniformLocation("shadow2_params"), settings.getShadow2Params().vec4(), 0);
        simpleTextShader.setUniformVec4(simpleTextShader.getUniformLocation("stroke1_over_text_color"), settings.getStroke1OverTextColor().getComponents(), 0);
        simpleTextShader.setUniformVec2(simpleTextShader.getUniformLocation("pixel_step"), pixel_step, 0);
        simpleTextShader.setUniform(simpleTextShader.getUniformLocation("text_gradient_indent"), settings.getTextGradientIndent());
        simpleTextShader.setUniform(simpleTextShader.getUniformLocation("stroke1_over_text_angle_rad"), settings.getStroke1OverTextAngleRad());
        // Of the styling values, only this distance is multiplied by scaleText; the colors, the
        // angle and the gradient indent are passed as given.
        simpleTextShader.setUniform(simpleTextShader.getUniformLocation("stroke1_over_text_dist"), settings.getStroke1OverTextDist() * scaleText);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mFrameSurfaceHandler.draw();

        GLShader.unuse();
        GLFrameBuffer.unbind();

        long postProccesingEnd = System.currentTimeMillis();

        // Covers the size check, the text upload and both passes, but not CPU rasterization or
        // readback.
        mLastRenderMillis = postProccesingEnd - renderBegin;

        // A new buffer is allocated on every call at 4 bytes per pixel; 1000 by 500 gives
        // 2,000,000 bytes.
        var pixelValues = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
        var pixels = new CorePixelBuffer(pixelValues, mWidth, mHeight, 0, PixelBufferFormat.RGBA);

        mOutputFrameBuffer.readPixels(pixels, 0, 0);

        long readPixelsEnd = System.currentTimeMillis();
        mLastReadPixelsMillis = readPixelsEnd - postProccesingEnd;

        // Spans the entire call, including the CPU rasterization before renderBegin.
        mLastDrawMillis = readPixelsEnd - drawBegin;

        return pixels;
    }

    /**
     * Total time of the most recent draw, or 0 before any draw.
     */
    public long getLastDrawMillis() {
        return mLastDrawMillis;
    }

    /**
     * Readback time of the most recent draw, or 0 before any draw.
     */
    public long getLastReadPixelsMillis() {
        return mLastReadPixelsMillis;
    }

    /**
     * GPU-stage time of the most recent draw, or 0 before any draw.
     */
    public long getLastRenderMillis() {
        return mLastRenderMillis;
    }
}
