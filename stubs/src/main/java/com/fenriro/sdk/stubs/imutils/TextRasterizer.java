package com.fenriro.sdk.stubs.imutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.os.Build;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Stand-in for the text rasteriser of the proprietary native library "imutils", which cannot be
 * had. The native stand-in (stubs/native/src/imutils.c) calls this class for
 * TextImageUtils.nativeMakeTextTexture. It draws the text with Android's text rendering into a
 * one-byte-per-pixel coverage image: lines split at '\n', as large as fits the area, centred
 * vertically and aligned left (-1), centred (0) or right (1).
 */
public final class TextRasterizer {

    private static final String TAG = "TextRasterizer";

    /**
     * Line height relative to the text size.
     */
    private static final float LINE_SPACING = 1.2f;

    private TextRasterizer() {
    }

    /**
     * @return the text size used, in pixels
     */
    public static int render(Buffer fontData, String text, Buffer bytes,
                             int width, int height, int rowSize, int alignment) {
        if (width <= 0 || height <= 0 || !(bytes instanceof ByteBuffer)) {
            return 0;
        }
        final String[] lines = text.split("\n", -1);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(loadTypeface(fontData));
        paint.setTextAlign(alignment < 0 ? Paint.Align.LEFT : alignment > 0 ? Paint.Align.RIGHT : Paint.Align.CENTER);

        float textSize = height / (lines.length * LINE_SPACING);
        paint.setTextSize(textSize);
        float widest = 0f;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        if (widest > width) {
            textSize = textSize * width / widest;
            paint.setTextSize(textSize);
        }

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        final Canvas canvas = new Canvas(bitmap);
        final float x = alignment < 0 ? 0f : alignment > 0 ? width : width / 2f;
        final float lineHeight = textSize * LINE_SPACING;
        final Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = (height - lineHeight * lines.length) / 2f
                + (lineHeight - (metrics.descent - metrics.ascent)) / 2f - metrics.ascent;
        for (String line : lines) {
            canvas.drawText(line, x, baseline, paint);
            baseline += lineHeight;
        }

        final int rowBytes = bitmap.getRowBytes();
        final ByteBuffer pixels = ByteBuffer.allocate(rowBytes * height);
        bitmap.copyPixelsToBuffer(pixels);
        bitmap.recycle();

        final ByteBuffer destination = (ByteBuffer) bytes;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                destination.put(row * rowSize + col, pixels.get(row * rowBytes + col));
            }
        }
        return Math.round(textSize);
    }

    private static Typeface loadTypeface(Buffer fontData) {
        if (Build.VERSION.SDK_INT >= 29 && fontData instanceof ByteBuffer && fontData.isDirect()) {
            try {
                final Font font = new Font.Builder((ByteBuffer) fontData).build();
                return new Typeface.CustomFallbackBuilder(new FontFamily.Builder(font).build()).build();
            } catch (Exception e) {
                Log.w(TAG, "Cannot read the font, using the default one", e);
            }
        }
        return Typeface.DEFAULT;
    }
}
