/*
 * Turns camera2 characteristics and frame details into readable text for diagnostics. Static
 * helpers take a CameraManager and a camera id and fetch that camera's characteristics on each
 * call. Each one either returns a single value with a fallback or passes a stream configuration
 * map's formats or sizes to describeIntArray and describeSizes. The code-to-name switches in
 * describeImageFormat, describeOpenError, describeLensFacing and describePixelFormat fall back to
 * text that shows the raw value. CameraInfo collects results filled in by its users and renders
 * them as one multi-line report, including an ImageData snapshot of a preview Image with one
 * ImagePlane per plane.
 */
package com.fenriro.android.sdk.camera;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice.StateCallback;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;

import camera.engine.CameraFacing;

import com.fenriro.sdk.core.HardwareClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

final class CameraInfoUtils {

    /**
     * Key names are filled once in the static initializer when the class is initialised.
     */
    private static final HashSet<String> ignoredKeys;
    static {
        ignoredKeys = new HashSet<>();
        ignoredKeys.add("android.jpeg.gpsLocation");
        ignoredKeys.add("samsung.android");
    }

    /**
     * Returns true as soon as any of the auto-focus modes is CONTROL_AF_MODE_AUTO; an empty array
     * gives false.
     */
    public static boolean hasAutoFocusMode(final int[] afModes) {
        for (final int c : afModes) {
            if (c == CameraCharacteristics.CONTROL_AF_MODE_AUTO)
                return true;
        }
        return false;
    }

    /**
     * Maps a CameraDevice.StateCallback error code to its constant name; an unlisted code such as
     * 99 becomes UnknownError[99].
     */
    public static String describeOpenError(int errorCode) {
        switch (errorCode) {
            case StateCallback.ERROR_CAMERA_SERVICE:
                return "CameraDevice.StateCallback.ERROR_CAMERA_SERVICE";
            case StateCallback.ERROR_CAMERA_DEVICE:
                return "CameraDevice.StateCallback.ERROR_CAMERA_DEVICE";
            case StateCallback.ERROR_CAMERA_DISABLED:
                return "CameraDevice.StateCallback.ERROR_CAMERA_DISABLED";
            case StateCallback.ERROR_CAMERA_IN_USE: return "ERROR_CAMERA_IN_USE";
            case StateCallback.ERROR_MAX_CAMERAS_IN_USE: return "ERROR_MAX_CAMERAS_IN_USE";
            default:
                break;
        }
        return "UnknownError["+errorCode+"]";
    }

    static String describeLensFacing(Integer lensFacing) {
        // The null check comes first because switching on a null Integer would throw when it
        // unboxes; null falls through to UNKNOWN_FACING = null, and an unlisted value such as 7
        // gives UNKNOWN_FACING = 7.
        if (lensFacing != null) {
            switch (lensFacing) {
                case CameraCharacteristics.LENS_FACING_FRONT: return "LENS_FACING_FRONT";
                case CameraCharacteristics.LENS_FACING_BACK: return "LENS_FACING_BACK";
                case CameraCharacteristics.LENS_FACING_EXTERNAL: return "LENS_FACING_EXTERNAL";
            }
        }
        return "UNKNOWN_FACING = " + lensFacing;
    }

    /**
     * Joins each code's describeImageFormat name with a comma and a space; the delimiter is empty
     * before the first item, so JPEG then YUV_420_888 gives Image.JPEG, Image.YUV_420_888, and an
     * empty array gives an empty string. The array must not be null.
     */
    private static String describeIntArray(int[] array){
        StringBuilder sb = new StringBuilder();
        String delimiter = "";
        for(int a : array){
            sb.append(delimiter);
            sb.append(describeImageFormat(a));
            delimiter = ", ";
        }
        return sb.toString();
    }

    static String describeImageFormat(int imageFormat) {
        // Case constants in one switch must all differ, so a new format can be added here only if
        // its value is not already listed; any unlisted value is printed as UNKNOWN[0x...] with
        // the code in lowercase hex.
        switch (imageFormat) {
            // Formats used by graphics.PixelFormat
            case PixelFormat.RGBA_8888: return "Pixel.RGBA_8888";
            case PixelFormat.RGBX_8888: return "Pixel.RGBX_8888";
            case PixelFormat.RGB_888: return "Pixel.RGB_888";
            case PixelFormat.RGB_565: return "Pixel.RGB_565";
            case PixelFormat.RGBA_5551: return "Pixel.RGBA_5551";
            case PixelFormat.RGBA_4444: return "Pixel.RGBA_4444";
            case PixelFormat.A_8: return "Pixel.A_8";
            case PixelFormat.L_8: return "Pixel.L_8";
            case PixelFormat.LA_88: return "Pixel.LA_88";
            case PixelFormat.RGB_332: return "Pixel.RGB_332";

            // Formats used by graphics.ImageFormat
            case ImageFormat.JPEG: return "Image.JPEG";
            case ImageFormat.YV12: return "Image.YV12";
            case ImageFormat.Y8: return "Image.Y8";
            case 540422489: return "Image.Y16";
            case ImageFormat.HEIC: return "Image.HEIC";
            case ImageFormat.NV16: return "Image.NV16";
            case ImageFormat.NV21: return "Image.NV21";
            case ImageFormat.YUY2: return "Image.YUY2";
            case ImageFormat.YUV_420_888: return "Image.YUV_420_888";
            case ImageFormat.YUV_422_888: return "Image.YUV_422_888";
            case ImageFormat.YUV_444_888: return "Image.YUV_444_888";
            case ImageFormat.FLEX_RGB_888: return "Image.FLEX_RGB_888";
            case ImageFormat.FLEX_RGBA_8888: return "Image.FLEX_RGBA_8888";
            case ImageFormat.RAW_SENSOR: return "Image.RAW_SENSOR";
            case ImageFormat.RAW10: return "Image.RAW10";
            case ImageFormat.RAW12: return "Image.RAW12";
            case ImageFormat.DEPTH16: return "Image.DEPTH16";
            case ImageFormat.DEPTH_POINT_CLOUD: return "Image.DEPTH_POINT_CLOUD" ;
            case 4098: return "Image.RAW_DEPTH";
            case ImageFormat.PRIVATE: return "Image.PRIVATE";
            case ImageFormat.RAW_PRIVATE: return "Image.RAW_PRIVATE";
            case ImageFormat.DEPTH_JPEG: return "Image.DEPTH_JPEG";
            default: return "UNKNOWN[0x" + Integer.toHexString(imageFormat) + "]";

        }
    }

    public static String describePixelFormat(int previewFormat) {
        // Only two formats get names; anything else prints its decimal value as UnknownFormat[n].
        switch (previewFormat) {
            case PixelFormat.RGBA_8888: return "PixelFormatType.RGBA_8888";
            case ImageFormat.YUV_420_888: return "ImageFormat.YUV_420_888";
            default:
                break;
        }
        return "UnknownFormat["+previewFormat+"]";
    }

    static String getFieldOfView(CameraManager manager, String id) throws CameraAccessException {
        //will work only with cameras, which have sensor size
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
        float[] availableFocalLength = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        SizeF sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);

        StringBuilder sb = new StringBuilder();
        // Without a sensor size or at least one focal length, the result is an empty string.
        if (sensorSize != null && availableFocalLength != null && availableFocalLength.length > 0) {
            String delimiter = "";
            for (float fl : availableFocalLength) {
                sb.append(delimiter);
                // The horizontal angle in degrees is 2·atan(width/2/focal), with sensor width and
                // focal length both in millimetres; a 6.0 mm wide sensor with a 4.0 mm lens gives
                // 2·atan(0.75) ≈ 1.287 rad, printed as 73.74. Locale.ENGLISH keeps the dot as the
                // decimal separator, and values are joined with a comma and a space.
                sb.append(
                    String.format(Locale.ENGLISH, "%.2f", Math.toDegrees(Math.atan(sensorSize.getWidth() * 0.5f / fl) * 2.0))
                );
                delimiter = ", ";
            }
        }
        return sb.toString();
    }

    private static StreamConfigurationMap getStreamConfigMap(CameraManager manager, String id) throws CameraAccessException {
        // Each call reads the characteristics again; callers use the returned map directly, so the
        // camera has to report a stream configuration map.
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
        return characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    }

    static Integer getLensFacing(CameraManager manager, String id) throws CameraAccessException {
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
        // Null when the camera does not report its facing; hasCameraFacing skips such ids.
        return characteristics.get(CameraCharacteristics.LENS_FACING);
    }

    static String getFpsRanges(CameraManager manager, String id) throws CameraAccessException {
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
        Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        // Null when the key is absent; otherwise each Range prints as [lower, upper], so the
        // result looks like [[15, 30], [30, 30]].
        return fpsRanges == null ? null : Arrays.toString(fpsRanges);
    }

    /**
     * TargetApi only quiets lint about getInputFormats, which needs API 23; it adds no runtime
     * version check, so callers must check first.
     */
    @TargetApi(23)
    static String getInputFormats2(CameraManager manager, String id) throws CameraAccessException {
        return describeIntArray(getStreamConfigMap(manager, id).getInputFormats());
    }

    static int getMaxAeRegions(CameraManager manager, String id) throws CameraAccessException {
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
        Integer aeRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        // Zero when the key is absent.
        return aeRegions != null ? aeRegions : 0;
    }

    static float getMaxDigitalZoom(CameraManager manager, String id) throws CameraAccessException {
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
        Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // 1.0 when the key is absent, the same as no digital zoom.
        return maxZoom != null ? maxZoom : 1.0f;
    }

    static int[] getOutputFormats2(CameraManager manager, String id) throws CameraAccessException {
        // Returns the raw format codes; getOutputFormatsDescription gives the same list as names.
        return getStreamConfigMap(manager, id).getOutputFormats();
    }

    static String getOutputFormatsDescription(CameraManager manager, String id) throws CameraAccessException {
        return describeIntArray(getStreamConfigMap(manager, id).getOutputFormats());
    }

    static String getOutputSizesDescription(CameraManager manager, String id, int format) throws CameraAccessException {
        // format is an ImageFormat or PixelFormat code; the sizes come back summarised by
        // describeSizes.
        return describeSizes(getStreamConfigMap(manager, id).getOutputSizes(format));
    }

    static String getReaderOutputSizesDescription(CameraManager manager, String id) throws CameraAccessException {
        return describeSizes(getStreamConfigMap(manager, id).getOutputSizes(ImageReader.class));
    }

    static String getSensorOrientation(CameraManager manager, String id) throws CameraAccessException {
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
        Integer value = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // Null rather than a string when the key is absent.
        return value != null ? value.toString() : null;
    }

    static boolean hasCameraFacing(CameraManager manager, String[] ids, CameraFacing cameraFacing) throws CameraAccessException {
        // Stops at the first id whose facing equals cameraFacing.getLensFacing(); ids without a
        // facing never match, and an empty array gives false. Each checked id costs one
        // getCameraCharacteristics call, which may throw CameraAccessException.
        for (String id : ids) {
            Integer face = getLensFacing(manager, id);
            // face != null must be tested before the == unboxes it.
            if (face != null && face == cameraFacing.getLensFacing()) {
                return true;
            }
        }
        return false;
    }

    private static String describeSizes(Size[] sizeArray) {
        // Null or empty input gives [ ] and never reaches Collections.max, which would throw on an
        // empty list.
        if (sizeArray != null && sizeArray.length > 0) {
            List<Size> sizes = Arrays.asList(sizeArray);
            // Largest and smallest come from Camera2.areaComparator; the three flags test for an
            // exact width-and-height match, so an array holding 1920x1080 and 640x480 reports VGA
            // and FHD true and HD false.
            Size max = Collections.max(sizes, Camera2.areaComparator);
            Size min = Collections.min(sizes, Camera2.areaComparator);
            boolean containsVGA = sizes.contains(new Size(640, 480));
            boolean containsHD = sizes.contains(new Size(1280, 720));
            boolean containsFHD = sizes.contains(new Size(1920, 1080));

            return "[ " +
                    "Max=" + max +
                    ", Min=" + min +
                    ", VGA(640x480)=" + containsVGA +
                    ", HD(1280x720)=" + containsHD +
                    ", FHD(1920x1080)=" + containsFHD +
                    " ]";
        }
        return "[ ]";
    }

    /**
     * Mutable report holder whose fields are set by its users; the defaults (no ids, empty
     * strings, null sizes) make toString print the - lines for missing data.
     */
    static class CameraInfo {
        boolean frontSupported = false;
        boolean backSupported = false;

        String[] cameraIds = new String[0];
        String previewFormat = "";
        String extraInfo = "";
        String openedCameraId = "";
        String fpsInfo = "";

        Size screenResolution = null;
        Size previewSize = null;

        ImageData imageData;
        HardwareClass hardwareClass = null;

        /**
         * Copies the format and per-plane numbers at once and keeps no reference to the Image.
         */
        public void setImageData(Image image) {
            this.imageData = new ImageData(image);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("information\n");
            sb.append("Hardware.BOARD = ").append(Build.BOARD).append("\n");
            sb.append("Hardware.HARDWARE = ").append(Build.HARDWARE).append("\n");
            sb.append("Hardware.DEVICE = ").append(Build.DEVICE).append("\n");
            sb.append("Hardware.MODEL = ").append(Build.MODEL).append("\n");
            sb.append("Hardware.MANUFACTURER = ").append(Build.MANUFACTURER).append("\n");
            sb.append("Hardware.BRAND = ").append(Build.BRAND).append("\n");
            sb.append("HardwareClass = ").append(hardwareClass).append("\n");

            sb.append("\nCamera information\n");
            // An empty id array prints the no-camera line; the per-camera lines appear only when
            // at least one id is known.
            if(cameraIds.length > 0) {
                sb.append("\n+ number of available camera = ").append(cameraIds.length);
                sb.append("\n+ available camera ids = ").append(Arrays.toString(cameraIds));
                sb.append("\n+ supports front camera = ").append(frontSupported);
                sb.append("\n+ supports back camera = ").append(backSupported);
            }else {
                sb.append("\n- no available camera!").append(cameraIds.length);
            }
            sb.append("\n");

            // TextUtils.isEmpty treats null and an empty string alike, so both print the undefined
            // line.
            if(TextUtils.isEmpty(previewFormat)){
                sb.append("\n- preview format is undefined");
            }else {
                sb.append("\n+ preview format = ").append(previewFormat);
            }

            if(imageData != null){
                sb.append("\n+ Preview image = ").append(imageData);
            }else {
                sb.append("\n- Preview image = null");
            }

            if(TextUtils.isEmpty(openedCameraId)){
                sb.append("\n- no opened camera");
            }else {
                sb.append("\n+ opened camera id = [").append(openedCameraId).append("]");
            }

            if(screenResolution == null){
                sb.append("\n- screen resolution is undefined");
            }else {
                sb.append("\n+ screen resolution = ").append(screenResolution);
            }

            if(previewSize == null){
                sb.append("\n- preview size is undefined");
            }else {
                sb.append("\n+ preview resolution = ").append(previewSize);
            }

            // A non-empty extraInfo is appended as it is, with no newline added before it.
            sb.append(TextUtils.isEmpty(extraInfo) ? "\n- no available camera info" : extraInfo);
            return sb.toString();
        }
    }

    /**
     * Snapshot of an Image's format and plane layout, taken by CameraInfo.setImageData.
     */
    private static class ImageData {
        final int format;
        final Integer planesCount;
        final List<ImagePlane> planes = new ArrayList<>();

        public ImageData(Image image){
            this.format = image.getFormat();
            // planesCount stays null when getPlanes returns null, and then prints as
            // planesNum=null with an empty plane list.
            this.planesCount = image.getPlanes() != null ? image.getPlanes().length : null;
            Image.Plane[] allPlanes = image.getPlanes();
            if(allPlanes != null){
                for(Image.Plane plane : allPlanes){
                    this.planes.add(new ImagePlane(plane));
                }
            }
        }

        @Override
        public String toString(){
            return "ImageData{" +
                    " format=" + describeImageFormat(this.format) +
                    ", planesNum=" + this.planesCount +
                    ", planes=" + this.planes +
                    "}";
        }
    }

    /**
     * Holds one plane's row stride, pixel stride and buffer capacity.
     */
    private static class ImagePlane {
        private int rowStride;
        private int pixelStride;
        private Integer bufferSize;

        private ImagePlane(Image.Plane plane){
            this.rowStride = plane.getRowStride();
            this.pixelStride = plane.getPixelStride();
            // capacity is the whole buffer size, independent of its current position or limit;
            // null when the plane has no buffer.
            this.bufferSize = plane.getBuffer() != null ? plane.getBuffer().capacity() : null;
        }
        @Override
        public String toString(){
            return "Plane{" +
                    "size=" + this.bufferSize +
                    ", rowS=" + this.rowStride +
                    ", pixelS=" + this.pixelStride +
                    "}";
        }
    }
}
