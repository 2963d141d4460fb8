/*
 * Diagnostic helpers around Android MediaCodec: listing codecs, reading a frame rate stored as
 * either a float or an int, and judging whether a codec can encode a video format.
 * checkVideoEncodingCapabilities calls extractMediaFrameRate, falls back to 30 fps when the rate
 * is unknown, logs the codec's capability ranges, and passes when any one of three support checks
 * succeeds.
 */
package com.fenriro.sdk.core.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Range;

import java.util.Arrays;

public class MediaUtils {

    private static final String TAG = "MediaUtils";

    /**
     * Frame rate used when a format gives none.
     */
    public static final int FRAME_RATE_PREFERRED_INT = 30;
    public static final float FRAME_RATE_PREFERRED_FLOAT = (float) FRAME_RATE_PREFERRED_INT;

    /**
     * Sentinel from extractMediaFrameRate; callers compare it by exact equality, which works
     * because it is returned unchanged.
     */
    public static final float FRAME_RATE_UNKNOWN = -1.0f;

    private MediaUtils() {
    }

    /**
     * Builds one entry per codec, each starting with a newline, in the form "index - name;
     * [types]".
     */
    public static String buildSupportedMediaCodecsDebugText(MediaCodecList codecList) {
        StringBuilder sb = new StringBuilder();

        MediaCodecInfo[] infos = codecList.getCodecInfos();

        for (int i = 0; i < infos.length; i++) {
            MediaCodecInfo info = infos[i];
            String[] supportedTypes = info.getSupportedTypes();
            sb.append("\n")
                .append(i)
                .append(" - ")
                .append(info.getName()).append("; ").append(Arrays.toString(supportedTypes));
        }

        return sb.toString();
    }

    /**
     * Returns false only when the codec has no capabilities for the format's MIME type; otherwise
     * returns true if the full format, the size with the frame rate, or the size alone is
     * supported. The width and height keys are read with getInteger.
     */
    public static boolean checkVideoEncodingCapabilities(MediaCodec mediaCodec,
                                                         MediaFormat mediaFormat) {

        boolean isSupported = false;

        String type = mediaFormat.getString(MediaFormat.KEY_MIME);

        // The fallback keeps areSizeAndRateSupported from being asked about a rate of -1.
        float frameRate = extractMediaFrameRate(mediaFormat);
        if(frameRate == MediaUtils.FRAME_RATE_UNKNOWN) {
            frameRate =  MediaUtils.FRAME_RATE_PREFERRED_FLOAT;
        }

        int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);

        int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);

        StringBuilder format = new StringBuilder();
        format
                .append("Check video codec encoding capabilities.").append(" \n")
                .append(" media format = ").append(mediaFormat).append("\n")
                .append(" type = ").append(type)
                .append(", width = ").append(width)
                .append(", height = ").append(height)
                .append(", frame rate = ").append(frameRate);

        isSupported = true;

        MediaCodecInfo codecInfo = mediaCodec.getCodecInfo();
        MediaCodecInfo.CodecCapabilities capabilities = null;

        // getCapabilitiesForType throws IllegalArgumentException when the codec does not handle
        // the type; the false flag then skips every later check.
        try {
            capabilities = codecInfo.getCapabilitiesForType(type);
        } catch (IllegalArgumentException e) {
            format.append("Cannot get codec capabilities by type = ").append(type);
            isSupported = false;
        }

        if(isSupported) {
            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();

            Range<Integer> supportedFPS = videoCapabilities.getSupportedFrameRates();

            // Left null, and logged as "null", when the size is rejected.
            Range<Double> supportedFPSByDimens = null;
            try {
                supportedFPSByDimens = videoCapabilities.getSupportedFrameRatesFor(width, height);
            } catch (IllegalArgumentException iae) {
                Log.w(TAG, "Cannot get supported frame rates by size : width = " + width + ", height = " + height, iae);
            }

            Range<Integer> supportedHeights = videoCapabilities.getSupportedHeights();
            Range<Integer> supportedWidths = videoCapabilities.getSupportedWidths();

            Range<Double> achievableFrameRatesFor = null;

            try {
                achievableFrameRatesFor = videoCapabilities.getAchievableFrameRatesFor(width, height);
            } catch (IllegalArgumentException iae) {
                Log.w(TAG, "Cannot get supported frame rates by size : width = " + width + ", height = " + height, iae);
            }

            String maxSuppInstances = "" + capabilities.getMaxSupportedInstances();

            Log.v(TAG, "Supported video capabilities:" + " \n" +
                    " frame rates range = " + supportedFPS + "\n" +
                    " frame rates by size = " + supportedFPSByDimens + "\n" +
                    " heights range = " + supportedHeights + "\n" +
                    " widths range = " + supportedWidths + "\n" +
                    " achievable frame rates = " + achievableFrameRatesFor + "\n" +
                    " max supported instances = " + maxSuppInstances
            );

            // Stays false if the check throws, so it cannot make the result pass.
            boolean isFormatSupported = false;
            try {
                isFormatSupported = capabilities.isFormatSupported(mediaFormat);
            } catch (IllegalArgumentException iae) {
                Log.w(TAG, "Cannot check if format is supported. Format = " + mediaFormat, iae);
            }

            boolean areSizeAndRateSupported = videoCapabilities.areSizeAndRateSupported(width, height, frameRate);
            boolean isSizeSupported = videoCapabilities.isSizeSupported(width, height);

            Log.v(TAG, "Codec = " + codecInfo.getName() + " has support:\n" +
                    " full media format = " + isFormatSupported + "\n" +
                    " video size and frame rate = " + areSizeAndRateSupported + "\n" +
                    " video size = " + isSizeSupported);

            // Any single check is enough. Example: a size that is supported at a rate the codec
            // cannot reach still returns true.
            isSupported = isSupported && (areSizeAndRateSupported || isFormatSupported || isSizeSupported);
        }

        return isSupported;
    }

    /**
     * Returns the KEY_FRAME_RATE value as a float. A value stored as an Integer makes getFloat
     * throw ClassCastException and is read again with getInteger (24 becomes 24.0f); an absent
     * key, or a failed second read, leaves FRAME_RATE_UNKNOWN.
     */
    public static float extractMediaFrameRate(MediaFormat mediaFormat) {

        float rate = MediaUtils.FRAME_RATE_UNKNOWN;

        try {
            rate = mediaFormat.getFloat(MediaFormat.KEY_FRAME_RATE);
        } catch (ClassCastException e) {
            // integer try
            try {
                int iFR = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                rate = Float.valueOf(iFR);
            } catch (Throwable t) {
                // leave as is
            }
        } catch (NullPointerException e) {
            // key absent, leave as unknown
        }

        return rate;
    }

    /**
     * Warns when the list has no codecs; otherwise, for each encoder and each given MIME type,
     * builds a MediaCodecInfoParams and a text line prefixed with the codec's index and the MIME
     * type.
     */
    public static void logSupportedMediaEncodingCapabilities(MediaCodecList mediaCodecList, String[] mimeTypes) {
        MediaCodecInfo codecInfos[] = mediaCodecList.getCodecInfos();

        if(codecInfos == null || codecInfos.length == 0) {
            Log.w(TAG, "No supported media codecs!");
        } else {
            for(int x = 0; x < codecInfos.length; x++) {
                MediaCodecInfo codecInfo = codecInfos[x];

                if(codecInfo.isEncoder()) {
                    for(String mimeType : mimeTypes) {
                        MediaCodecInfoParams codecParams = new MediaCodecInfoParams(codecInfo, mimeType);

                        String logInfo = "[" + x + "] mime = " + mimeType + "; " + codecParams.getInfoText();
                    }
                }
            }
        }
    }
}
