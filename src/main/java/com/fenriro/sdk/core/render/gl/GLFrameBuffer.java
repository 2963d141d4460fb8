/*
 * Owns one OpenGL ES 3.0 framebuffer object. It is created at construction and receives textures
 * or renderbuffers as color attachments. Its pixels can then be read back into client memory, and
 * close() deletes it. Attaching needs bind() first, because the attach methods work on the bound
 * draw framebuffer and checkBound only logs a mismatch. Each attach appends its attachment to a
 * Java-side list and re-sends the whole list to glDrawBuffers. readPixels binds the object as read
 * framebuffer by itself, so it does not depend on bind(). All calls need a GL context current on
 * the calling thread.
 */
package com.fenriro.sdk.core.render.gl;

import android.opengl.GLES30;

import com.fenriro.sdk.core.render.common.CorePixelBuffer;

import java.io.Closeable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class GLFrameBuffer implements Closeable {

    private static final GLRendererLog logger = new GLRendererLog("GLFrameBuffer");

    /**
     * Indexed by channel count minus one: 1 gives GL_RED and 4 gives GL_RGBA.
     */
    private static final int[] TEXTURE_FORMATS = { GLES30.GL_RED, GLES30.GL_RG, GLES30.GL_RGB, GLES30.GL_RGBA };

    private int mFrameBufferId;
    /**
     * Attachment enums in attach order; the first mNumberAttachments entries are handed to
     * glDrawBuffers. The capacity of 16 matches the allowed numbers 0 to 15, and a 17th attach
     * without clearAttachments makes put throw IndexOutOfBoundsException.
     */
    private final IntBuffer mAttachments;
    private int mNumberAttachments;


    public GLFrameBuffer() {
        int[] id = new int[1];
        GLES30.glGenFramebuffers(1, id, 0);
        mFrameBufferId = id[0];

        mAttachments = IntBuffer.allocate(16);
        mNumberAttachments = 0;

        logger.printErrors("<init>()");
    }


    /**
     * Compares the current GL_FRAMEBUFFER_BINDING with this object. On a mismatch it only logs
     * through error(), which also drains pending GL errors, and the attach still goes ahead.
     */
    private void checkBound() {
        int[] boundId = new int[1];
        boundId[0] = 0;

        GLES30.glGetIntegerv(GLES30.GL_FRAMEBUFFER_BINDING, boundId, 0);
        if (boundId[0] != mFrameBufferId) {
            logger.error("Framebuffer was not bound.");
        }
    }


    /**
     * Resets only the draw binding to the default framebuffer; the read binding is left as it is.
     */
    public static void unbind() {
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, 0);
    }


    public void attachRenderBuffer(int renderBufferId, int attachmentNumber) {
        if (attachmentNumber < 0 || attachmentNumber > 15) {
            // fatal() throws, so an out-of-range number stops before any GL call.
            logger.fatal("The attachment should be from 0 to 15. Value: " + attachmentNumber);
        }

        checkBound();
        // The attachment enum is offset from attachment 0, e.g. attachmentNumber 2 gives
        // GL_COLOR_ATTACHMENT2.
        int colorAttachment = GLES30.GL_COLOR_ATTACHMENT0 + attachmentNumber;
        GLES30.glFramebufferRenderbuffer(GLES30.GL_DRAW_FRAMEBUFFER, colorAttachment, GLES30.GL_RENDERBUFFER, renderBufferId);

        // Writes at the current count, then passes count+1 entries: attaching 0 and then 1 leaves
        // [ATTACHMENT0, ATTACHMENT1] with count 2.
        mAttachments.put(mNumberAttachments, colorAttachment);
        GLES30.glDrawBuffers(++mNumberAttachments, mAttachments);

        // Completeness is checked after every attach, and an incomplete framebuffer throws through
        // fatal().
        int status = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER);
        if (status != GLES30.GL_FRAMEBUFFER_COMPLETE) {
            logger.fatal("Framebuffer is not complete, status: " + status);
        }

        logger.printErrors("attachRenderBuffer(...)");
    }


    public void attachTexture(int textureId, int attachmentNumber) {
        if (attachmentNumber < 0 || attachmentNumber > 15) {
            logger.fatal("The attachment should be from 0 to 15. Value: " + attachmentNumber);
        }

        checkBound();
        int colorAttachment = GLES30.GL_COLOR_ATTACHMENT0 + attachmentNumber;
        // Attaches mip level 0 of a 2D texture; in ES 3.0 GL_FRAMEBUFFER targets the draw binding,
        // the same one bind() sets.
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, colorAttachment, GLES30.GL_TEXTURE_2D, textureId, 0);

        mAttachments.put(mNumberAttachments, colorAttachment);
        GLES30.glDrawBuffers(++mNumberAttachments, mAttachments);

        int status = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER);
        if (status != GLES30.GL_FRAMEBUFFER_COMPLETE) {
            logger.fatal("Framebuffer is not complete, status: " + status);
        }

        logger.printErrors("attachTexture(...)");
    }


    public void bind() {
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, mFrameBufferId);
    }


    /**
     * Resets only the Java-side list. Attachments already on the GL object remain, and the next
     * attach rebuilds the draw-buffer list from index 0.
     */
    public void clearAttachments() {
        mAttachments.clear();
        mNumberAttachments = 0;
    }


    @Override
    public void close() {
        // The id is zeroed after deletion, so a second close() skips the delete.
        if (mFrameBufferId != 0) {
            GLES30.glDeleteFramebuffers(1, new int[] { mFrameBufferId }, 0);
            mFrameBufferId = 0;
        }

        clearAttachments();

        logger.printErrors("close()");
    }


    public int getFrameBufferId() {
        return mFrameBufferId;
    }


    public void readPixels(CorePixelBuffer pixelBuffer, int x, int y) {
        readPixels(
            pixelBuffer.getBuffer(),
            x, y,
            pixelBuffer.getWidth(),
            pixelBuffer.getHeight(),
            pixelBuffer.getFormat().getNumberOfChannels()
        );
    }


    /**
     * Reads a width x height block at (x, y) of the read framebuffer into buffer; colorComponents
     * must be 1 to 4, otherwise fatal() throws.
     */
    public void readPixels(Buffer buffer, int x, int y, int width, int height, int colorComponents) {
        if (colorComponents < 1 || colorComponents > 4) {
            logger.fatal("The colorComponents should be from 1 to 4. Value: " + colorComponents);
        }

        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, mFrameBufferId);

        int format = TEXTURE_FORMATS[colorComponents - 1];
        // Only RGBA is read straight into the caller's buffer. Fewer channels go through
        // readRgbaInto, which casts the buffer to ByteBuffer, so another Buffer type throws
        // ClassCastException.
        if (format == GLES30.GL_RGBA) {
            GLES30.glReadPixels(x, y, width, height, format, GLES30.GL_UNSIGNED_BYTE, buffer);
        } else {
            readRgbaInto((ByteBuffer) buffer, x, y, width, height, colorComponents);
        }

        // Resets the read binding to 0 rather than to whatever was bound before the call.
        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, 0);

        logger.printErrors("readPixels(...)");
    }

    /**
     * Reads the area as RGBA, the one format that OpenGL ES always reads, and keeps the first
     * colorComponents bytes of each pixel.
     */
    private static void readRgbaInto(ByteBuffer target, int x, int y, int width, int height, int colorComponents) {
        // Temporary direct buffer at 4 bytes per pixel, e.g. 2x2 gives 16 bytes. RGBA rows are
        // always a multiple of 4 bytes, so the default pack alignment adds no padding and index
        // i*4 stays correct.
        ByteBuffer rgba = ByteBuffer.allocateDirect(width * height * 4);
        GLES30.glReadPixels(x, y, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, rgba);
        // Uses absolute puts from the target's current position and leaves that position
        // unchanged. Output is tightly packed: with 3 channels, pixel 2 channel 1 goes to base+7
        // from rgba index 9.
        int base = target.position();
        for (int i = 0; i < width * height; i++) {
            for (int c = 0; c < colorComponents; c++) {
                target.put(base + i * colorComponents + c, rgba.get(i * 4 + c));
            }
        }
    }
}
