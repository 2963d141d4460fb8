/*
 * Runs a camera preview and recording pipeline on a render thread that lives and dies with a
 * SurfaceView's surface. Most setters store their value in a field and, when a render thread
 * exists, also pass it to one of that thread's two handlers. startRenderThread replays the stored
 * overlay, intensity, effect, picture-in-picture source and composition, and time offset into a
 * newly started thread, so settings made while no surface exists still take effect later. The
 * surface callbacks start the thread when the surface is created, pass on size changes, and stop
 * and join the thread when it is destroyed. Events raised by the render thread reach the inner
 * forwarder, which relays each one to the current camera listener when one is set.
 */
package com.fenriro.android.sdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.AREffectPlayerProvider;
import com.fenriro.sdk.core.EditorEffectPlayer;
import com.fenriro.sdk.core.EffectConfigParser;
import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.OnEffectActivatedListener;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormatType;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.params.TextOnMaskInfo;
import com.fenriro.sdk.core.pip.PictureInPictureProvider;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;
import com.fenriro.sdk.core.threads.BaseWorkThread;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.nio.ByteBuffer;

import camera.engine.AudioCaptureMode;
import camera.engine.CameraEventListener;
import camera.engine.CameraFacing;
import camera.engine.CameraListener2;
import camera.engine.RecordingResult;

/**
 * Instances come only from the static create method, because the constructor is private.
 */
public final class CameraSdkManager implements camera.engine.CameraControl {

	/**
	 * A single instance, so detachSurface can remove the same callback object that setSurfaceView
	 * added.
	 */
	@NonNull private final SurfaceCallback surfaceCallback = new SurfaceCallback();
	/**
	 * Passed to the render thread twice, once for each of the two listener roles it implements.
	 */
	@NonNull private final CameraEventForwarder eventForwarder = new CameraEventForwarder();
	@NonNull private final Context context;
	private float effectIntensity = 1.f;
	/**
	 * Given to each new render thread and sent to a running one by setFpsMode.
	 */
	private CameraListener2 cameraPreset = CameraListener2.createDefault();

	/**
	 * When true, startRenderThread opens the camera as soon as the pipeline starts; it is set only
	 * by setCameraActive.
	 */
	private boolean autoStart;
	@Nullable
	private SurfaceHolder surfaceHolder;
	@Nullable
	private Size previewSize;
	@Nullable
	private HardwareClass hardwareClass;
	/**
	 * Volatile so that a listener set or cleared here is visible to the forwarder callbacks, which
	 * may run on another thread.
	 */
	@Nullable
	private volatile camera.engine.CameraListener cameraListener;

	@Nullable
	private Surface surface;

	@NonNull
	private CameraFacing cameraFacing = CameraFacing.BACK;
	@Nullable
	private String effectPath;
	@Nullable
	private String overlayPath;
	@Nullable
	private OnEffectActivatedListener effectListener;
	/**
	 * Kept in the range 0 to 1000 by setZoom, and reset to 0 whenever the facing changes.
	 */
	private int zoomLevel;
	private boolean flashEnabled = false;

	@NonNull
	private final EffectConfigParser effectConfigParser = new EffectConfigParser();

	@NonNull
	private PictureInPictureSourceParams pipSourceParams = PictureInPictureSourceParams.EMPTY;

	@NonNull
	private PiPParamsComposition pipComposition = PiPParamsComposition.DEFAULT;

	@NonNull
	private final PictureInPictureProvider pictureInPictureProvider;

	/**
	 * Replayed with seekTo into every new render thread.
	 */
	private long timeOffset = 0L;

	@NonNull
	private final EditorEffectPlayer effectPlayer;

	@Nullable
	private RenderThread renderThread;

	/**
	 * Fixed at construction from the provider and returned by canApplyArEffects.
	 */
	private final boolean effectsSupported;
	@Nullable
	private PixelFormatType pixelFormat;
	@Nullable
	private ProcessImageParams processImageParams;
	@NonNull
	public static CameraSdkManager create(
			@NonNull Context context,
			@NonNull AREffectPlayerProvider effectPlayerProvider,
			@NonNull PictureInPictureProvider pictureInPictureProvider) {
		return new CameraSdkManager(context, effectPlayerProvider, pictureInPictureProvider);
	}



	/**
	 * The effect player is taken from the provider once and kept for the life of this manager,
	 * including across render thread restarts.
	 */
	private CameraSdkManager(
			@NonNull final Context context,
			@NonNull AREffectPlayerProvider effectPlayerProvider,
			@NonNull PictureInPictureProvider pictureInPictureProvider) {
		this.context = context;
		this.pictureInPictureProvider = pictureInPictureProvider;
		effectPlayer = effectPlayerProvider.provideCameraEffectPlayer();

		initialize();
		effectsSupported = effectPlayerProvider.canApplyEffects();
	}

	/**
	 * Returns the thread's record handler, which takes the camera commands (open, close, zoom,
	 * flash, focus). The field is copied to a local so the null check and the call use the same
	 * reference.
	 */
	@Nullable
	private CameraHandler getRenderController() {
		final RenderThread thread = renderThread;
		if (thread != null)
			return thread.getRecordHandler();
		else
			return null;
	}

	@Nullable
	private RenderController getRenderHandler() {
		// Returns the thread's main handler cast to RenderController, which takes the rendering,
		// recording and effect commands.
		final BaseWorkThread thread = renderThread;
		if (thread != null)
			return (RenderController) thread.getHandler();
		else
			return null;
	}

	private void initialize() {

	}

	/**
	 * Only width and height are forwarded and the format is ignored; nothing happens when no
	 * render thread is running.
	 */
	private void notifySurfaceChanged(int format, int width, int height) {
		final RenderController renderController = getRenderHandler();
		if (renderController != null) {
			renderController.sendSurfaceChanged(width, height);
		}
	}

	/**
	 * Needs a valid surface, otherwise it logs and leaves renderThread null. previewSize and
	 * hardwareClass are passed on as they stand, even when null.
	 */
	private void startRenderThread() {
		if (surface == null || !surface.isValid()) {
			Log.w("FenriroCameraSdkManager", "Invalid surface");
			return;
		}

		// renderThread is assigned before openCamera runs below, because openCamera finds the
		// handler through this field.
		renderThread = new RenderThread(
				context,
				surface,
				effectPlayer,
				eventForwarder,
				eventForwarder,
				previewSize,
				hardwareClass,
				null,
				cameraPreset,
				pictureInPictureProvider);
		final RenderHandler renderController = renderThread.startAndGetHandler();

		renderController.startPipeline();

		if (autoStart) {
			openCamera();
		}

		if (overlayPath != null) {
			renderController.loadEffectConfig(overlayPath);
		}

		// Sends the stored effect intensity through setZoom, the same call that setEffectIntensity
		// uses.
		renderController.setZoom(effectIntensity);


		if (effectPath != null) {
			// The effect is reloaded on the shared player with the listener stored by loadEffect.
			effectPlayer.loadEffectAsync(effectPath, effectListener);
		}

		renderController.setPiPSource(pipSourceParams);
		renderController.setPiPComposition(pipComposition);

		renderController.seekTo(timeOffset);
	}

	/**
	 * Sends three messages in order: stop recording, resume rendering (takeScreenshot pauses it),
	 * then shut down. It then blocks the caller until the thread ends.
	 */
	private void stopRenderThread() {
		if (renderThread == null) {
			return;
		}
		final RenderController renderController = getRenderHandler();
		if (renderController != null) {
			renderController.stopRecordingNow();
			renderController.resumeRendering();
			renderController.sendShutdown();
		}

		try {
			renderThread.join();
		} catch (InterruptedException ie) {
			// renderThread is not cleared on this path, so a later call tries to stop the same
			// thread again.
			throw new RuntimeException("join was interrupted", ie);
		}
		renderThread = null;
	}

	@Override
	public void setFlashlightEnabled(boolean flashEnabled) {
		this.flashEnabled = flashEnabled;

		final CameraHandler renderController = getRenderController();

		if (renderController != null) {
			renderController.setFlashEnabled(flashEnabled);
		}
	}

	@NonNull
	EditorEffectPlayer getEditorPlayer() {
		return effectPlayer;
	}

	/**
	 * Only stores the surface; it is used at the next startRenderThread.
	 */
	public void setSurface(@Nullable Surface surface) {
		this.surface = surface;
	}

	@Override
	public void setFpsMode(CameraListener2 fpsMode) {
		cameraPreset = fpsMode;

		final CameraHandler renderController = getRenderController();
		if (renderController != null) {
			renderController.setPreviewParams(fpsMode);
		}
	}

	@Override
	public void setRecordedVideoDuration(long timeOffset) {
		this.timeOffset = timeOffset;
		RenderController renderController = getRenderHandler();
		if (renderController != null) {
			renderController.seekTo(timeOffset);
		}
	}

	/**
	 * The effect player is paused even when no render thread exists.
	 */
	public void pausePlayback() {
		final CameraHandler renderController = getRenderController();
		if (renderController != null) {
			renderController.sendPause();
		}
		effectPlayer.playbackPause();
	}

	/**
	 * Loads at once and also remembers the path and listener, so startRenderThread can load the
	 * effect again on a new thread.
	 */
	@Override
	public void loadEffect(@NonNull String filename, @Nullable OnEffectActivatedListener listener) {
		effectPlayer.loadEffectAsync(filename, listener);
		this.effectPath = filename;
		this.effectListener = listener;
	}

	/**
	 * The value is not stored, so it is lost when no render thread is running.
	 */
	@Override
	public void setLutIntensity(float intensity) {
		final RenderController handler = getRenderHandler();
		if (handler != null) {
			handler.setIntensity(intensity);
		}
	}

	@Override
	public void enableBlur() {
		effectPlayer.enableBlur();
	}

	@Override
	public boolean isTextSupported(@NonNull Uri effectUri) {
		// True only when the parser returns a text area that is neither null nor empty.
		return !TextUtils.isEmpty(effectConfigParser.getEffectTextArea(effectUri));
	}

	public void setEffectIntensity(float intensity) {
		effectIntensity = intensity;
		final RenderController renderController = getRenderHandler();
		if (renderController != null) {
			renderController.setZoom(effectIntensity);
		}
	}

	/**
	 * Only sets the flag; it neither opens nor closes the camera now.
	 */
	@Override
	public void setCameraActive(boolean flag) {
		autoStart = flag;
	}

	/**
	 * Opens with the stored facing, zoom level and flash state; it does nothing without a render
	 * thread.
	 */
	@Override
	public void openCamera() {
		final CameraHandler handler = getRenderController();
		if (handler != null) {
			handler.openCamera(cameraFacing, zoomLevel, flashEnabled);
		}
	}

	/**
	 * Returns without loading when the effect has no text area. The effect is loaded without a
	 * listener, and effectListener keeps its old value, so a later thread start reloads this path
	 * with whatever listener loadEffect last stored.
	 */
	@Override
	public void setMaskText(@NonNull Uri effectUri, @NonNull String value, @ColorInt int textColor) {
		final String textArea = effectConfigParser.getEffectTextArea(effectUri);
		if (TextUtils.isEmpty(textArea)) {
			return;
		}
		effectPlayer.loadEffectAsync(effectUri.toString(), null);

		effectPlayer.setTextOnMask(new TextOnMaskInfo(textArea, value, textColor));

		effectPath = effectUri.toString();
	}

	@Override
	public void setExposureAtPoint(float x, float y, int width, int height, boolean manual) {
		final CameraHandler renderController = getRenderController();
		if (renderController != null) {
			renderController.applyFocusArea(x, y, width, height, manual);
		}
	}

	private class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
			notifySurfaceChanged(format, width, height);
		}

		@Override
		public void surfaceCreated(SurfaceHolder sh) {
			startRenderThread();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder sh) {
			stopRenderThread();
		}
	}

	/**
	 * Storing the holder lets detachSurface unregister the callback later; from then on, the
	 * holder's surface events start and stop the render thread.
	 */
	@Override
	public void setSurfaceView(SurfaceView surfaceView) {
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		setSurface(surfaceView.getHolder().getSurface());
	}

	@Override
	public void stopVideoRecording() {
		final RenderController handler = getRenderHandler();
		if (handler != null) {
			handler.stopRecordingNow();
		}
	}

	@Override
	public boolean canApplyArEffects() {
		return effectsSupported;
	}

	@NonNull
	@Override
	public EditorEffectPlayer getEffectPlayer() {
		return getEditorPlayer();
	}

	/**
	 * Opens the camera only when a render thread exists; otherwise the camera opens through
	 * autoStart when the surface is created.
	 */
	@Override
	public void onStart() {
		if (renderThread != null) {
			openCamera();
		}
		effectPlayer.playbackPlay();
	}

	@Override
	public void setHardwareClass(@Nullable HardwareClass newHardwareClass) {
		hardwareClass = newHardwareClass;
	}

	/**
	 * The name gets ".mp4" appended, so folder "/x" and name "clip" give "/x/clip.mp4". The
	 * request goes through setEffect and does nothing without a render thread.
	 */
	@Override
	public void startVideoRecording(@NonNull File folder, @NonNull String videoFileName,
							   @NonNull AudioCaptureMode audioCaptureMode,
							   float speed, boolean muteAudio) {
		final File file = new File(folder, videoFileName + ".mp4");
		final RenderController renderController = getRenderHandler();
		if (renderController != null) {
			renderController.setEffect(file.getAbsolutePath(), audioCaptureMode, speed, muteAudio);
		}
	}

	@Override
	public void closeCamera() {
		final CameraHandler renderController = getRenderController();
		if (renderController != null) {
			renderController.closeCamera();
		}
	}

	/**
	 * The volume goes with the picture-in-picture source, so the render thread plays the source
	 * at it and a new thread gets it too.
	 */
	@Override
	public void setPipPlaybackVolume(float volume) {
		pipSourceParams.setPlaybackVolume(volume);
		setPipSourceParams(pipSourceParams);
	}

	/**
	 * Acts only on a real change of facing. The camera is reopened with zoom 0 and the current
	 * flash state.
	 */
	@Override
	public void setFacing(@NonNull CameraFacing cameraFacing) {
		if (this.cameraFacing != cameraFacing) {
			this.cameraFacing = cameraFacing;
			zoomLevel = 0; // reset zoom level
			final CameraHandler renderController = getRenderController();
			if (renderController != null) {
				renderController.closeCamera(); // close current camera
				renderController.openCamera(this.cameraFacing, zoomLevel, flashEnabled); // start of new camera
			}
		}
	}

	/**
	 * Resets facing, flash and overlay through the usual setters, so a running thread gets the
	 * matching commands. It then unloads and destroys the effect player, but it neither stops the
	 * render thread nor detaches the surface.
	 */
	@Override
	public void release() {
		setFacing(CameraFacing.BACK);
		setFlashlightEnabled(false);
		setLut(null);
		getEffectPlayer().unloadEffectAsync();
		getEffectPlayer().destroy();
	}

	/**
	 * Clamped to 0 to 1000: 1500 becomes 1000 and -5 becomes 0.
	 */
	@Override
	public void setZoom(int level) {
		this.zoomLevel = Math.max(0, Math.min(level, 1000));
		final CameraHandler renderController = getRenderController();
		if (renderController != null) {
			renderController.setZoom(zoomLevel);
		}
	}

	@Override
	public void setPipSourceParams(@NonNull PictureInPictureSourceParams source) {
		pipSourceParams = source;
		final RenderController renderController = getRenderHandler();
		if (renderController != null) {
			renderController.setPiPSource(source);
		}
	}

	/**
	 * Only sends pauseRendering; stopRenderThread sends resumeRendering before shutting the thread
	 * down.
	 */
	@Override
	public void takeScreenshot() {
		final RenderController renderController = getRenderHandler();
		if (renderController != null) {
			renderController.pauseRendering();
		}
	}

	/**
	 * A null path is stored and also sent to a running thread, but startRenderThread skips loading
	 * when the stored path is null.
	 */
	@Override
	public void setLut(@Nullable String effectPath) {
		overlayPath = effectPath;
		final RenderController renderController = getRenderHandler();
		if (renderController != null) {
			renderController.loadEffectConfig(overlayPath);
		}
	}

	/**
	 * Path and listener are cleared only when a render thread exists; otherwise the stored effect
	 * stays and is reloaded at the next thread start.
	 */
	@Override
	public void unloadEffect() {
		final RenderController renderController = getRenderHandler();
		if (renderController != null) {
			renderController.resetEffects();
			effectPath = null;
			effectListener = null;
		}
	}

	@Override
	public void setBeautyIntensity(float intensity) {
		effectPlayer.setIntensity(intensity);
	}

	@Override
	public void setDrawSize(@NonNull Size size) {
		previewSize = size;
	}

	/**
	 * The callback is removed first so the holder raises no further events. The thread is then
	 * stopped through the same path as surface destruction.
	 */
	public void detachSurface() {
		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(surfaceCallback);
		}

		if (renderThread != null) {
			// surfaceHolder may be null here; surfaceDestroyed does not use its argument.
			surfaceCallback.surfaceDestroyed(surfaceHolder);
		}

		// The surface field is kept, so a later startRenderThread can still use it if it is valid.
		surfaceHolder = null;
		cameraListener = null;
	}

	@Override
	public void setCameraListener(@NonNull camera.engine.CameraListener listener) {
		cameraListener = listener;
	}

	@Override
	public void setPipComposition(@NonNull PiPParamsComposition composition) {
		pipComposition = composition;
		final RenderController renderController = getRenderHandler();
		if (renderController != null) {
			renderController.setPiPComposition(composition);
		}

	}

	/**
	 * Receives the render thread's camera and recording events. Each non-empty method checks for a
	 * listener and relays the event to it, so events are dropped while no listener is set.
	 */
	private class CameraEventForwarder implements CameraListener, CameraEventListener {
		@Override
		public void onCameraStarted() {

		}

		/**
		 * Sends the frame to the render handler together with the current pixelFormat and
		 * processImageParams, either of which may be null.
		 */
		@Override
		public void onImageDataReady(@NonNull FullImageDataParams params) {
			RenderController renderController = getRenderHandler();
			if (renderController != null) {
				renderController.processImage(params, pixelFormat, processImageParams);
			}
		}

		@Override
		public void onFrameData(@NonNull ByteBuffer data) {
			/* NOT USED */
		}

		@Override
		public void onPreviewReady() {
			/* NOT USED */
		}

		@Override
		public void onProcessingChanged(boolean processingStarted) {
			new StringBuilder().append("Video recording ").append(processingStarted ? "started" : "finished");
			if (cameraListener != null) {
				cameraListener.onVideoRecordingChanged(processingStarted);
			}
		}

		@Override
		public void onCameraFailure(@NonNull final Exception error) {
			if (cameraListener != null) {
				cameraListener.onCameraError(error);
			}
		}

		@Override
		public void onEffectLoaded(@NonNull String effectName) {
			/* NOT USED */
		}

		@Override
		public void onPreviewSizeChanged(int width, int height) {
			if (cameraListener != null) {
				cameraListener.onCaptureInfo(width, height);
			}
		}

		@Override
		public void onZoomLevel(int zoomLevel) {
			if (cameraListener != null) {
				cameraListener.onCameraFPSChanged(zoomLevel);
			}
		}

		@Override
		public void onCameraOpened(@NotNull String logMessage) {
			if (cameraListener != null) {
				cameraListener.onDebugMessageInfoAvailable(logMessage);
			}
		}

		@Override
		public void onCameraError(@NotNull Throwable ex) {
			if (cameraListener != null) {
				cameraListener.onCameraError(ex);
			}
		}

		@Override
		public void onCameraOpenError(@NotNull String logMessage) {
			if (cameraListener != null) {
				cameraListener.onCameraOpenError(logMessage);
			}
		}

		@Override
		public void onPhotoProcessed(@NonNull ByteBuffer data, int width, int height) {
			if (cameraListener != null) {
				cameraListener.onProcessCameraPhoto(data, width, height);
			}
		}

		@Override
		public void onRecordingProgress(int duration) {
			if (cameraListener != null) {
				cameraListener.onVideoRecordingInProgress(duration);
			}
		}

		@Override
		public void onRecordingFinished(@Nullable RecordingResult result) {
			if (cameraListener != null) {
				cameraListener.onVideoRecordingFinished(result);
			}
		}

		/**
		 * Width and height are wrapped in a Size before they are passed on.
		 */
		@Override
		public void onTextureRendered(int textureId, int textureWidth, int textureHeight, long timestamp, float[] matrix) {
			if (cameraListener != null) {
				cameraListener.onTextureFrameRendered(textureId, new Size(textureWidth, textureHeight), timestamp, matrix);
			}
		}

		@Override
		public void onCameraStatus(boolean b) {
			if (cameraListener != null) {
				cameraListener.onCameraStatus(b);
			}
		}

		@Override
		public void onDrawFPSChanged(int i) {
			if (cameraListener != null) {
				cameraListener.onDrawFPSChanged(i);
			}
		}

		@Override
		public void onFirstFrameAcquired() {
			if (cameraListener != null) {
				cameraListener.onFirstFrameAcquired();
			}
		}

		@Override
		public void onPictureTaken(@NotNull Bitmap bitmap) {
			if (cameraListener != null) {
				cameraListener.onPictureTaken(bitmap);
			}
		}
	}
}
