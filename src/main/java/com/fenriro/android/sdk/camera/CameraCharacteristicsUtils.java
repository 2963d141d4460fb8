/*
 * Reads a few camera2 characteristics with fixed fallbacks for absent keys, and checks a requested
 * size against the sizes a stream configuration map offers for ImageReader output; every method is
 * static and keeps no state.
 */
package com.fenriro.android.sdk.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Size;

@SuppressWarnings("WeakerAccess")
final class CameraCharacteristicsUtils {

    static int getLensFacing(CameraCharacteristics characteristics) {
        Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
        // A missing key counts as the front camera.
        return lensFacing != null ? lensFacing : CameraCharacteristics.LENS_FACING_FRONT;
    }

    static int getSensorOrientation(CameraCharacteristics characteristics) {
        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // An absent orientation key is reported as 270 degrees.
        return orientation != null ? orientation : 270;
    }

    static boolean isSizeSupported(StreamConfigurationMap map, Size size) {
        Size[] outputSizes = map.getOutputSizes(ImageReader.class);
        // Size.equals needs width and height both equal, so 1280x720 does not match 720x1280; an
        // empty array gives false.
        for (Size s: outputSizes) {
            if (size.equals(s))
                return true;
        }
        return false;
    }
}
