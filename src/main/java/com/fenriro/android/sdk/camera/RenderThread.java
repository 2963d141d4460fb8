/*
 * Runs the GL render loop for a camera pipeline on its own thread. preRunInit builds the EGL
 * context, a camera thread, three preview-sized framebuffers and a picture-in-picture compositor.
 * Each renderFrame call then passes the effect player's output from cameraBuffer through a LUT
 * pass into pipBuffer, through the compositor into renderBuffer, and finally onto the window
 * surface. The finished renderBuffer frame also feeds, when each is active, the video encoder, a
 * one-shot video snapshot, a photo snapshot and a secondary preview surface. recordingEncoder is
 * set only by startPlayback; startRecording just queues the recorder's creation on a separate
 * start thread. shutdown stops the camera thread and frees buffers before the base shutdown, and
 * postRunClear waits for the camera thread before releasing the EGL context.
 */
package com.fenriro.android.sdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLES31Ext;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.fenriro.sdk.core.EditorEffectPlayer;
import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams;
import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.gl.WindowSurface;
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB;
import com.fenriro.sdk.core.gl.draw.GLDrawerLUTOrDefault;
import com.fenriro.sdk.core.lut.LutUtils;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormatType;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.pip.PictureInPictureProvider;
import com.fenriro.sdk.core.pip.PictureInPictureSource;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;
import com.fenriro.sdk.core.threads.BaseWorkThread;

import camera.engine.AudioCaptureMode;
import camera.engine.CameraEventListener;
import camera.engine.CameraListener2;
import camera.engine.ConfigSource;
import camera.engine.EventSender;
import camera.engine.PictureInPictureCompositor;
import camera.engine.PreviewSource;

import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * RenderThread is implementation of thread with GL rendering
 *
 */
class RenderThread extends BaseWorkThread<RenderHandler> {

    private static final String TAG = "RenderThread";

    private final Context context;
    private final EditorEffectPlayer effectPlayer;
    private final Size previewSize;
    private final HardwareClass hardwareClass;
    private final EventSender eventSender;
    private final CameraListener2 cameraListener;
    /**
     * Viewport for the on-screen pass only. It starts at 720x1280 until onSurfaceChanged refits it
     * from the window and preview sizes.
     */
    private final GlViewport viewport = new GlViewport(720, 1280);
    private final Surface surface;
    private final CameraListener renderListener;
    private final CameraListenerHandler errorLogger;
    /**
     * Handler of the RecordStartThread started in the constructor. startEncoder queues new
     * recorders on it, and shutdown queues its exit.
     */
    private final RecordStartHandler workHandler;

    private EglCore eglCore;
    private WindowSurface windowSurface;

    /**
     * Final composited frame. The screen pass, drawEncoderFrame and takeSnapshot all read this
     * buffer.
     */
    private RenderBuffer renderBuffer;
    /**
     * Consumer side of previewSurface. Frames drawn into previewSurface are latched here by
     * updateTexImage and sent out by texture id.
     */
    private SurfaceTexture previewTexture;
    private int externalTextureId;
    private GLDrawTextureRGB textureDrawer;

    /**
     * Moves NO_RECORDING to RECORD_PENDING in startRecording, then to RECORD_IN_PROGRESS after the
     * first encoded frame. stopRecording resets it to NO_RECORDING.
     */
    private RecordState recordState = RecordState.NO_RECORDING;

    /**
     * When false, renderFrame returns before any GL work, and the fps counter is not updated.
     */
    private boolean renderingEnabled = true;

    /**
     * Camera thread built in preRunInit with this eglCore. postRunClear joins it before the
     * context is released.
     */
    private CameraThread encoderThread;
    private CameraHandler recordController;

    private WindowSurface previewSurface;
    /**
     * Stays true until captureBufferForVideo finds both pendingBuffer and snapshotEncoder set, so
     * the capture is retried on every drawn frame.
     */
    private boolean snapshotPending;
    private RenderBuffer pendingBuffer;
    private EncodeHandler snapshotEncoder;
    /**
     * One-shot flag: renderFrame takes a photo from renderBuffer on the next drawn frame and then
     * clears the flag.
     */
    private boolean snapshotRequested;
    /**
     * Start of recording and the factor applied to elapsed time when renderToSurface sets
     * presentation timestamps.
     */
    private long startNanos;
    private double playbackRate = 1d;
    private int surfaceWidth, surfaceHeight;
    /**
     * Clock second (0 to 59) of the last fps report, and the frames counted since then.
     */
    private int lastSecond, frameCount;

    private GLDrawerLUTOrDefault lutDrawer;
    /**
     * Receives the effect player's output. The LUT pass reads this buffer and writes into
     * pipBuffer.
     */
    private RenderBuffer cameraBuffer;
    /**
     * Holds the LUT-filtered camera frame. Its texture is the compositor's PreviewSource.
     */
    private RenderBuffer pipBuffer;

    /**
     * Kept so processImage can apply the same LUT on the CPU to still images.
     */
    private String lutPath;
    private float lutIntensity = 1f;

    /**
     * Set by startPlayback and cleared by stopPlayback. While it is non-null, each drawn frame is
     * also encoded.
     */
    private VideoRecorder recordingEncoder;

    /**
     * Set to true to also stream frames to the preview surface.
     */
    volatile private boolean previewEnabled = false;
    volatile private boolean overlayEnabled = false;

    private PictureInPictureSource pipSource;
    /**
     * Sized to the preview. It composes preview and picture-in-picture sources into renderBuffer,
     * supplies audio parameters to new recorders and plays audio into the recorder's sender.
     */
    private final PictureInPictureCompositor playbackSynchronizer;
    private final PictureInPictureProvider pictureInPictureProvider;

    /**
     * Stores collaborators and starts the record start thread at once. All GL objects are created
     * later in preRunInit.
     */
    public RenderThread(final Context context,
                        final Surface surface,
                        final EditorEffectPlayer effectPlayer,
                        final CameraListener renderListener,
                        final CameraEventListener cameraEventListener,
                        final Size previewSize,
                        final HardwareClass hardwareClass,
                        ConfigSource configSource,
                        final CameraListener2 cameraListener,
                        final PictureInPictureProvider pictureInPictureProvider) {
        super("RenderThread");

        this.context = context;
        this.effectPlayer = effectPlayer;
        this.previewSize = previewSize;
        this.hardwareClass = hardwareClass;
        this.eventSender = new EventSender(cameraEventListener);
        this.cameraListener = cameraListener;
        this.surface = surface;
        this.renderListener = renderListener;
        this.errorLogger = new CameraListenerHandler(renderListener);
        this.workHandler = new RecordStartThread().startAndGetHandler();
        this.pictureInPictureProvider = pictureInPictureProvider;
        this.playbackSynchronizer = new PictureInPictureCompositor(previewSize);
    }

    // Frames are consumed in the render loop, nothing to do here.
    private static void onFrameAvailable(SurfaceTexture surface) {
    }

    /**
     * Needs eglCore from preRunInit. The window surface must be current before GL state is set and
     * before the external texture is created.
     */
    private void createWindowSurface(Surface surfaceTexture) {
        final boolean MULTISAMPLE_SUPPORTED = false;
        windowSurface = new WindowSurface(eglCore, surfaceTexture, MULTISAMPLE_SUPPORTED);
        windowSurface.makeCurrent();
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        BnBGLUtils.checkGlError("prepareGl");

        // The effect player gets a zero size here. The real size arrives through onSurfaceChanged,
        // which passes the preview size.
        effectPlayer.surfaceCreated(0, 0);

        // Set up the texture for the preview stream
        externalTextureId = BnBGLUtils.createExternalTextureObject();
        previewTexture = new SurfaceTexture(externalTextureId);
        previewTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        // The listener runs on this thread's handler and does nothing. renderToSurface latches
        // frames itself with updateTexImage.
        previewTexture.setOnFrameAvailableListener(surface -> onFrameAvailable(surface), getHandler());
        previewSurface = new WindowSurface(eglCore, previewTexture);
    }

    private void startEncoder(String filename, AudioCaptureMode recordAudio, float speed, boolean useHevcIfPossible) {
        try {
            // The rate is the inverse of the speed. For example, speed 2 gives 0.5, so one real
            // second maps to half a second of presentation time in renderToSurface.
            playbackRate = 1d / speed;
            startNanos = System.nanoTime();

            // The audio source list stays empty unless the capture mode enables the microphone, in
            // which case it holds exactly one Mic entry.
            final List<AudioEncodeSourceParams> audioSource = new ArrayList<>();
            if (recordAudio.isMicEnabled()) {
                audioSource.add(
                        new AudioEncodeSourceParams.Mic(
                                recordAudio.getMicSettings()
                        )
                );
            }

            final VideoRecorder encoder = new VideoRecorder(
                    filename,
                    speed,
                    mHandler,
                    eventSender,
                    previewSize,
                    playbackSynchronizer.getAudioEncodeParams2(),
                    audioSource,
                    useHevcIfPossible
            );
            // The recorder is only queued here. Rendering into it starts once startPlayback hands
            // it back as recordingEncoder.
            workHandler.enqueueStart(encoder);
        } catch (Exception ex) {
            // Any exception while building the recorder is reported to the listener and is not
            // rethrown.
            errorLogger.postCameraError(ex);
        }
    }

    /**
     * Reads RGBA bytes from whatever framebuffer is currently bound. A 720x1280 frame needs
     * 720*1280*4 = 3,686,400 bytes. The bitmap goes to the listener through errorLogger.
     */
    private void saveSnapshotBitmap(int width, int height) {
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bmp.copyPixelsFromBuffer(buf);

        errorLogger.postPictureTaken(bmp);
    }

    /**
     * Releases most of the gl resources we currently hold.
     */
    private void releaseGlResources() {
        // Releases the compositor, renderBuffer, the window surface and the external texture, then
        // detaches the context. cameraBuffer, pipBuffer and previewSurface are not released here.
        playbackSynchronizer.release();
        if (renderBuffer != null) {
            renderBuffer.release();
            renderBuffer = null;
        }
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        // glDeleteTextures takes an array, so the single id is wrapped in one.
        final int[] externalTextures = new int[]{externalTextureId};
        GLES20.glDeleteTextures(1, externalTextures, 0);
        eglCore.makeNothingCurrent();
    }

    private void stopEncoder() {
        if (recordingEncoder != null) {
            // Stops the recorder without clearing recordingEncoder. Only stopPlayback clears that
            // field.
            recordingEncoder.stop();
        }
    }

    /**
     * Does nothing when renderBuffer is null. Otherwise it reads renderBuffer at its own size and
     * rebinds the default framebuffer afterwards.
     */
    private void takeSnapshot() {
        if (renderBuffer != null) {
            final int width = renderBuffer.getWidth();
            final int height = renderBuffer.getHeight();

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderBuffer.getFrameBufferId());
            saveSnapshotBitmap(width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * Native CPU LUT pass. It reads the RGBA LUT image and the frame, and writes into the last
     * buffer, which processImage sizes like the frame.
     */
    public static native void processLut(int lutWidth, int lutHeight,
                                         int frameWidth, int frameHeight,
                                         int cubeSide,
                                         ByteBuffer lutBuffer, ByteBuffer frameBuffer, ByteBuffer lastframe);

    /**
     * Draws the current effect output into a target surface, stamps it with the scaled
     * presentation time and swaps. When previewTexture exists, it then latches the result and
     * sends it as a preview frame event.
     */
    private void renderToSurface(final WindowSurface targetSurface,
                                 final int width, final int height,
                                 final long timestampNano) {
        // The debug group is opened and closed within this method.
        GLES31Ext.glPushDebugGroupKHR(GLES31Ext.GL_DEBUG_SOURCE_APPLICATION_KHR, 1, -1, "createExtTextureTum");
        targetSurface.makeCurrent();
        GLES20.glViewport(0, 0, width, height);

        effectPlayer.captureBlit(width, height);

        // For example, with playbackRate 0.5 and 2,000,000,000 ns since startNanos, timestampSeq
        // is 1,000,000,000. The frame is stamped startNanos plus one second.
        final long timestampSeq = (long) (playbackRate * (timestampNano - startNanos));
        targetSurface.setPresentationTime(startNanos + timestampSeq);
        targetSurface.swapBuffers();
        if (previewTexture != null) {
            previewTexture.updateTexImage();

            // A new 4x4 matrix is allocated on each call and filled with the SurfaceTexture
            // transform sent alongside the texture id.
            final float[] mSTMatrix = new float[16];

            previewTexture.getTransformMatrix(mSTMatrix);

            eventSender.sendPreviewFrame(externalTextureId, width, height, previewTexture.getTimestamp(), mSTMatrix);
        }
        GLES31Ext.glPopDebugGroupKHR();
    }

    /**
     * Encodes renderBuffer into the recorder's surface. It skips the frame while the compositor is
     * not ready or the recorder rejects the timestamp, and it stops recording when the encoder
     * state check throws.
     */
    private void drawEncoderFrame(VideoRecorder encoder, long timestamp) {
        if (!playbackSynchronizer.isReadyToPlay()) {
            return;
        }

        // An IllegalStateException from the encoder is reported, and then stopRecording resets the
        // record state and disables camera frame processing.
        try {
            encoder.checkEncoderState();
        } catch (IllegalStateException ity) {
            if (errorLogger != null) {
                errorLogger.postCameraError(ity);
            }
            stopRecording();

            return;
        }

        final boolean isFrameProcessed = encoder.makeSurfaceCurrent(eglCore, timestamp);
        if (!isFrameProcessed) {
            return;
        }

        // renderBuffer has already been drawn

        playbackSynchronizer.play(encoder.getAudioSender(), timestamp);

        // The encoder surface is drawn at the preview size, not at the window viewport size.
        BnBGLUtils.bindScreenFrameBuffer(previewSize);
        textureDrawer.draw(false, renderBuffer.getTextureId());

        // The encoder's returned timestamp, converted from nanoseconds to milliseconds, is
        // reported as recording progress.
        final long timestamps = encoder.encodeFrame(timestamp);
        eventSender.sendRecordingProgress(CoreTimeUtils.nano2milli(timestamps));

        // The first frame that is actually encoded confirms the recording. Before this point,
        // stopRecording treats it as cancelled.
        if (recordState == RecordState.RECORD_PENDING) {
            recordState = RecordState.RECORD_IN_PROGRESS;
        }
    }

    /**
     * Runs only when startSnapshotCapture has set both pendingBuffer and snapshotEncoder. It
     * renders one preview-sized frame into a new framebuffer and hands that framebuffer to the
     * snapshot encoder.
     */
    private void captureBufferForVideo() {
        if (pendingBuffer != null && snapshotEncoder != null) {
            snapshotPending = false;

            final int snapshotWidth = previewSize.getWidth();
            final int snapshotHeight = previewSize.getHeight();
            // A fresh buffer is made for each capture, because ownership passes to the snapshot
            // encoder in enqueueFrame.
            final RenderBuffer snapshotBuffer = RenderBuffer.prepareFrameBuffer(snapshotWidth, snapshotHeight, false);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, snapshotBuffer.getFrameBufferId());
            GLES20.glViewport(0, 0, snapshotWidth, snapshotHeight);

            effectPlayer.captureBlit(snapshotWidth, snapshotHeight);
            // glFinish blocks until the blit has completed, so the buffer is fully drawn before
            // another thread reads it.
            GLES20.glFinish();
            snapshotEncoder.enqueueFrame(snapshotBuffer);
            // Clearing the encoder means the next startSnapshotCapture creates a new PipRecorder.
            // pendingBuffer is never drawn into here and is only released.
            snapshotEncoder = null;
            pendingBuffer.release();
            pendingBuffer = null;
        }
    }

    private void renderPreviewFrame(long timestamp) {
        if (previewSurface != null) {
            renderToSurface(previewSurface, previewSize.getWidth(), previewSize.getHeight(), timestamp);
        }
    }

    /**
     * The value is stored even while lutDrawer is null, and it is applied at once when a drawer
     * exists.
     */
    void setLutIntensity(float value) {
        lutIntensity = value;
        if (lutDrawer != null) {
            lutDrawer.setLutIntensity(value);
        }
    }

    void setPipComposition(final PiPParamsComposition composition) {
        playbackSynchronizer.setComposition(composition);
    }

    void inputPipSource(final PictureInPictureSourceParams sourceParams) {
        // Input is forwarded only when a source exists and the URI is not the Uri.EMPTY instance
        // itself. It is wrapped as a one-element list.
        if (pipSource != null && sourceParams.getUri() != Uri.EMPTY) {
            pipSource.input(Collections.singletonList(sourceParams));
        }
    }

    void setPipVolume(float volume) {
        if (pipSource != null) {
            pipSource.setVolume(volume);
        }
    }

    /**
     * Processes one still image on the calling thread. Null arguments throw, and a null result
     * from the effect player sends nothing. Otherwise the image is sent, LUT-filtered when lutPath
     * is set, with sizes adjusted for orientation.
     */
    void processImage(FullImageDataParams params, PixelFormatType pixelFormatType, ProcessImageParams processImageParams) {
        long startTs = System.currentTimeMillis();

        ByteBuffer resultImage = effectPlayer.processImage(
                Objects.requireNonNull(params),
                Objects.requireNonNull(pixelFormatType),
                Objects.requireNonNull(processImageParams)
        );
        if (resultImage == null) {
            return;
        }

        final int width;
        final int height;

        // At 90 or 270 degrees the output is rotated, so width and height swap. A 1280x720 input
        // is reported as 720x1280.
        if (params.getCameraOrientation() == CameraOrientation.DEG_90 || params.getCameraOrientation() == CameraOrientation.DEG_270) {
            width = params.getHeight();
            height = params.getWidth();
        } else {
            width = params.getWidth();
            height = params.getHeight();
        }

        // apply effect
        if (lutPath != null) {

            try {
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(lutPath));

                // A side of 0 means the bitmap dimensions do not form a valid LUT. In that case
                // the unfiltered image is sent, and no exception is thrown.
                int cubeSide = LutUtils.getLutSide(bitmap.getWidth(), bitmap.getHeight());
                if (cubeSide == 0) {
                    // Invalid color effect size, the image is sent unchanged
                    eventSender.sendProcessedImage(resultImage, width, height);
                    return;
                }

                // The output gets the same capacity as the input, since the LUT changes colors and
                // not the size.
                ByteBuffer output = ByteBuffer.allocateDirect(resultImage.capacity());

                // Four bytes per LUT pixel. copyPixelsToBuffer advances the position, so the
                // buffer is rewound before the native call. The cast to Buffer keeps the call
                // bound to Buffer.rewind.
                ByteBuffer lut = ByteBuffer.allocateDirect(4 * bitmap.getWidth() * bitmap.getHeight());
                bitmap.copyPixelsToBuffer(lut);
                ((Buffer) lut).rewind();

                processLut(bitmap.getWidth(), bitmap.getHeight(),
                        width, height,
                        cubeSide,
                        lut,
                        resultImage,
                        output);

                ((Buffer) output).rewind();

                // The output is rewound like the LUT buffer before sending, so the receiver reads
                // it from the start.
                eventSender.sendProcessedImage(output, width, height);
            } catch (Throwable th) {
                // The color effect cannot be applied, the image is sent unchanged
                eventSender.sendProcessedImage(resultImage, width, height);
            }

        } else {
            eventSender.sendProcessedImage(
                    resultImage,
                    width,
                    height
            );
        }
    }

    /**
     * Makes the given recorder the target of drawEncoderFrame on later frames, prepares the
     * compositor and reports processing as started.
     */
    void startPlayback(VideoRecorder encoderThread) {
        this.recordingEncoder = encoderThread;
        playbackSynchronizer.prepareToPlay();
        if (renderListener != null) {
            renderListener.onProcessingChanged(true);
        }
    }

    void seekTo(long timeMs) {
        playbackSynchronizer.seekTo(timeMs);
    }

    void unloadEffect() {
        effectPlayer.unloadEffectAsync();
    }

    /**
     * The surface is released before the reference is dropped, so drawEncoderFrame is never
     * reached with a released surface.
     */
    void stopPlayback() {
        if (recordingEncoder != null) {
            recordingEncoder.releaseSurface();
        }
        recordingEncoder = null;
        playbackSynchronizer.stop();
    }

    void resumeRendering() {
        renderingEnabled = true;
    }

    void setPreviewEnabled(boolean enable) {
        previewEnabled = enable;
    }

    void setOverlayEnabled(boolean enable) {
        overlayEnabled = enable;
    }

    /**
     * Acts only from NO_RECORDING, so calls made while a recording is pending or running are
     * ignored. It also enables frame processing on the camera thread.
     */
    void startRecording(String filename, AudioCaptureMode recordAudio, float speed, boolean useHevcIfPossible) {

        if (recordState == RecordState.NO_RECORDING) {
            recordState = RecordState.RECORD_PENDING;
            startEncoder(filename, recordAudio, speed, useHevcIfPossible);
            recordController.setFrameProcessingEnabled(true);
        }
    }

    void pauseRendering() {
        renderingEnabled = false;
    }

    /**
     * The effect player always gets the preview size. The window size only shapes the viewport
     * used for the on-screen pass.
     */
    void onSurfaceChanged(int width, int height) {
        effectPlayer.surfaceChanged(previewSize.getWidth(), previewSize.getHeight());
        surfaceWidth = width;
        surfaceHeight = height;
        GlViewport.setViewportHeightAlign(viewport, width, height, previewSize.getWidth(), previewSize.getHeight());
    }

    void onSurfaceCreated() {
        createWindowSurface(surface);
    }

    /**
     * Stops the compositor and the effect surface. GL resources stay held until
     * releaseGlResources.
     */
    void onSurfaceDestroyed() {
        playbackSynchronizer.stop();
        effectPlayer.surfaceDestroyed();
    }

    /**
     * Creates the snapshot recorder once and replaces any earlier pending buffer, releasing it
     * first. The next drawn frame then triggers captureBufferForVideo.
     */
    void startSnapshotCapture(String path) {
        snapshotPending = true;
        if (snapshotEncoder == null) {
            snapshotEncoder = new PipRecorder(eglCore, getHandler(), eventSender, path).startAndGetHandler();
        }
        if (pendingBuffer != null) {
            pendingBuffer.release();
        }
        // Unlike the other framebuffers, this one is a fixed 720x1280 rather than the preview
        // size.
        pendingBuffer = RenderBuffer.prepareFrameBuffer(720, 1280, false);
    }

    void requestSnapshot() {
        snapshotRequested = true;
    }

    @Override
    protected void postRunClear() {
        // The camera thread was given eglCore, so it is joined first. An interrupt is rethrown and
        // skips the GL release.
        try {
            encoderThread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException("join was interrupted", e);
        }
        try {
            releaseGlResources();
            eglCore.release();
        } catch (Exception ex) {
            Log.w(TAG, "Cannot perform post clear", ex);
        }
    }

    @Override
    protected void preRunInit() {
        // Raised priority for the thread that drives display rendering.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

        eglCore = new EglCore(null, 3);
        // A 1x1 offscreen surface makes the context current, so framebuffers and drawers can be
        // created before any window surface exists.
        new OffscreenSurface(eglCore, 1, 1).makeCurrent();

        // Order matters here: the camera thread needs eglCore, and recordController exists only
        // after startAndGetHandler below.
        encoderThread = new CameraThread(eglCore, errorLogger, mHandler, context,
                effectPlayer,
                previewSize,
                hardwareClass,
                null,
                cameraListener);

        renderBuffer = RenderBuffer.prepareFrameBuffer(previewSize);
        cameraBuffer = RenderBuffer.prepareFrameBuffer(previewSize);
        pipBuffer = RenderBuffer.prepareFrameBuffer(previewSize);

        textureDrawer = new GLDrawTextureRGB(false);

        lutDrawer = new GLDrawerLUTOrDefault();

        recordController = encoderThread.startAndGetHandler();

        // The compositor's preview source reads pipBuffer's texture, which is the LUT-filtered
        // camera frame.
        final PreviewSource previewSource =
                new PreviewSource(pipBuffer.getTextureId(), previewSize);

        pipSource = pictureInPictureProvider.providePictureInPictureVideoSource(context, eglCore);

        // Sources must be set before init.
        playbackSynchronizer.setSources(previewSource, pipSource);
        playbackSynchronizer.init();
    }

    @Override
    protected RenderHandler constructHandler() {
        return new RenderHandler(this);
    }

    /**
     * Renders one frame through the buffer chain and then serves the encoder, snapshot and preview
     * targets. Every other step is skipped when rendering is paused or the effect player returns
     * -1.
     */
    void renderFrame(long timestamp) {
        Trace.beginSection("RenderThreadIteration");

        try {
            if (!renderingEnabled) {
                return;
            }

            // This is the wall-clock second within a minute, from 0 to 59. When it changes, the
            // count for the previous second is sent and the counter restarts.
            int seconds = (int) (SystemClock.elapsedRealtimeNanos() / TimeUnit.SECONDS.toNanos(1) % 60);

            if (seconds != lastSecond) {
                eventSender.sendFps(frameCount);

                lastSecond = seconds;
                frameCount = 0;
            }
            frameCount++;

            windowSurface.makeCurrent();

            BnBGLUtils.bindFrameBuffer(previewSize, cameraBuffer);

            // The effect player draws into cameraBuffer, which was bound just before. The returned
            // value is also what drawEncoderFrame later receives as its timestamp.
            final long userTexture = effectPlayer.draw();
            if (userTexture != -1) {
                BnBGLUtils.bindFrameBuffer(previewSize, pipBuffer);
                // The LUT pass reads cameraBuffer and writes into pipBuffer.
                lutDrawer.draw(true, cameraBuffer.getTextureId());

                BnBGLUtils.bindFrameBuffer(previewSize, renderBuffer);

                // The compositor, whose preview source reads pipBuffer, draws into renderBuffer at
                // the renderFrame timestamp.
                playbackSynchronizer.draw(timestamp);

                // The window gets renderBuffer scaled into the fitted viewport. This is done
                // before the encoder and snapshot steps, so those steps reuse the same
                // renderBuffer.
                BnBGLUtils.bindScreenFrameBuffer(viewport);
                textureDrawer.draw(false, renderBuffer.getTextureId());

                windowSurface.swapBuffers();

                if (recordingEncoder != null) {
                    drawEncoderFrame(recordingEncoder, userTexture);
                }

                if (snapshotPending) {
                    captureBufferForVideo();
                }
                if (snapshotRequested) {
                    takeSnapshot();
                    snapshotRequested = false;
                }

                if (previewEnabled) {
                    renderPreviewFrame(timestamp);
                }
            }
        } finally {
            Trace.endSection();
        }
    }

    @Override
    public void shutdown() {
        // The latch is counted down by the camera handler's stop callback, so await blocks until
        // the camera thread has closed the camera and stopped.
        final CountDownLatch camCountDown = new CountDownLatch(1);

        final CameraHandler renderController = getRecordHandler();
        if (renderController != null) {
            renderController.closeCamera();
            renderController.stopThread(camCountDown::countDown);
        }

        try {
            camCountDown.await();
        } catch (InterruptedException ex) {
            Log.w(TAG, "Something went wrong while shutting down render", ex);
        }

        // Tell the record start thread to quit
        workHandler.enqueueShutdown();

        // Pending render messages are removed before the buffers below are released.
        final RenderHandler renderHandler = (RenderHandler) getHandler();
        if (renderHandler != null) {
            renderHandler.removeCallbacksAndMessages(null);
        }

        // The snapshot recorder and its pending buffer are dropped, then the three framebuffers
        // are freed. After this, the base shutdown runs.
        if (snapshotEncoder != null) {
            snapshotEncoder.quit();
        }
        snapshotEncoder = null;
        if (pendingBuffer != null) {
            pendingBuffer.release();
        }
        pendingBuffer = null;
        pipBuffer.release();
        renderBuffer.release();
        cameraBuffer.release();

        super.shutdown();
    }

    /**
     * Before the first encoded frame, stopping only reports a cancellation. After it, the recorder
     * is stopped. In both cases, processing is reported as off and camera frame processing is
     * disabled.
     */
    void stopRecording() {
        errorLogger.postProcessingChanged(false);
        recordController.setFrameProcessingEnabled(false);
        if (recordState == RecordState.RECORD_IN_PROGRESS) {
            stopEncoder();
        } else if (recordState == RecordState.RECORD_PENDING) {
            eventSender.sendRecordingCancelled();
        }
        recordState = RecordState.NO_RECORDING;
    }

    void releaseBuffer(RenderBuffer buffer) {
        buffer.release();
    }

    CameraHandler getRecordHandler() {
        return recordController;
    }

    private enum RecordState {
        NO_RECORDING,
        RECORD_PENDING,
        RECORD_IN_PROGRESS
    }

    void loadEffect(String effectName) {
        effectPlayer.loadEffectAsync(effectName, null);
    }

    /**
     * Intensity of the applied effect, given to the effect player.
     */
    void setEffectIntensity(float value) {
        effectPlayer.setIntensity(value);
    }

    /**
     * The path is stored for processImage, and it is loaded into the GPU LUT drawer only when that
     * drawer exists.
     */
    void setLutPath(String value) {
        this.lutPath = value;
        if (lutDrawer != null) {
            lutDrawer.loadFromPath(value);
        }
    }
}
