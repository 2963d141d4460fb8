/*
 * Base for export jobs that render one source segment into an encoder. Subclasses supply decode,
 * which walks segment positions and passes each to process, and drawFrame, which draws the frame.
 * process maps a segment-local position through per-millisecond time and speed tables to an output
 * timestamp, shifted by mTimeOffsetNs. It then makes the encoder surface current, lets the
 * subclass draw, and hands the frame to the EncodingBundle. The constructor registers the work as
 * that bundle's error listener and sizes the viewport to the export size from the params.
 */
package com.fenriro.sdk.export.internal;

import android.util.Size;

import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.export.data.ExportParams;
import com.fenriro.sdk.export.internal.exceptions.ExportDecodingException;
import com.fenriro.sdk.export.internal.exceptions.ExportEncodingException;
import com.fenriro.sdk.ve.domain.TimeBundle;
import com.fenriro.sdk.ve.ext.TimeUtils;
import com.fenriro.sdk.ve.processing.EncodingErrorListener;
import com.fenriro.sdk.ve.render.GLEffectsDrawer;

abstract class BaseExportWork implements EncodingErrorListener {

    /**
     * Callback invoked with the current position in milliseconds before each frame is processed,
     * as PictureExportWork's decode does.
     */
    interface OnProcessedPositionListener {
        void onProcess(int position);
    }

    protected final ExportParams mParams;
    private final EncodingBundle mEncoding;
    private final int mIndex;
    private final GLEffectsDrawer mEffects;
    /**
     * Per-millisecond tables indexed by the position in milliseconds, giving the base output time
     * and the playback speed; process always reads both at the same index.
     */
    private final long[] mTimesDataNs;
    private final float[] mSpeedData;
    private final long mTimeOffsetNs;
    protected final GlViewport mViewport;
    protected int mFrameNumber;

    protected abstract void stop();

    protected abstract void decode(OnProcessedPositionListener listener)
        throws InterruptedException, ExportDecodingException, ExportEncodingException;

    BaseExportWork(ExportParams params, int index, long timeOffset,
                   GLEffectsDrawer effects, EncodingBundle encoding,
                   long[] timesDataNs, float[] speedData) {
        mParams = params;
        mIndex = index;
        mTimeOffsetNs = timeOffset;
        mEffects = effects;
        mEncoding = encoding;
        mTimesDataNs = timesDataNs;
        mSpeedData = speedData;

        Size videoSize = params.getSize();
        mViewport = new GlViewport(0, 0, videoSize.getWidth(), videoSize.getHeight());

        mEncoding.setErrorListener(this);
    }

    protected abstract void drawFrame(GLEffectsDrawer effects, float time, TimeBundle timeBundle, GlViewport viewport);

    protected void process(long usPresentationTime) {
        int timeMs = CoreTimeUtils.nano2milli(usPresentationTime);
        // Positions beyond the end of the time table are dropped: nothing is drawn or encoded, and
        // the frame counter is not advanced.
        if (timeMs >= mTimesDataNs.length) {
            return;
        }

        // The remainder of the position modulo milli2nano(1) is scaled by that millisecond's speed
        // and added to the table's base time.
        long diff = usPresentationTime % CoreTimeUtils.milli2nano(1);

        long localTime = mTimesDataNs[timeMs] + TimeUtils.getCorrectedTime((int) diff, mSpeedData[timeMs]);
        long nsPresentationTime = mTimeOffsetNs + localTime;
        TimeBundle tb = new TimeBundle(mIndex, timeMs);
        float timeSec = (float) CoreTimeUtils.nano2sec(nsPresentationTime);
        // The encoder surface must be current before drawing so the GL output lands in the frame
        // that encodeFrame then stamps and submits.
        mEncoding.makeSurfaceCurrent();
        drawFrame(mEffects, timeSec, tb, mViewport);

        mEncoding.encodeFrame(nsPresentationTime);

        // Counts only frames that reached the encoder call.
        mFrameNumber++;
    }
}
