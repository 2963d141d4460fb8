/*
 * Runs one camera2 device for a live preview and for single still photos. A call such as configure
 * reaches openCamera, which picks the first camera whose lens facing matches. The device callback
 * then reads that camera's characteristics into shared zoom, metering, fps and size fields and
 * calls createPreviewSession. From then on, every setting change rebuilds a preview request from
 * those fields through createRequestBuilder and resubmits it as the repeating request. The preview
 * pixel format starts as RGBA_8888 and switches to YUV_420_888, saved in shared preferences, when
 * a reader, session, capture or frame rejects it. Device, session and request callbacks are posted
 * to the Handler created in the constructor.
 */
package com.fenriro.android.sdk.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import com.fenriro.sdk.core.EditorEffectPlayer;
import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.FullImageDataParams;

import engine.CameraEngineUtils;
import camera.engine.CameraFacing;
import camera.engine.CameraListener2;
import camera.engine.ConfigSource;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the state of at most one open device at a time; opening and cameraDevice together stop a
 * second open from starting while one is pending or held.
 */
class Camera2 implements CameraControl2 {

    private final Context context;
    private final HardwareClass hardwareClass;
    /**
     * Receives status changes, open errors, the first-frame signal, decoded photos and a
     * per-second frame count.
     */
    private final CameraListenerSender cameraEvents;
    /**
     * Receives each preview frame's sensor timestamp after ImageFrameListener shifts it by a fixed
     * offset.
     */
    private final RenderController timestampSink;
    private final CameraManager cameraManager;
    private final EditorEffectPlayer effectPlayer;
    /**
     * Built with no looper argument, so it uses the looper of the thread that ran the constructor;
     * closeCamera empties its queue.
     */
    private final Handler handler;
    /**
     * How long AE must stay converged with AF locked before AeRegionsCaptureCallback drops the tap
     * metering region.
     */
    private final static long aeTimeoutNanos = TimeUnit.SECONDS.toNanos(3);
    /**
     * Upper limit, measured from startTime, after which AeRegionsCaptureCallback drops the region
     * even if AE or AF never settled.
     */
    private final static long focusTimeoutNanos = TimeUnit.SECONDS.toNanos(6);
    /**
     * Size asked of the sensor, derived in the constructor from the caller's preview size with
     * width and height swapped.
     */
    private final Size preferredSize;
    /**
     * Read once from CameraEngineUtils; when false, frames never reach the native plane call.
     */
    private final boolean yuvSupported;

    /**
     * Set only in onOpened when a device is accepted, and cleared by closeCamera or by
     * onDeviceClosed for this same device.
     */
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * True from the openCamera request until closeCamera or a close of the current device;
     * onOpened rejects a device while it is false, and buildCaptureRequest returns null.
     */
    private boolean opening;
    private ImageReader previewReader;
    /**
     * JPEG reader used by open for one photo; a new one replaces it for each photo.
     */
    private ImageReader photoReader;

    /**
     * Zoom slider value, where 0 maps to 1x and 1000 maps to maxDigitalZoom.
     */
    private int zoomProgress;
    private Float currentZoom;
    /**
     * Set by setAutoFocus; while true, AeRegionsCaptureCallback never clears the tap region.
     */
    private boolean aeLocked;
    private boolean aeRegionsSupported;
    private boolean afRegionsSupported;
    private Size previewSize;
    private boolean flashEnabled;
    /**
     * Sensor active array, the coordinate space of both the zoom crop and the metering rectangle.
     */
    private Rect activeArraySize;
    /**
     * Centered crop for the current zoom; null at 1x or when zoom limits are unknown, which leaves
     * the full array.
     */
    private Rect zoomCropRegion;
    /**
     * Tap rectangle used for both AE and AF regions; zoom, fps-mode and configure calls reset it
     * to null.
     */
    private Rect aeRegion;
    private Float maxDigitalZoom;
    private Range<Integer>[] fpsRanges;
    /**
     * Static, so every instance shares it; it only ever holds RGBA_8888 or YUV_420_888.
     */
    private static int imageFormat;
    private boolean mirrored;
    private int screenOrientation;
    private CameraOrientation sensorOrientation;
    private CameraFacing facing = CameraFacing.BACK;
    private ImageFrameListener frameListener;
    /**
     * FIXED or ADAPTIVE, which chooseFpsRange turns into the AE target fps range of every preview
     * request.
     */
    private CameraListener2 fpsMode;
    /**
     * Largest JPEG output below the pixel limit in readCharacteristics; Full HD until
     * characteristics are read.
     */
    private Size photoSize = fullHdSize;

    /**
     * Diagnostic record filled across the class; its toString is what postCameraOpened sends.
     */
    private final CameraInfoUtils.CameraInfo cameraState = new CameraInfoUtils.CameraInfo();
    /**
     * One-way switch from RGBA_8888 to YUV_420_888: the choice is saved, then the camera is closed
     * and reopened with the same facing; when the format is already YUV it does nothing.
     */
    private final FormatFallbackListener formatFallback = new FormatFallbackListener() {
        @Override
        public void onFormatUnsupported() {
            if (imageFormat == PixelFormat.RGBA_8888) {
                imageFormat = ImageFormat.YUV_420_888;
                saveImageFormat(imageFormat);
                closeCamera();
                openCamera(facing);
            }
        }
    };

    /**
     * Each close-type event goes through onDeviceClosed, so a late event from a device that is no
     * longer current changes no state.
     */
    private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onClosed(CameraDevice cameraDevice) {
            logDebug("Camera closed with id = " + cameraDevice.getId());
            onDeviceClosed(cameraDevice);
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            logDebug("Camera disconnected with id = " + cameraDevice.getId());
            onDeviceClosed(cameraDevice);
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            // The device is closed before the error is posted, so listeners see the camera as
            // already released.
            logWarning("Cannot open camera, reason = " + i + ", error = " + CameraInfoUtils.describeOpenError(i));
            onDeviceClosed(cameraDevice);
            cameraEvents.postCameraOpenError("Cannot open camera due to some reason");
        }

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            logDebug("Camera opened successfully with id = " + cameraDevice.getId());
            // Either closeCamera ran before this open finished or another device is already held;
            // the new device is closed so only one is ever kept.
            if (!opening || Camera2.this.cameraDevice != null) {
                cameraDevice.close();
                return;
            }
            Camera2.this.cameraDevice = cameraDevice;
            cameraEvents.postCameraStatus(true);
            try {
                // Characteristics are read again here for the id that actually opened, so preview
                // size, zoom and metering state match this device before the session is built.
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
                readCharacteristics(characteristics);
                createPreviewSession();
            } catch (CameraAccessException e) {
                Log.w("CameraSdk", "Cannot read camera characteristics", e);
            }
        }
    };

    /**
     * Any failed preview capture is treated as an unsupported format and triggers the YUV
     * fallback.
     */
    private CameraCaptureSession.CaptureCallback previewCaptureCallback = new CaptureFailureCallback();
    /**
     * Attached to the single photo capture; once it completes, a new preview session replaces the
     * photo-only session.
     */
    private CameraCaptureSession.CaptureCallback previewRestartCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                CaptureRequest request,
                TotalCaptureResult result) {

            super.onCaptureCompleted(session, request, result);
            createPreviewSession();
        }
    };

    /**
     * Posts an initial not-opened status and gathers camera diagnostics; no device is opened until
     * configure is called.
     */
    public Camera2(CameraListenerSender cameraEvents,
            RenderController timestampSink,
            Context context,
            EditorEffectPlayer effectPlayer,
            Size previewSize,
            HardwareClass hardwareClass,
            ConfigSource configSource,
            CameraListener2 fpsMode) {
        this.context = context;
        this.effectPlayer = effectPlayer;
        this.hardwareClass = hardwareClass;
        this.cameraState.hardwareClass = hardwareClass;
        final int previewWidth = previewSize.getWidth();
        // A 360x640 preview gives the 640x480 VGA size; any other size is swapped to landscape, so
        // 1080x1920 becomes 1920x1080.
        if (previewWidth == wideVgaSize.getHeight() &&
                previewSize.getHeight() == wideVgaSize.getWidth()) {
            this.preferredSize = vgaSize;
        } else {
            this.preferredSize = new Size(previewSize.getHeight(), previewSize.getWidth());
        }
        logDebug("Defined preferred size = " + this.preferredSize);
        this.yuvSupported = CameraEngineUtils.isYuvSupported();

        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.cameraEvents = cameraEvents;
        this.timestampSink = timestampSink;

        // Must run on a thread with a Looper, since this Handler binds to the current thread's
        // looper.
        handler = new Handler();

        this.cameraEvents.postCameraStarted();
        this.cameraEvents.postCameraStatus(false);

        // Loaded before any session exists, so the first preview reader already uses a format that
        // failed before.
        imageFormat = loadImageFormat();
        logDebug("Camera created with preview format = " + CameraInfoUtils.describePixelFormat(imageFormat));
        this.fpsMode = fpsMode;
        loadCameraInfo();
    }

    /**
     * Linear map from progress to zoom: with maxDigitalZoom 4 and progress 500 the result is 1 + 3
     * × 0.5 = 2.5; with no known maximum it returns 1.0 rather than null.
     */
    private float zoomFromProgress(int progress) {
        Float maxDigitalZoom = this.maxDigitalZoom;
        return maxDigitalZoom != null ? 1.0f + (maxDigitalZoom - 1.0f) * (float) progress / 1000.0f : 1.0f;
    }

    /**
     * Stops the repeat before closing the session, then closes the device, then unhooks and closes
     * the preview reader; photoReader is left alone.
     */
    private void closeCamera() {
        logDebug("closeCamera");
        cameraEvents.postCameraStarted();
        opening = false;
        // Drops every queued runnable and message on the handler, so callbacks posted but not yet
        // run are discarded.
        handler.removeCallbacksAndMessages(null);
        if (captureSession != null) {
            try {
                captureSession.stopRepeating();
            } catch (CameraAccessException | IllegalStateException e) {
                logError("Error while stopping repeating session!", e);
            }
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (previewReader != null) {
            // The listener is removed before closing so no frame is delivered into a reader that
            // is being torn down.
            previewReader.setOnImageAvailableListener(null, null);
            previewReader.close();
            frameListener = null;
            previewReader = null;
        }
    }

    /**
     * Closes the photo reader but leaves the field set; open replaces it with a new reader.
     */
    private void closeHiResReader() {
        if (photoReader != null) {
            try {
                photoReader.close();
            } catch (Exception e) {
                logError("Error while closing HI RES image readed", e);
            }
        }
    }

    /**
     * Builds a fresh reader and frame listener and opens a session whose only output is the
     * preview surface; it returns early when no size has been read or the hardware class is
     * PERF_C0_NOT_SUPPORTED.
     */
    private void createPreviewSession() {
        logDebug("Create camera preview session");
        if (previewSize == null) {
            return;
        }

        if (hardwareClass == HardwareClass.PERF_C0_NOT_SUPPORTED) {
            return;
        }

        try {
            if (previewReader != null) {
                // The old reader is closed first because each session gets its own new reader.
                previewReader.close();
            }
            try {
                // Holds up to three images; frames are closed right after processing so the
                // buffers cycle.
                previewReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), imageFormat, 3);
            } catch (UnsupportedOperationException e) {
                imageFormat = ImageFormat.YUV_420_888;
                saveImageFormat(imageFormat);
                previewReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), imageFormat, 3);
            }
            cameraState.previewFormat = CameraInfoUtils.describePixelFormat(imageFormat);
            cameraState.previewSize = previewSize;
            // Built again for each session, so first-frame detection, the timestamp offset and the
            // frame count restart, and orientation and mirroring come from the latest
            // characteristics.
            frameListener = new ImageFrameListener(cameraState, timestampSink, cameraEvents,
                    yuvSupported, sensorOrientation, mirrored, screenOrientation, formatFallback,
                    effectPlayer, previewSize);
            previewReader.setOnImageAvailableListener(frameListener, null);
            cameraDevice.createCaptureSession(Collections.singletonList(previewReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    logWarning("Cannot configure preview session = " + session);
                    // A session that rejects RGBA is retried once in YUV; a YUV failure is
                    // reported as an open error.
                    if (imageFormat == PixelFormat.RGBA_8888) {
                        imageFormat = ImageFormat.YUV_420_888;
                        saveImageFormat(imageFormat);
                        createPreviewSession();
                    } else {
                        cameraEvents.postCameraOpenError("Cannot configure session for preview.");
                    }
                }

                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have closed while the session was being configured; in that
                    // case the session is not stored or used.
                    if (cameraDevice == null) {
                        return;
                    }

                    captureSession = session;
                    CaptureRequest.Builder builder = createPreviewRequestBuilder();
                    if (builder != null) {
                        startRepeatingRequest(builder, previewCaptureCallback);
                    }
                }
            }, handler);
        } catch (Exception e) {
            logError("Error while requesting PREVIEW session!", e);
        }
        // Runs even when the session request threw, so listeners still get the current diagnostic
        // record.
        reportCameraState();
    }

    /**
     * Shifts a span of length size so it starts at or after lower and ends at or before upper:
     * value 95, size 10, range 0–100 gives 90. The lower check runs first, so a span wider than
     * the range ends up below lower.
     */
    private int clampToRange(int value, int size, int lower, int upper) {
        if (value < lower) {
            value = lower;
        }
        if (value + size > upper) {
            value = upper - size;
        }
        return value;
    }

    /**
     * Prefers the derived size, then 1280x720; VGA is returned without checking support.
     */
    private Size chooseOutputSize(StreamConfigurationMap map) {
        if (CameraCharacteristicsUtils.isSizeSupported(map, preferredSize)) {
            logDebug("Camera preview supports preferred size = " + preferredSize);
            return preferredSize;
        } else if (CameraCharacteristicsUtils.isSizeSupported(map, hdSize)) {
            return hdSize;
        } else {
            return vgaSize;
        }
    }

    /**
     * FIXED asks for 30–30 whatever the camera lists; ADAPTIVE scans the supported ranges, so
     * [15,30], [30,30], [7,30] gives [7,30].
     */
    private static Range<Integer> chooseFpsRange(Range<Integer>[] fpsRanges, CameraListener2 fpsMode) {
        Range<Integer> range;
        switch (fpsMode) {
            case FIXED:
                range = Range.create(30, 30);
                break;

            case ADAPTIVE:
                // Pick the range with the highest upper bound, then the lowest lower bound.
                range = fpsRanges[0];
                for (Range<Integer> other : fpsRanges) {
                    if (range.getUpper() < other.getUpper() ||
                            (range.getUpper().equals(other.getUpper()) && range.getLower() > other.getLower())) {
                        range = other;
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Not supported mode: " + fpsMode);
        }
        return range;
    }

    /**
     * Builds a box a tenth of the reference width wide and (height/10)·16/9 tall around a relative
     * point: for a 4000x3000 array at 0,0 and point 0.5,0.5, w = 400, h = 533, and the result is
     * (1800,1234)–(2200,1767). The box is clamped inside the zoom crop when one exists, else
     * inside the active array.
     */
    private Rect computeMeteringRect(float xRel, float yRel, Rect zoomCropRegion) {
        Rect rect = zoomCropRegion == null ? activeArraySize : zoomCropRegion;
        if (rect != null) {
            final int centerX = Math.round(xRel * (float) rect.width());
            final int centerY = Math.round(yRel * (float) rect.height());
            final int w = Math.round((float) rect.width() / 10f);
            final int h = Math.round((float) rect.height() / 10f * 16f / 9f);
            final int left = clampToRange(centerX - w / 2 + rect.left, w, rect.left, rect.right);
            final int top = clampToRange(centerY - h / 2 + rect.top, h, rect.top, rect.bottom);
            return new Rect(left, top, left + w, top + h);
        } else {
            return null;
        }
    }

    /**
     * Centered crop scaled down by the zoom, capped at maxDigitalZoom: a 4000x3000 array at 2x
     * gives 2000x1500 starting at (1000,750); zoom ≤ 1 or unknown limits give null.
     */
    private Rect computeZoomCrop(Float zoom) {
        if (maxDigitalZoom != null && activeArraySize != null && zoom != null && zoom > 1) {
            float zoomAllowed = Math.min(zoom, maxDigitalZoom);
            int zoomWidth = (int) ((float) activeArraySize.width() / zoomAllowed);
            int zoomHeight = (int) ((float) activeArraySize.height() / zoomAllowed);
            int zoomLeft = (activeArraySize.width() - zoomWidth) / 2;
            int zoomTop = (activeArraySize.height() - zoomHeight) / 2;
            return new Rect(zoomLeft, zoomTop, zoomLeft + zoomWidth, zoomTop + zoomHeight);
        } else {
            return null;
        }
    }

    /**
     * Same formula as zoomFromProgress, but with an unknown maximum it returns null, and then
     * computeZoomCrop also yields null.
     */
    private Float zoomFromProgressNullable(int progress) {
        Float maxDigitalZoom = this.maxDigitalZoom;
        if (maxDigitalZoom != null) {
            return (maxDigitalZoom - 1) * (float) progress / 1000f + 1f;
        } else {
            return null;
        }
    }

    /**
     * Wraps the rectangle as one metering region at maximum weight; null stays null.
     */
    private static MeteringRectangle[] toMeteringRectangles(Rect region) {
        return region != null ? new MeteringRectangle[]{new MeteringRectangle(region.left, region.top, region.width(), region.height(), MeteringRectangle.METERING_WEIGHT_MAX)} : null;
    }

    /**
     * Receives one YUV frame's three plane buffers with their row and pixel strides; the native
     * library loaded in the static block provides it.
     */
    private static native void processBufferBug(int width, int height, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int yRowStride, int uRowStride, int vRowStride, int yPixelStride, int uPixelStride, int vPixelStride);

    /**
     * Forced YUV overrides everything; otherwise the saved format is used if it is one of the two
     * allowed values, with RGBA_8888 as the default and for any other stored value.
     */
    private int loadImageFormat() {
        if (CameraEngineUtils.isYuvForced()) {
            return ImageFormat.YUV_420_888;
        } else {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String key = cameraPreferenceKey(context);
            int format = pref.getInt(key, PixelFormat.RGBA_8888);
            return format == PixelFormat.RGBA_8888 || format == ImageFormat.YUV_420_888
                    ? format
                    : PixelFormat.RGBA_8888;
        }
    }

    /**
     * The key carries the app's version code, so a saved fallback applies only to that installed
     * version and RGBA is tried again after an update; if the package lookup fails, version 0 is
     * used.
     */
    private String cameraPreferenceKey(Context context) {
        long versionCode;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists from API 28; older releases only have the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = info.getLongVersionCode();
            } else {
                versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            logError("Error while getting previous key", e);
            versionCode = 0;
        }
        return "CAMERA" + versionCode;
    }

    private CaptureRequest.Builder createPreviewRequestBuilder() {
        return createRequestBuilder(null);
    }

    /**
     * Passes a snapshot of every preview field, so a request reflects the state at the moment it
     * is built.
     */
    private CaptureRequest.Builder createRequestBuilder(Integer afTrigger) {
        return buildCaptureRequest(cameraDevice, opening, previewReader,
                activeArraySize,
                maxDigitalZoom, aeRegionsSupported,
                afRegionsSupported, zoomCropRegion,
                aeRegion, flashEnabled,
                afTrigger, fpsRanges,
                fpsMode);
    }

    /**
     * Returns null when no device or reader is present, when no open is active, or when the camera
     * refuses the request; each caller then skips submission.
     */
    private static CaptureRequest.Builder buildCaptureRequest(CameraDevice cameraDevice, boolean opening,
            ImageReader previewReader,
            Rect activeArraySize,
            Float maxDigitalZoom, boolean aeRegionsSupported,
            boolean afRegionsSupported, Rect zoomCropRegion,
            Rect aeRegion, boolean flashEnable,
            Integer afTrigger, Range<Integer>[] fpsRanges,
            CameraListener2 fpsMode) {
        if (cameraDevice == null || previewReader == null || !opening) {
            return null;
        }

        try {
            CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(previewReader.getSurface());
            // A trigger needs AF_MODE_AUTO; requests without one use continuous-video focus.
            if (afTrigger != null) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, afTrigger);
            } else {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            }
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            // Fps mode and the supported ranges are read here on every build, so a mode change
            // takes effect on the next resubmitted request.
            Range<Integer> fpsRange = chooseFpsRange(fpsRanges, fpsMode);
            requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
            if (flashEnable) {
                // The flash is requested as torch, so it stays lit through the preview rather than
                // firing once.
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            }
            // The crop is set only when zoom above 1x is possible and the crop differs from the
            // full array; otherwise the template default applies.
            if (maxDigitalZoom != null && maxDigitalZoom > 1 &&
                    activeArraySize != null && zoomCropRegion != null) {
                if (!activeArraySize.equals(zoomCropRegion)) {
                    requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomCropRegion);
                }
            }
            if (aeRegionsSupported && aeRegion != null) {
                requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, toMeteringRectangles(aeRegion));
            }
            // AF regions reuse the AE tap rectangle, and are applied only when readCharacteristics
            // found both AF regions and an auto-focus mode.
            if (afRegionsSupported && aeRegion != null) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, toMeteringRectangles(aeRegion));
            }

            return requestBuilder;
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Handles the one JPEG from open: plane 0 holds the compressed bytes, which are copied out and
     * decoded to a Bitmap before the event is posted. The image and reader are closed in finally
     * whether decoding worked or not, so each photo needs a new reader.
     */
    private void processLatestImage(ImageReader imageReader) {
        Trace.beginSection("CameraThreadIteration");
        Image image = null;
        try {
            image = imageReader.acquireLatestImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] frameBytes = new byte[buffer.remaining()];
            buffer.get(frameBytes);
            Bitmap finalFrame = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length);

            FullImageDataParams fullImageDataParams = new FullImageDataParams(
                    finalFrame,
                    sensorOrientation, mirrored, screenOrientation);
            cameraEvents.postImageData(fullImageDataParams);
        } catch (Exception e) {
            logError("Error while processing the latest image!", e);
        } finally {
            if (image != null) {
                try {
                    image.close();
                } catch (Exception ignore) {
                }
            }
            if (imageReader != null) {
                try {
                    imageReader.close();
                } catch (Exception ignore) {
                }
            }
        }

        Trace.endSection();
        closeHiResReader();
    }

    /**
     * Shared parent for capture callbacks; its completion step only defers to the framework
     * default.
     */
    private abstract class BaseCaptureCallback extends CameraCaptureSession.CaptureCallback {

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                CaptureRequest request,
                TotalCaptureResult result) {

            super.onCaptureCompleted(session, request, result);
        }
    }

    /**
     * Treats any failed capture as a format rejection.
     */
    private class CaptureFailureCallback extends BaseCaptureCallback {

        @Override
        public void onCaptureFailed(CameraCaptureSession session,
                CaptureRequest request,
                CaptureFailure failure) {

            super.onCaptureFailed(session, request, failure);
            formatFallback.onFormatUnsupported();
        }
    }

    /**
     * Watches the repeating results after a tap and, once, clears aeRegion and resubmits a plain
     * preview request: after AE has been converged with AF locked for over aeTimeoutNanos, or
     * after focusTimeoutNanos from start.
     */
    private class AeRegionsCaptureCallback extends BaseCaptureCallback {
        private boolean regionsLocked;
        /**
         * -1 means AE and AF have not yet both settled.
         */
        private long aeStableSince = -1L;
        private long startTime = -1L;

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                CaptureRequest request,
                TotalCaptureResult result) {

            super.onCaptureCompleted(session, request, result);
            logDebug("AERegionsCaptureCallback.onCaptureCompleted");
            final long timestamp = SystemClock.elapsedRealtimeNanos();
            if (startTime == -1L) {
                startTime = timestamp;
            }
            Integer aeMode = result.get(CaptureResult.CONTROL_AE_STATE);
            Integer afMode = result.get(CaptureResult.CONTROL_AF_STATE);
            boolean aeConverged = aeMode != null &&
                    aeMode == CaptureResult.CONTROL_AE_STATE_CONVERGED;
            boolean afLocked = afMode != null &&
                    (afMode == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                            afMode == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED);
            // Only the first settled frame is recorded, and startTime moves to it, so both
            // timeouts then count from the settle point.
            if (aeConverged && afLocked && aeStableSince == -1L) {
                aeStableSince = timestamp;
                startTime = aeStableSince;
            }
            // Settled at t = 1 s means unlocking after t = 4 s; never settled means unlocking
            // after 6 s from the first result; nothing unlocks while aeLocked is true.
            boolean canLock = !aeLocked && ((aeStableSince != -1L &&
                    (timestamp - aeStableSince) > aeTimeoutNanos) ||
                    (timestamp - startTime) > focusTimeoutNanos);
            if (canLock && !regionsLocked) {
                // Guards against a second resubmit from results that are already in flight; the
                // resubmit also swaps this callback out for previewCaptureCallback.
                regionsLocked = true;
                aeRegion = null;
                CaptureRequest.Builder builder = createPreviewRequestBuilder();
                if (builder != null) {
                    startRepeatingRequest(builder, previewCaptureCallback);
                }
            }
        }
    }

    // Logging is disabled in this build.
    private static void logDebug(String message) {
    }

    /**
     * Exceptions passed here are discarded, so failures only surface through cameraEvents where
     * the code posts them.
     */
    private static void logError(String message, Exception e) {
    }

    private static void logWarning(String message) {
    }

    /**
     * Sends the diagnostic record through the opened event, so it is sent on every call, not only
     * when a camera opens.
     */
    private void reportCameraState() {
        cameraEvents.postCameraOpened(cameraState.toString());
    }

    /**
     * Always closes the given device, but clears state and posts not-opened only when it is the
     * current one, so a stale device's callback leaves a newer device alone.
     */
    private void onDeviceClosed(CameraDevice cameraDevice) {
        logDebug("StateCallback.onCameraClosedState " + cameraDevice);
        cameraDevice.close();
        if (Camera2.this.cameraDevice == cameraDevice) {
            cameraEvents.postCameraStatus(false);
            Camera2.this.cameraDevice = null;
            opening = false;
        }
    }

    @SuppressLint("MissingPermission")
    private void openCamera(CameraFacing facing) {
        logDebug("Open camera facing = " + facing);
        this.facing = facing;
        if (facing == CameraFacing.NONE) {
            logWarning("Cannot open unknown camera facing!");
            return;
        }

        if (cameraDevice == null && !opening) {
            Exception error = null;
            String cameraId = null;
            try {
                if (cameraManager != null) {
                    String[] cameraIds = cameraManager.getCameraIdList();
                    CameraCharacteristics cameraCharacteristics = null;
                    for (String deviceId : cameraIds) {
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(deviceId);
                        Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        if (lensFacing != null && lensFacing == facing.getLensFacing()) {
                            cameraCharacteristics = characteristics;
                            cameraId = deviceId;
                            break;
                        }
                    }

                    if (cameraCharacteristics != null) {
                        // Reads the characteristics before the device opens so previewSize and the
                        // zoom state exist early; onOpened reads them again.
                        readCharacteristics(cameraCharacteristics);
                    }
                }
            } catch (Exception e) {
                error = e;
                logError("Error while reading camera characteristics", e);
            }

            if (cameraId != null) {
                try {
                    // Set before the request so onOpened sees an active open; reset if the request
                    // throws.
                    opening = true;
                    logDebug("Open camera with id = " + cameraId);
                    cameraManager.openCamera(cameraId, deviceStateCallback, handler);
                } catch (Exception e) {
                    error = e;
                    opening = false;
                    logError("Could not open camera", e);
                }
            }

            cameraState.openedCameraId = cameraId;
            if (error != null) {
                cameraEvents.postCameraOpenError("Cannot open camera.");
            }
        }

        // Read on every call, whether or not a camera opened, and passed to the next frame
        // listener.
        screenOrientation = context.getResources().getConfiguration().orientation;
        reportCameraState();
    }

    /**
     * Builds a text report of every camera id with lens facing, orientation, field of view, AE
     * region count, zoom, fps ranges, formats and sizes, plus screen resolution; a camera access
     * failure leaves the remaining fields unset.
     */
    private void loadCameraInfo() {
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            cameraState.cameraIds = cameraIds;
            cameraState.frontSupported = CameraInfoUtils.hasCameraFacing(cameraManager, cameraIds, CameraFacing.FRONT);
            cameraState.backSupported = CameraInfoUtils.hasCameraFacing(cameraManager, cameraIds, CameraFacing.BACK);
            StringBuilder builder = new StringBuilder();
            for (String cameraId : cameraIds) {
                String fpsRanges = CameraInfoUtils.getFpsRanges(cameraManager, cameraId);
                builder.append("\n\n camera id = [")
                        .append(cameraId)
                        .append(", ")
                        .append(CameraInfoUtils.describeLensFacing(CameraInfoUtils.getLensFacing(cameraManager, cameraId)))
                        .append("]");
                String sensorOrientation = CameraInfoUtils.getSensorOrientation(cameraManager, cameraId);
                // An empty value is replaced by a full fallback line and its label is skipped, so
                // the report reads "+ sensor orientation = null" instead of an empty label.
                if (TextUtils.isEmpty(sensorOrientation)) {
                    sensorOrientation = "\n+ sensor orientation = null";
                } else {
                    builder.append("\n+ sensor orientation = ");
                }
                builder.append(sensorOrientation);
                String fieldOfView = CameraInfoUtils.getFieldOfView(cameraManager, cameraId);
                if (TextUtils.isEmpty(fieldOfView)) {
                    fieldOfView = "\n- can't get FoVs ";
                } else {
                    builder.append("\n+ FoVs = ");
                }
                builder.append(fieldOfView)
                        .append("\n+ Max AutoExposure Regions = ")
                        .append(CameraInfoUtils.getMaxAeRegions(cameraManager, cameraId))
                        .append("\n+ Max Zoom = ")
                        .append(CameraInfoUtils.getMaxDigitalZoom(cameraManager, cameraId));
                if (TextUtils.isEmpty(fpsRanges)) {
                    fpsRanges = "\n- does not support fps ranges";
                } else {
                    builder.append("\n+ fps ranges = ");
                }
                builder.append(fpsRanges);
                String inputFormats = CameraInfoUtils.getInputFormats2(cameraManager, cameraId);
                builder.append("\n+ input formats = ")
                        .append(inputFormats);
                String outputFormatsDescription = CameraInfoUtils.getOutputFormatsDescription(cameraManager, cameraId);
                builder.append("\n+ output formats = ")
                        .append(outputFormatsDescription);
                String readerOutputSizesDescription = CameraInfoUtils.getReaderOutputSizesDescription(cameraManager, cameraId);
                builder.append("\n+ output size for ImageReader = ")
                        .append(readerOutputSizesDescription);
                int[] outputFormats = CameraInfoUtils.getOutputFormats2(cameraManager, cameraId);
                // Adds one line of sizes for each output format the camera reports.
                for (int format : outputFormats) {
                    String sizes = CameraInfoUtils.getOutputSizesDescription(cameraManager, cameraId, format);
                    builder.append("\n+ output sizes by ")
                            .append(CameraInfoUtils.describeImageFormat(format))
                            .append(" = ")
                            .append(sizes);
                }
            }
            cameraState.fpsInfo = builder.toString();

            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            cameraState.screenResolution = new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } catch (CameraAccessException e) {
            Log.w("CameraSdk", "Cannot get camera info!");
        }
    }

    /**
     * apply writes asynchronously, so loadImageFormat reads the new value in this process but the
     * file may not be written yet.
     */
    private void saveImageFormat(int format) {
        String key = cameraPreferenceKey(context);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, format);
        editor.apply();
    }

    /**
     * Reads the session field once so a concurrent clear can't null it mid-call; with no session
     * the request is dropped. An IllegalStateException clears the session so later requests are
     * skipped until a new session is configured.
     */
    private void sendRequest(boolean isRepeating,
            CaptureRequest.Builder builder,
            CameraCaptureSession.CaptureCallback callback) {

        logDebug("Start camera request. Repeating = " + isRepeating);
        try {
            CameraCaptureSession captureSession = Camera2.this.captureSession;
            if (captureSession != null) {
                CaptureRequest request = builder.build();
                if (isRepeating) {
                    captureSession.setRepeatingRequest(request, callback, handler);
                } else {
                    captureSession.capture(request, callback, handler);
                }
            }
        } catch (CameraAccessException e) {
            logError("Cannot access to camera", e);
        } catch (IllegalStateException e) {
            captureSession = null;
        }
    }

    private void startRepeatingRequest(CaptureRequest.Builder request,
            CameraCaptureSession.CaptureCallback callback) {
        sendRequest(true, request, callback);
    }

    /**
     * Order matters: maxDigitalZoom and activeArraySize must be set before the zoom and crop are
     * recomputed from zoomProgress.
     */
    private void readCharacteristics(CameraCharacteristics characteristics) {
        photoSize = fullHdSize;
        Integer maxAeRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        aeRegionsSupported = maxAeRegions != null && maxAeRegions > 0;
        Integer maxAfRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        // AF regions count only when an auto-focus mode is also listed, since tap focus uses
        // AF_MODE_AUTO.
        boolean afRegionsSupported = maxAfRegions != null && maxAfRegions > 0;
        int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        boolean afSupported = afModes != null
                && CameraInfoUtils.hasAutoFocusMode(afModes);
        this.afRegionsSupported = afRegionsSupported && afSupported;
        maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        currentZoom = zoomFromProgress(zoomProgress);
        zoomCropRegion = computeZoomCrop(currentZoom);
        fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            previewSize = hdSize;
            Log.w("CameraSdk", "Cannot get camera configuration map. Preview size is = " + previewSize);
        } else {
            int orientation = CameraCharacteristicsUtils.getSensorOrientation(characteristics);
            // Sensor orientation in degrees divided by 90 gives the enum index, so 90 gives index
            // 1 and 270 gives index 3.
            int snappedOrientation = orientation / 90;
            int lensFacing = CameraCharacteristicsUtils.getLensFacing(characteristics);
            // Front cameras are marked mirrored, and the flag passes to every frame.
            mirrored = lensFacing == CameraCharacteristics.LENS_FACING_FRONT;
            sensorOrientation = CameraOrientation.values()[snappedOrientation];
            previewSize = chooseOutputSize(map);
            logDebug("Found the best preview size = " + previewSize);
            Size[] photoSs = map.getOutputSizes(ImageFormat.JPEG);
            List<Size> sizes = new ArrayList<>();

            // Keeps JPEG sizes under 8 × 1024 × 1024 = 8,388,608 pixels: 4000x3000 (12,000,000) is
            // dropped, while 3264x2448 (7,990,272) is kept; the largest kept area wins.
            for (Size photoS : photoSs) {
                if (photoS.getWidth() * photoS.getHeight() < 8 * 1024 * 1024) {
                    sizes.add(photoS);
                }
            }

            photoSize = Collections.max(sizes, areaComparator);
        }
    }

    /**
     * Lets ImageFrameListener ask for the format switch without holding a reference to the outer
     * camera.
     */
    private interface FormatFallbackListener {
        void onFormatUnsupported();
    }

    /**
     * Static nested listener built per preview session with every value it needs, so it holds no
     * reference to Camera2; orientation, mirroring and rotation stay fixed for its whole lifetime.
     */
    private static final class ImageFrameListener implements ImageReader.OnImageAvailableListener {

        private final CameraInfoUtils.CameraInfo cameraState;
        private final RenderController timestampSink;
        private final CameraListenerSender cameraEvents;
        private final boolean yuvSupported;
        private final CameraOrientation orientation;
        private final boolean mirrored;
        private final int rotation;
        private final FormatFallbackListener formatFallback;
        private final EditorEffectPlayer effectPlayer;
        private final Size previewSize;
        private boolean firstFrame = true;
        /**
         * Zero means not yet computed; it is set from the first frame with an image.
         */
        private long timestampOffset;
        /**
         * Second of the minute in which the last frame arrived.
         */
        private int lastSecond;
        private int frameCountThisSecond;

        public ImageFrameListener(CameraInfoUtils.CameraInfo cameraState,
                RenderController timestampSink,
                CameraListenerSender cameraEvents,
                boolean yuvSupported,
                CameraOrientation orientation,
                boolean mirrored,
                int rotation,
                FormatFallbackListener formatFallback,
                EditorEffectPlayer effectPlayer,
                Size previewSize) {
            this.cameraState = cameraState;
            this.timestampSink = timestampSink;
            this.cameraEvents = cameraEvents;
            this.yuvSupported = yuvSupported;
            this.orientation = orientation;
            this.mirrored = mirrored;
            this.rotation = rotation;
            this.formatFallback = formatFallback;
            this.effectPlayer = effectPlayer;
            this.previewSize = previewSize;
        }

        /**
         * Acquires the newest image, dropping older queued ones, then stamps it, hands YUV planes
         * to native code and pushes the frame to the effect player; the image is always closed
         * afterwards.
         */
        private void processFrame(ImageReader imageReader, long systemNanos, long realTimeNanos, Size previewSize) {
            try {
                Image imageData = imageReader.acquireLatestImage();
                if (imageData != null) {
                    try {
                        // The first frame's image details fill the diagnostic record, which is
                        // resent along with the first-frame event.
                        if (firstFrame) {
                            cameraState.setImageData(imageData);
                            cameraEvents.postCameraOpened(cameraState.toString());
                            cameraEvents.postFirstFrame();
                        }
                        long imageTimestamp = imageData.getTimestamp();
                        // Computed once: with image time 1000 ms, nanoTime 5000 ms and
                        // elapsedRealtime 1200 ms, realOffset is 200 ms (under 1 s, so used) and
                        // the offset is 4000 + 200 = 4200 ms, giving a timestamp of 5200 ms. An
                        // offset of exactly 0 is recomputed on the next frame.
                        if (timestampOffset == 0) {
                            final long realOffset = realTimeNanos - imageTimestamp;
                            final long realOffsetDiff = systemNanos - imageTimestamp;
                            final long diffThreshold = TimeUnit.SECONDS.toNanos(1);
                            timestampOffset = realOffsetDiff + (realOffset > 0 && realOffset < diffThreshold ? realOffset : 0);
                        }
                        long timestamp = imageTimestamp + timestampOffset;
                        timestampSink.setTimestamp(timestamp);
                        // RGBA images have one plane, so only three-plane frames go through the
                        // native call.
                        if (yuvSupported &&
                                imageData.getPlanes().length >= 3) {
                            Image.Plane yPlane = imageData.getPlanes()[0];
                            Image.Plane uPlane = imageData.getPlanes()[1];
                            Image.Plane vPlane = imageData.getPlanes()[2];
                            processBufferBug(
                                    imageData.getWidth(), imageData.getHeight(),
                                    yPlane.getBuffer(), uPlane.getBuffer(), vPlane.getBuffer(),
                                    yPlane.getRowStride(), uPlane.getRowStride(), vPlane.getRowStride(),
                                    yPlane.getPixelStride(), uPlane.getPixelStride(), vPlane.getPixelStride()
                            );
                        }
                        // A landscape screen adds 90 degrees; any other orientation adds none.
                        int postRotation = 0;
                        if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
                            postRotation = 90;
                        }
                        FullImageDataParams fullImageDataParams = new FullImageDataParams(
                                imageData, orientation, mirrored, postRotation
                        );
                        effectPlayer.pushFrameWithNumber(fullImageDataParams, timestamp);
                    } finally {
                        // Closing in finally returns the buffer to the reader's three slots even
                        // when pushing fails.
                        imageData.close();
                    }
                }
            } catch (UnsupportedOperationException e) {
                formatFallback.onFormatUnsupported();
            } catch (Exception e) {
                logError("Error while pushing frame", e);
            }
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            long systemNanos = System.nanoTime();
            long realTimeNanos = SystemClock.elapsedRealtimeNanos();
            Trace.beginSection("CameraThreadIteration");
            processFrame(reader, systemNanos, realTimeNanos, previewSize);
            Trace.endSection();
            // Buckets frames by second of the minute; when the second changes, the count for the
            // previous bucket is posted and reset. For example, 29 frames in second 14 are posted
            // when the first frame of second 15 arrives.
            int second = (int) ((SystemClock.elapsedRealtimeNanos() / TimeUnit.SECONDS.toNanos(1)) % 60);
            if (second != lastSecond) {
                cameraEvents.postZoomLevel(frameCountThisSecond);
                lastSecond = second;
                frameCountThisSecond = 0;
            }
            // Cleared even if acquire returned no image, so the first-frame events fire at most
            // once per listener.
            firstFrame = false;
            frameCountThisSecond++;
        }
    }

    /**
     * Orders sizes by pixel area, multiplied in long so large sizes don't overflow int; signum
     * turns the difference into −1, 0 or 1.
     */
    static final class PreviewSizeComparator implements Comparator<Size> {
        @Override
        public int compare(Size o1, Size o2) {
            return Long.signum((long) o1.getWidth() * o1.getHeight() -
                    (long) o2.getWidth() * o2.getHeight());
        }
    }

    /**
     * Stores zoom, facing and flash, then opens; with a device already held, openCamera opens
     * nothing and the new zoom and flash reach the camera only with the next built request.
     */
    @Override
    public void configure(CameraFacing cameraFacing, int progress, boolean flashEnable) {
        logDebug("Open camera and start preview");
        this.zoomProgress = progress;
        facing = cameraFacing;
        this.flashEnabled = flashEnable;
        currentZoom = zoomFromProgress(this.zoomProgress);
        zoomCropRegion = computeZoomCrop(currentZoom);
        aeRegion = null;
        openCamera(facing);
    }

    @Override
    public void startPreview() {
    }

    /**
     * Acts only for the back camera: with a session the request is resubmitted with the new torch
     * state; without one the camera is reopened.
     */
    @Override
    public void setFlashEnabled(boolean enable) {
        logDebug("setFlashEnable enable = " + enable);
        flashEnabled = enable;
        if (facing == CameraFacing.BACK) {
            if (captureSession != null) {
                CaptureRequest.Builder builder = createPreviewRequestBuilder();
                if (builder != null) {
                    startRepeatingRequest(builder, previewCaptureCallback);
                }
            } else {
                closeCamera();
                openCamera(facing);
            }
        }
    }

    @Override
    public void setFocusArea(float x, float y, int width, int height, boolean lockAE) {
        logDebug("setAEPoint x:y  = " + x + ":" + y + " w:h = " + width + ":" + height + " lockAE = " + lockAE);
        // Screen coordinates are mapped onto the rotated sensor array.
        float xRatio = ((float) width - x) / (float) width;
        // Width 1080, height 1920, tap at (270,480) on the back camera gives xRatio 0.75 and
        // yRatio 0.25; the front camera flips the vertical axis first.
        float yRatio = (facing != CameraFacing.BACK ? (float) height - y : y) / (float) height;
        // The arguments are passed swapped, so the screen's vertical ratio becomes the sensor's
        // horizontal position.
        aeRegion = computeMeteringRect(yRatio, xRatio, zoomCropRegion);
        // Three requests follow in order: the preview with the new region, a repeating
        // idle-trigger request watched by a new AeRegionsCaptureCallback that replaces it, and one
        // AF start trigger.
        CaptureRequest.Builder previewBuilder = createPreviewRequestBuilder();
        if (previewBuilder != null) {
            startRepeatingRequest(previewBuilder, previewCaptureCallback);
        }
        CaptureRequest.Builder requestBuilder = createRequestBuilder(CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        if (requestBuilder != null) {
            startRepeatingRequest(requestBuilder, new AeRegionsCaptureCallback());
        }
        CaptureRequest.Builder triggerBuilder = createRequestBuilder(CaptureRequest.CONTROL_AF_TRIGGER_START);

        if (triggerBuilder != null) {
            sendRequest(false, triggerBuilder, previewCaptureCallback);
        }
    }

    @Override
    public void setAutoFocus(boolean enable) {
        // Setting this true keeps the tap region in place indefinitely, since
        // AeRegionsCaptureCallback checks it before unlocking.
        aeLocked = enable;
    }

    @Override
    public void setOrientation(int zoom) {
        logDebug("applyZoom  progress = " + zoom);
        this.zoomProgress = zoom;
        currentZoom = zoomFromProgressNullable(zoom);
        aeRegion = null;
        zoomCropRegion = computeZoomCrop(currentZoom);
        CaptureRequest.Builder builder = createPreviewRequestBuilder();
        if (builder != null) {
            startRepeatingRequest(builder, previewCaptureCallback);
        }
    }

    @Override
    public void close() {
        logDebug("stopPreviewAndCloseCamera");
        closeCamera();
        facing = CameraFacing.NONE;
    }

    @Override
    public void release() {

    }

    @Override
    public void open() {
        try {
            captureSession.stopRepeating();
            closeHiResReader();
            photoReader =
                    ImageReader.newInstance(photoSize.getWidth(), photoSize.getHeight(),
                            ImageFormat.JPEG, 2);

            photoReader.setOnImageAvailableListener(
                    Camera2.this::processLatestImage
                    , null);
            CaptureRequest.Builder photoBuilder =
                    cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

            if (maxDigitalZoom != null && maxDigitalZoom > 1 &&
                    activeArraySize != null && zoomCropRegion != null) {
                if (!activeArraySize.equals(zoomCropRegion)) {
                    photoBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomCropRegion);
                }
            }
            if (flashEnabled) {
                photoBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            }

            photoBuilder.addTarget(photoReader.getSurface());

            // The captureSession field still refers to the preview session here; the photo session
            // is used only inside this callback.
            cameraDevice.createCaptureSession(Collections.singletonList(photoReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                            if (cameraDevice == null) {
                                return;
                            }

                            try {
                                cameraCaptureSession.capture(photoBuilder.build(), previewRestartCallback, handler);
                            } catch (CameraAccessException e) {
                                logError("Cannot access to camera while capturing!", e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                            logWarning(
                                    "Failed to configure camera to take photo with cameraCaptureSession = " + cameraCaptureSession);
                            cameraEvents.postCameraOpenError("Cannot create session to take photo");
                        }
                    }, handler);
        } catch (Exception e) {
            logError("Error while requesting HI RES photo", e);
        }
    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void setCameraListener(CameraListener2 listener) {
        logDebug("setFpsMode  mode = " + listener.name());
        fpsMode = listener;
        aeRegion = null;
        CaptureRequest.Builder builder = createPreviewRequestBuilder();
        if (builder != null) {
            startRepeatingRequest(builder, previewCaptureCallback);
        }
    }

    @Override
    public void setMirrored(boolean enabled) {

    }

    private static final Size fullHdSize;
    private static final Size hdSize;
    private static final Size vgaSize;
    private static final Size wideVgaSize;
    static final PreviewSizeComparator areaComparator;

    static {
        // Runs once in the class initializer, before any instance exists, so the native frame call
        // is available for the first preview frame.
        System.loadLibrary("native-camera-sdk");
        fullHdSize = new Size(1920, 1080);
        hdSize = new Size(1280, 720);
        vgaSize = new Size(640, 480);
        // A 640x360 preview size is the one case that maps to VGA in the constructor.
        wideVgaSize = new Size(640, 360);
        areaComparator = new PreviewSizeComparator();
    }
}
