package com.fenriro.sdk.ve.media;

import android.graphics.RectF;
import android.opengl.Matrix;
import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.ve.data.VideoDrawParams;
import com.fenriro.sdk.ve.data.VideoScaleType;

import linalg.MatrixDecomposer;
import linalg.MatrixFactory;
import linalg.ObjectEffectTimelineParent;

/**
 * Builds the vertex and texture matrices used to draw video frames, in android.opengl.Matrix
 * column-major layout.
 */
public final class MediaMatrix {

    private static final float[] TRANSLATE_POSITIVE_MATRIX = BnBGLUtils.getNewIdentityMatrix();

    static {
        // Shifts by 0.5 so rotations pivot around the texture center (0.5, 0.5) instead of the
        // origin.
        Matrix.translateM(TRANSLATE_POSITIVE_MATRIX, 0, 0.5f, 0.5f, 0);
    }

    private static final float[] TRANSLATE_NEGATIVE_MATRIX = BnBGLUtils.getNewIdentityMatrix();

    static {
        Matrix.translateM(TRANSLATE_NEGATIVE_MATRIX, 0, -0.5f, -0.5f, 0);
    }

    private MediaMatrix() {
        // Utility class
    }

    /**
     * Set the vertex matrix that controls the way the video is drawn relative to receiver view bounds.
     *
     * @param params       The parameters that control how the output pixel buffer is scaled to
     *                     match the cropped source rectangle, for example when the output pixel
     *                     buffer has a different aspect ratio than the cropped source rectangle.
     * @param rotation     Rotation value that makes sence if we should consider output surface size
     *                     as swapped
     * @param containerSize Container size to which the video will be scaled and cropped based on
     *                     the video Draw Params.
     * @param targetAspect The aspect ratio of the drawing surface
     * @param matrix       A 16-element column-vector 4x4 matrix to be used to transform video vertex coordinates
     */
    public static void calculateAspectVertexMatrix(@NonNull VideoDrawParams params,
                                                   int rotation,
                                                   @NonNull Size containerSize,
                                                   double targetAspect,
                                                   @NonNull float[] matrix) {
        final RectF cropRectF = params.getNormalizedCropRect();
        final double croppedSourceWidth = containerSize.getWidth() * cropRectF.width();
        final double croppedSourceHeight = containerSize.getHeight() * cropRectF.height();

        // Only exactly 90 and 270 swap the sides; other values are treated as unrotated.
        final boolean swap = rotation == 90 || rotation == 270;
        final double croppedAspect = swap ?
                croppedSourceHeight / croppedSourceWidth :
                croppedSourceWidth / croppedSourceHeight;

        final double scaleX, scaleY;
        // && binds tighter than ||. CenterCrop enlarges one axis past 1 so the quad overfills and
        // is cropped; other scale types shrink one axis so the whole frame fits. Example:
        // 1920x1080 rotated 90 gives croppedAspect 0.5625; on a square surface CenterCrop sets
        // scaleY to about 1.78, while other types set scaleX to 0.5625.
        if (params.getScaleType() instanceof VideoScaleType.CenterCrop && targetAspect < croppedAspect || !(params.getScaleType() instanceof VideoScaleType.CenterCrop) && targetAspect > croppedAspect) {
            // scale along the x-axis
            scaleX = croppedAspect / targetAspect;
            scaleY = 1;
        } else {
            // scale along the y-axis
            scaleX = 1;
            scaleY = targetAspect / croppedAspect;
        }

        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, (float) scaleX, (float) scaleY, 1);
    }

    /**
     * Rotates the given texture matrix around the texture center, on top of its current value.
     *
     * @param matrix           A 16-element column-vector 4x4 matrix to be used to transform texture coordinates.
     * @param rotationInDegree Additional rotation in degrees
     */
    public static void calculateCenterRotateTextureMatrixBasedOnCurrent(@NonNull float[] matrix,
                                                                        int rotationInDegree) {
        float[] rotateMatrix = BnBGLUtils.getNewIdentityMatrix();
        float[] tempMatrix = BnBGLUtils.getNewIdentityMatrix();
        float[] finalMatrix = BnBGLUtils.getNewIdentityMatrix();

        Matrix.setRotateM(rotateMatrix, 0, -rotationInDegree, 0.0f, 0.0f, 1.0f);
        // Builds T(+0.5) * R * T(-0.5): move the center to the origin, rotate, move back.
        Matrix.multiplyMM(tempMatrix, 0, TRANSLATE_POSITIVE_MATRIX, 0, rotateMatrix, 0);
        Matrix.multiplyMM(finalMatrix, 0, tempMatrix, 0, TRANSLATE_NEGATIVE_MATRIX, 0);
        // Left-multiplying applies the rotation after the transforms already in matrix, such as
        // the crop.
        Matrix.multiplyMM(matrix, 0, finalMatrix, 0, matrix, 0);
    }

    /**
     * Sets the texture matrix to a rotation around the texture center.
     *
     * @param matrix           A 16-element column-vector 4x4 matrix to be used to transform texture coordinates.
     * @param rotationInDegree Rotation in degrees
     */
    public static void calculateCenterRotateTextureMatrix(@NonNull float[] matrix,
                                                          int rotationInDegree) {
        float[] rotateMatrix = new float[16];
        float[] tempMatrix = new float[16];
        Matrix.setIdentityM(rotateMatrix, 0);
        Matrix.setRotateM(rotateMatrix, 0, -rotationInDegree, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(tempMatrix, 0, TRANSLATE_POSITIVE_MATRIX, 0, rotateMatrix, 0);
        // Overwrites matrix entirely; its previous value is ignored.
        Matrix.multiplyMM(matrix, 0, tempMatrix, 0, TRANSLATE_NEGATIVE_MATRIX, 0);
    }

    /**
     * Applies the normalized crop rectangle of the draw parameters to the texture matrix.
     *
     * @param params  The parameters that control how the output pixel buffer is scaled to match the
     *                cropped source rectangle
     * @param matrix  A 16-element column-vector 4x4 matrix to be used to transform texture coordinates.
     */
    public static void calculateCropTextureMatrix(@NonNull VideoDrawParams params, @NonNull float[] matrix) {
        final RectF cropRect = params.getNormalizedCropRect();
        // translateM and scaleM multiply onto the current matrix, so texture coordinates t map to
        // left + t*width and (1 - bottom) + t*height. Example: crop (0.25, 0.1, 0.75, 0.6) samples
        // u in [0.25, 0.75] and v in [0.4, 0.9].
        Matrix.translateM(matrix, 0, cropRect.left, 1 - cropRect.bottom, 0);
        Matrix.scaleM(matrix, 0, cropRect.width(), cropRect.height(), 1);
    }

    /**
     * Calculate the affine transform that maps the unit source vertices to the destination ones,
     * which are rotated and scaled by srcCropRight / dstCropRight and srcCropBottom / dstCropBottom.
     *
     * @param rotationInDegree rotation angle, is being applied to the src rect
     * @param srcCropRight    the source size along the x-axis
     * @param srcCropBottom   the source size along the y-axis
     * @param dstCropRight    the destination size along the x-axis
     * @param dstCropBottom   the destination size along the y-axis
     * @param dst             the transposed column-vector 4x4 affine matrix
     */
    public static void calculateAffineRotateTextureMatrix(
            int rotationInDegree,
            int srcCropRight,
            int srcCropBottom,
            int dstCropRight,
            int dstCropBottom,
            float[] dst
    ) {
        // Cast before dividing so 1920 / 1080 is not truncated to 1. A zero destination size gives
        // infinity.
        final float hlSizeX = (float) srcCropRight / dstCropRight;
        final float hlSizeY = (float) srcCropBottom / dstCropBottom;

        // columns are the source vertices (0,0), (0,1), (1,1) in homogeneous coordinates
        final double[][] srcVertex_0 = {
                {0, 0, 1},
                {0, 1, 1},
                {1, 1, 1}
        };

        // rows are the x and y coordinates of the destination vertices
        final double[][] dstVertexMatrix;
        // Any angle other than 0, 90, 180 and 270 maps the unit vertices with no scale or
        // rotation.
        switch (rotationInDegree) {
            case 0:
                dstVertexMatrix = new double[][]{
                        {0, 0, hlSizeX},
                        {0, hlSizeY, hlSizeY}
                };
                break;

            case 90:
                dstVertexMatrix = new double[][]{
                        {0, hlSizeX, hlSizeX},
                        {hlSizeY, hlSizeY, 0}
                };
                break;

            case 180:
                dstVertexMatrix = new double[][]{
                        {hlSizeX, hlSizeX, 0},
                        {hlSizeY, 0, 0}
                };
                break;

            case 270:
                dstVertexMatrix = new double[][]{
                        {hlSizeX, 0, 0},
                        {0, 0, hlSizeY}
                };
                break;

            default:
                dstVertexMatrix = new double[][]{
                        {0, 0, 1},
                        {0, 1, 1}
                };
                break;
        }

        final ObjectEffectTimelineParent src = MatrixFactory.create(srcVertex_0);
        final ObjectEffectTimelineParent dstMatrix = MatrixFactory.create(dstVertexMatrix);

        // Solves A * src = dst for the affine A, so A = dst * inverse(src); the three source
        // vertices must stay non-collinear for the inverse to exist.
        final ObjectEffectTimelineParent res = dstMatrix.multiply(
                new MatrixDecomposer(src).decompose().inverse()
        );

        // M is laid out row by row with translation in the fourth column; transposeM turns it into
        // the column-major order android.opengl.Matrix expects.
        float[] M = {
                (float) res.getEntry(0, 0), (float) res.getEntry(0, 1), 0, (float) res.getEntry(0, 2),
                (float) res.getEntry(1, 0), (float) res.getEntry(1, 1), 0, (float) res.getEntry(1, 2),
                0, 0, 1, 0,
                0, 0, 0, 1
        };

        Matrix.transposeM(dst, 0, M, 0);
    }
}
