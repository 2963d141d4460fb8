/*
 * Holds the geometry and pixel layout of one decoded video frame and derives what drawing and
 * thumbnailing need from it. Display size and base rotation come from the constructor, and
 * loadMediaFormat can later replace the buffer layout (stride, slice height, container size, color
 * format). The combined rotation then feeds two uses. One is the vertex and texture matrices,
 * built by MediaMatrix against the draw size; the other is the thumbnail size and scale factor
 * passed to the native YUV-to-Bitmap conversion. Setters rebuild the matrices only when the new
 * value differs.
 */
package com.fenriro.sdk.ve.media;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.Matrix;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.ve.data.VideoDrawParams;
import com.fenriro.sdk.ve.data.VideoScaleType;

import java.nio.ByteBuffer;
import java.util.Objects;

public class DecodeParams {

    /**
     * These crop keys are not read anywhere in the code here; the container size is taken from
     * stride, slice height and format size instead.
     */
    private static final String CROP_BOTTOM = "crop-bottom";
    private static final String CROP_LEFT = "crop-left";
    private static final String CROP_RIGHT = "crop-right";
    private static final String CROP_TOP = "crop-top";

    private final int mDisplayWidth;
    private final int mDisplayHeight;
    @NonNull
    private final Size mDisplaySize;
    @NonNull
    private final Size mRotatedDisplaySize;

    /**
     * Rotation taken from the media format; it is added to mRotationExternal to give the rotation
     * used for every matrix and thumbnail calculation.
     */
    private int mRotationInternal;
    private int mRotationExternal;

    private int mStride;
    private int mSliceHeight;
    /**
     * Size of the decoder's output buffer, which can be larger than the display size when stride
     * or slice height are padded; it drives the data size, the thumbnail scale and the native
     * conversion.
     */
    private int mContainerWidth;
    private int mContainerHeight;
    private int mNormalDataSize;

    private int mColorFormat;

    /**
     * The first pair of matrices follows mDrawParams. The centered pair always uses full-frame
     * center-crop parameters, so callers get both a user-framed and a default-framed transform.
     */
    private final float[] mVertexMatrix = new float[16];
    private final float[] mTextureMatrix = new float[16];
    private final float[] mCenteredVertexMatrix = new float[16];
    private final float[] mCenteredTextureMatrix = new float[16];

    /**
     * Power-of-two divisor (at least 2) applied to the display size to get the thumbnail size.
     */
    private int mThumbOptimalScaleFactor = 1;

    @NonNull
    private final VideoDrawParams mCenteredDrawParams = new VideoDrawParams(VideoScaleType.CenterCrop.INSTANCE, new RectF(0, 0, 1, 1));
    @NonNull
    private VideoDrawParams mDrawParams;
    @Nullable
    private Size mDrawSize;

    public DecodeParams(
            int width,
            int height,
            int rotation,
            int colorFormat,
            @NonNull VideoDrawParams drawParams,
            @NonNull Size drawSize
    ) {
        Matrix.setIdentityM(mVertexMatrix, 0);
        Matrix.setIdentityM(mTextureMatrix, 0);
        Matrix.setIdentityM(mCenteredVertexMatrix, 0);
        Matrix.setIdentityM(mCenteredTextureMatrix, 0);

        mDisplayWidth = width;
        mDisplayHeight = height;
        mDisplaySize = new Size(mDisplayWidth, mDisplayHeight);
        mRotationInternal = rotation;
        // Until loadMediaFormat runs, the buffer is assumed unpadded, so stride, slice height and
        // container size all equal the display size.
        mStride = mDisplayWidth;
        mSliceHeight = mDisplayHeight;
        mContainerWidth = mDisplayWidth;
        mContainerHeight = mDisplayHeight;

        //width*height*1.5 bytes, where * 1.5 - it is deep of yuv pixel.
        mNormalDataSize = width * height * 3 / 2;

        mColorFormat = colorFormat;

        mDrawParams = drawParams;
        mDrawSize = drawSize;

        // mRotationExternal is still 0 here, so the first matrices use only the format rotation.
        calculateDrawMatrix();
        calculateThumbOptimalScale();

        // Computed once from the rotation known at construction; later rotation changes do not
        // update it.
        final boolean swapWidthHeight = isSwapWidthHeight(getFinalRotation());
        mRotatedDisplaySize = new Size(
                swapWidthHeight ? height : width,
                swapWidthHeight ? width : height
        );
    }

    /**
     * Missing width or height default to 1 and a missing rotation to 0. The color format starts as
     * semi-planar YUV420 until loadMediaFormat reads the decoder's real format.
     */
    public DecodeParams(MediaFormat mediaFormat, VideoDrawParams drawParams, Size drawSize) {
        this(
                mediaFormat.containsKey(MediaFormat.KEY_WIDTH) ? mediaFormat.getInteger(MediaFormat.KEY_WIDTH) : 1,
                mediaFormat.containsKey(MediaFormat.KEY_HEIGHT) ? mediaFormat.getInteger(MediaFormat.KEY_HEIGHT) : 1,
                mediaFormat.containsKey(MediaFormat.KEY_ROTATION) ? mediaFormat.getInteger(MediaFormat.KEY_ROTATION) : 0,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                drawParams,
                drawSize
        );
    }

    /**
     * Does nothing while no draw size is set. The vertex matrix scales for aspect against the
     * display size. The texture matrix is reset to identity, then cropped, then rotated about its
     * center, and that order makes the rotation apply on top of the crop.
     */
    private void calculateDrawMatrix() {
        if (mDrawSize == null) {
            return;
        }
        MediaMatrix.calculateAspectVertexMatrix(
                mDrawParams,
                getFinalRotation(),
                new Size(mDisplayWidth, mDisplayHeight),
                ((double) mDrawSize.getWidth()) / mDrawSize.getHeight(),
                mVertexMatrix
        );
        Matrix.setIdentityM(mTextureMatrix, 0);
        MediaMatrix.calculateCropTextureMatrix(mDrawParams, mTextureMatrix);
        MediaMatrix.calculateCenterRotateTextureMatrixBasedOnCurrent(mTextureMatrix, getFinalRotation());

        MediaMatrix.calculateAspectVertexMatrix(
                mCenteredDrawParams,
                getFinalRotation(),
                new Size(mDisplayWidth, mDisplayHeight),
                ((double) mDrawSize.getWidth()) / mDrawSize.getHeight(),
                mCenteredVertexMatrix
        );
        Matrix.setIdentityM(mCenteredTextureMatrix, 0);
        MediaMatrix.calculateCropTextureMatrix(mCenteredDrawParams, mCenteredTextureMatrix);
        MediaMatrix.calculateCenterRotateTextureMatrixBasedOnCurrent(mCenteredTextureMatrix, getFinalRotation());
    }

    public int getRotationInternal() {
        return mRotationInternal;
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    public int getDisplayHeight() {
        return mDisplayHeight;
    }

    @NonNull
    public Size getDisplaySize() {
        return mDisplaySize;
    }

    @NonNull
    public Size getRotatedDisplaySize() {
        return mRotatedDisplaySize;
    }

    public int getContainerWidth() {
        return mContainerWidth;
    }

    public int getContainerHeight() {
        return mContainerHeight;
    }

    public int getNormalDataSize() {
        return mNormalDataSize;
    }

    public int getColorFormat() {
        return mColorFormat;
    }

    @Nullable
    public Size getDrawSize() {
        return mDrawSize;
    }

    /**
     * Example: format rotation 270 plus external 180 gives 450 % 360 = 90, which swaps width and
     * height everywhere.
     */
    public int getFinalRotation() {
        return (mRotationInternal + mRotationExternal) % 360;
    }

    public int getRotationExternal() {
        return mRotationExternal;
    }

    /**
     * Only non-negative multiples of 90 are accepted; anything else throws. The matrices are
     * rebuilt only when the angle actually changes. The thumbnail scale is not recomputed here.
     */
    public void applyExternalRotate(int angle) {
        if (angle < 0 || angle % 90 != 0) {
            throw new RuntimeException("Wrong angle = " + angle);
        }

        final boolean isChanged = mRotationExternal != angle;
        mRotationExternal = angle;

        if (isChanged) {
            calculateDrawMatrix();
        }
    }

    /**
     * Doubles the factor at least once, then keeps doubling until the chosen container dimension
     * divided by it is 320 or less. Example: 1080 gives 2 (540), then 4 (270), so the factor is 4;
     * 320 still gives 2.
     */
    public void calculateThumbOptimalScale() {
        final int finalWidth =
                isSwapWidthHeight(getFinalRotation()) ?
                        getContainerWidth() :
                        getContainerHeight();
        int factor = 1;
        do {
            factor *= 2;
        } while (finalWidth / factor > 320);

        mThumbOptimalScaleFactor = factor;
    }

    public int getThumbnailOptimalScaleFactor() {
        return mThumbOptimalScaleFactor;
    }

    /**
     * Uses the display size, not the container size, with width and height swapped for 90 or 270
     * degrees. Example: 1920x1080 at rotation 90 with factor 4 gives 270 wide.
     */
    public int getThumbnailWidth() {
        return
                (isSwapWidthHeight(getFinalRotation()) ?
                        getDisplayHeight() :
                        getDisplayWidth()) / mThumbOptimalScaleFactor;
    }

    public int getThumbnailHeight() {
        return
                (isSwapWidthHeight(getFinalRotation()) ?
                        getDisplayWidth() :
                        getDisplayHeight()) / mThumbOptimalScaleFactor;
    }

    /**
     * Stride and slice height must be read before width and height, because the container size is
     * the larger of each pair. Example: width 1080 with stride 1088 gives container width 1088.
     */
    public void loadMediaFormat(MediaFormat mediaFormat) {
        if (mediaFormat.containsKey(MediaFormat.KEY_STRIDE)) {
            mStride = mediaFormat.getInteger(MediaFormat.KEY_STRIDE);
        }

        if (mediaFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT)) {
            mSliceHeight = mediaFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
        }

        if (mediaFormat.containsKey(MediaFormat.KEY_WIDTH)) {
            mContainerWidth = Math.max(mStride, mediaFormat.getInteger(MediaFormat.KEY_WIDTH));
        }

        if (mediaFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
            mContainerHeight = Math.max(mSliceHeight, mediaFormat.getInteger(MediaFormat.KEY_HEIGHT));
        }

        if (mediaFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            mColorFormat = mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        }

        if (mediaFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            mRotationInternal = mediaFormat.getInteger(MediaFormat.KEY_ROTATION);
        }

        // Recomputed from the container size, so it covers the padded buffer rather than only the
        // visible frame.
        mNormalDataSize = mContainerWidth * mContainerHeight * 3 / 2;

        calculateDrawMatrix();
        calculateThumbOptimalScale();
    }

    /**
     * The buffer must follow the container layout and color format reported by loadMediaFormat. A
     * new ARGB_8888 bitmap of thumbnail size is allocated on each call and filled natively.
     */
    public Bitmap createBitmapByParams(ByteBuffer buffer) {
        final int thumbOptScaleFactor = getThumbnailOptimalScaleFactor();
        final int thumbWidth = getThumbnailWidth();
        final int thumbHeight = getThumbnailHeight();
        final Bitmap result = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);

        convertYUV2Bitmap(
                getColorFormat(),
                getContainerWidth(),
                getContainerHeight(),
                getFinalRotation(),
                thumbWidth,
                thumbHeight,
                thumbOptScaleFactor,
                buffer,
                result
        );
        return result;
    }

    /**
     * Returns the live array, which later rotation, draw-param or draw-size changes overwrite in
     * place.
     */
    public float[] getTextureMatrix() {
        return mTextureMatrix;
    }

    public float[] getCenteredTextureMatrix() {
        return mCenteredTextureMatrix;
    }

    public float[] getCenteredVertexMatrix() {
        return mCenteredVertexMatrix;
    }

    public float[] getVertexMatrix() {
        return mVertexMatrix;
    }

    @NonNull
    public VideoDrawParams getDrawParams() {
        return mDrawParams;
    }

    public void setDrawParams(@NonNull VideoDrawParams drawParams) {
        if (!drawParams.equals(mDrawParams)) {
            mDrawParams = drawParams;
            calculateDrawMatrix();
        }
    }

    public void setDrawSize(@NonNull Size drawSize) {
        if (!drawSize.equals(mDrawSize)) {
            mDrawSize = drawSize;
            calculateDrawMatrix();
        }
    }

    /**
     * Compares only frame layout fields. External rotation, draw params and draw size are ignored,
     * so instances that differ only in those are equal and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DecodeParams that = (DecodeParams) o;
        return mDisplayWidth == that.mDisplayWidth &&
                mDisplayHeight == that.mDisplayHeight &&
                mContainerWidth == that.mContainerWidth &&
                mContainerHeight == that.mContainerHeight &&
                mRotationInternal == that.mRotationInternal &&
                mColorFormat == that.mColorFormat &&
                mStride == that.mStride &&
                mSliceHeight == that.mSliceHeight;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                mDisplayWidth,
                mDisplayHeight,
                mContainerWidth,
                mContainerHeight,
                mRotationInternal,
                mColorFormat,
                mStride,
                mSliceHeight
        );
    }

    private static boolean isSwapWidthHeight(int rotationInDegrees) {
        return rotationInDegrees == 90 || rotationInDegrees == 270;
    }

    private static native void convertYUV2Bitmap(
            final int colorFormat,
            final int width,
            final int height,
            final int rotation,
            final int thumbWidth,
            final int thumbHeight,
            final int thumbOptimalScaleFactor,
            final ByteBuffer src,
            Bitmap dst
    );

    static {
        // Runs when the class is initialized, so convertYUV2Bitmap is bound before any instance
        // can call it.
        System.loadLibrary("native-ve-sdk");
    }
}
