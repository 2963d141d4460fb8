/*
 * Creates an offscreen target in one static call and wraps the resulting GL names in an immutable
 * holder. prepareFrameBuffer allocates a texture, attaches it to a new framebuffer, optionally
 * adds depth, checks completeness and returns the ids with the size. Callers bind getFrameBufferId
 * to draw into it and sample getTextureId afterwards. Every step, including release, must run with
 * the same GL context current.
 */
package com.fenriro.sdk.core.gl;

import android.opengl.GLES20;
import android.util.Size;

/**
 * Framebuffer with an RGBA texture as colour attachment (and optionally a depth renderbuffer), used
 * as an offscreen render target whose texture later feeds another draw.
 */
public final class RenderBuffer {

    private final int width;
    private final int height;
    private final int frameBufferId;
    private final int textureId;
    private final int depthBufferId;

    private RenderBuffer(int width, int height, int frameBufferId, int textureId, int depthBufferId) {
        this.width = width;
        this.height = height;
        this.frameBufferId = frameBufferId;
        this.textureId = textureId;
        this.depthBufferId = depthBufferId;
    }

    /**
     * Takes the Size dimensions and attaches no depth renderbuffer.
     */
    public static RenderBuffer prepareFrameBuffer(Size size) {
        return prepareFrameBuffer(size.getWidth(), size.getHeight(), false);
    }

    /**
     * Creates the texture, framebuffer and, when requested, a 16-bit depth buffer; leaves the
     * default framebuffer bound. Throws if the framebuffer is incomplete.
     */
    public static RenderBuffer prepareFrameBuffer(int width, int height, boolean withDepth) {
        final int textureId = BnBGLUtils.createTextureObject();
        // Only storage is allocated here. The data pointer is null, so the contents stay undefined
        // until something renders into them. RGBA with unsigned bytes costs four bytes per pixel,
        // so 1280x720 takes 3,686,400 bytes.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // The same one-element array is reused below for the renderbuffer name.
        final int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        final int frameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);

        // Zero stands for no depth buffer, and release relies on it to skip the renderbuffer
        // delete.
        int depthBufferId = 0;
        if (withDepth) {
            GLES20.glGenRenderbuffers(1, ids, 0);
            depthBufferId = ids[0];
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBufferId);
            // The depth buffer gets the same size as the colour texture, because in GLES 2
            // attachments of different sizes leave the framebuffer incomplete.
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                    GLES20.GL_RENDERBUFFER, depthBufferId);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        }

        // The status is read while the new framebuffer is still bound. The default framebuffer is
        // then restored before any throw, so the caller's binding is the same on both paths.
        final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer not complete, status = 0x" + Integer.toHexString(status));
        }
        BnBGLUtils.checkGlError("prepareFrameBuffer");
        return new RenderBuffer(width, height, frameBufferId, textureId, depthBufferId);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Deletes the framebuffer, its texture and depth buffer; needs the creating context current.
     */
    public void release() {
        GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        if (depthBufferId != 0) {
            GLES20.glDeleteRenderbuffers(1, new int[]{depthBufferId}, 0);
        }
    }
}
