/*
 * Combines several picture-in-picture sources into one OpenGL frame of a fixed output size. Each
 * source is wrapped in a SourceState holding a vertex quad, a mask texture id and the last frame's
 * draw data. setSources replaces that list, and the lifecycle calls (init, prepareToPlay, play,
 * seekTo, stop, release) go to every source. On each draw, the default composition copies only the
 * camera source's texture. Any other composition pulls a frame from every source, rebuilds quads
 * and masks when a frame size changes, and blends the sources in composition order. Lookups by
 * source type throw when no source of that type was set.
 */
package camera.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.shapes.Shape;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;

import com.fenriro.sdk.core.encoding.AudioDataSender;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.draw.GLTextureUniDraw;
import com.fenriro.sdk.core.media.ReleasableObject;
import com.fenriro.sdk.core.pip.PictureInPictureDrawData;
import com.fenriro.sdk.core.pip.PictureInPictureSource;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;
import com.fenriro.sdk.core.pip.params.PiPParamsSource;
import com.fenriro.sdk.core.pip.params.PiPParamsSourceDrawData;
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class PictureInPictureCompositor implements ReleasableObject {
    /**
     * Four corners, xyz each, in the same order fillVertices writes them; used only to seed each
     * new vertex buffer until a composition overwrites it with pixel coordinates.
     */
    private static final float VERTICES[] = new float[]{
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };

    private final Size size;
    private final GLTextureUniDraw drawer;
    /**
     * Orthographic projection mapping output pixels (0..width, 0..height) to clip space, so quads
     * can be given in pixel units.
     */
    private final float[] projectionMatrix = new float[16];
    private final List<SourceState> sources = new ArrayList<>();
    private PiPParamsComposition composition = PiPParamsComposition.DEFAULT;
    private boolean playing = false;

    private static class SourceState {
        private final PictureInPictureSource source;
        private final FloatBuffer vertexBuffer;
        /**
         * Set when a frame size appears, disappears or changes, or when a composition yields no
         * draw data for this source; refreshComposition clears it and reapplies the composition.
         */
        private boolean dirty;
        private PictureInPictureDrawData drawData;
        /**
         * Mask texture built from the composition shape, 0 when there is none; passed to the
         * drawer with every draw of this source.
         */
        private int textureId;

        public SourceState(PictureInPictureSource source) {
            this.source = source;

            // 12 floats of 4 bytes each, i.e. four xyz vertices, in a direct native-order buffer
            // that GL can read.
            vertexBuffer = ByteBuffer.allocateDirect(12 * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            vertexBuffer.put(getVertices()).rewind();
        }

        /**
         * Only a null frame on either side, or a width or height change (for example 1280x720 to
         * 720x1280), marks the state dirty. A same-size frame leaves the flag untouched, so layout
         * is rebuilt only when it can change.
         */
        public void updateDrawData(PictureInPictureDrawData currentDrawData) {
            if (currentDrawData == null
                    || drawData == null
                    || currentDrawData.getWidth() != drawData.getWidth()
                    || currentDrawData.getHeight() != drawData.getHeight()) {
                dirty = true;
            }
            drawData = currentDrawData;
        }
    }

    public PictureInPictureCompositor(Size size) {
        this.size = size;
        drawer = new GLTextureUniDraw();

        Matrix.orthoM(projectionMatrix,
                0,
                0f,
                size.getWidth(),
                0f,
                size.getHeight(),
                -1.0f,
                1.0f);
    }

    public void draw(long timestampUs) {
        if (composition.equals(PiPParamsComposition.DEFAULT)) {
            final SourceState sourceState = findSource(PiPParamsSourceType.CAMERA);

            final PictureInPictureDrawData pictureInPictureDrawData = sourceState.source.update(timestampUs);

            // Ignores quads and composition params; requireNonNull throws if the camera returns no
            // frame, and findSource throws if no camera source was set.
            drawer.draw(
                    Objects.requireNonNull(pictureInPictureDrawData).isTextureExternal(),
                    false,
                    Objects.requireNonNull(pictureInPictureDrawData).getTextureId(),
                    sourceState.textureId,
                    null);
            sourceState.source.onUpdateFinished();
        } else {
            for (SourceState sourceState : sources) {
                final PictureInPictureDrawData drawData = sourceState.source.update(timestampUs);
                sourceState.updateDrawData(drawData);
            }

            // Runs after every source has reported its frame, so a size change in any source
            // rebuilds all quads and masks before anything is drawn.
            refreshComposition();

            BnBGLUtils.setupBlend();
            GLES20.glEnable(GLES20.GL_BLEND);

            // Without culling or depth testing, each quad draws whatever its winding, and layering
            // depends on draw order alone.
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            // Entries are drawn in list order, so later ones land on top; a source with no frame
            // is skipped but still gets onUpdateFinished.
            for (int i = 0; i < composition.getParams().size(); i++) {
                final SourceState sourceState = findSource(composition.getParams().get(i).getType());
                if (sourceState.drawData != null) {
                    drawer.drawRect(
                            sourceState.vertexBuffer,
                            projectionMatrix,
                            sourceState.drawData.getTextureMatrix(),
                            sourceState.drawData.isTextureExternal(),
                            sourceState.drawData.isFlipVertical(),
                            sourceState.drawData.getTextureId(),
                            sourceState.textureId
                    );
                }
                sourceState.source.onUpdateFinished();
            }

            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Walks the first min(sources, params) composition entries in order and drops null results;
     * with 3 sources and 2 params it returns at most 2 entries.
     */
    public final List<AudioEncodeSourceParams> getAudioEncodeParams2() {
        final List<AudioEncodeSourceParams> audioParams = new ArrayList<>();

        for (int i = 0, count = Math.min(sources.size(), composition.getParams().size()); i < count; i++) {
            final PiPParamsSource paramsSource = composition.getParams().get(i);
            final SourceState sourceState = findSource(paramsSource.getType());
            final AudioEncodeSourceParams encodeSourceParams = sourceState.source.getAudioEncodeParams();
            if (encodeSourceParams != null) {
                audioParams.add(encodeSourceParams);
            }
        }

        return audioParams;
    }

    static private float[] getVertices() {
        return VERTICES;
    }

    /**
     * Rebuilds the alpha mask for one source. A missing rect or shape, or a non-positive size,
     * deletes any existing texture and resets the id to 0, so the source draws without a mask.
     */
    private static void updateSourceTexture(SourceState state, PiPParamsSourceDrawData drawData) {
        final Rect rect;
        final Shape shape;
        if (drawData != null) {
            rect = drawData.getRect();
            shape = drawData.getShape();
        } else {
            rect = null;
            shape = null;
        }

        if (rect == null || shape == null || rect.width() <= 0 || rect.height() <= 0) {
            if (state.textureId > 0) {
                BnBGLUtils.deleteTextures(state.textureId);
                state.textureId = 0;
            }
        } else {
            // Mask size is rounded to a multiple of 4
            final int width = (rect.width() % 4 == 0) ? rect.width() : Math.round(rect.width() / 4.0f) * 4;
            // Height uses the same rounding as width: 150 gives 37.5, rounded to 38, so 152, while
            // 149 gives 37.25, so 148. Rows that are a multiple of 4 bytes match GL's default
            // unpack alignment for this one-byte-per-pixel upload.
            final int height = (rect.height() % 4 == 0) ? rect.height() : Math.round(rect.height() / 4.0f) * 4;
            // ALPHA_8 stores one byte per pixel, so the width * height buffer below holds the
            // bitmap exactly.
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            final Canvas canvas = new Canvas(bitmap);

            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);

            // A white anti-aliased fill leaves full coverage inside the shape, partial values at
            // its edges and zero outside.
            shape.resize(width, height);
            shape.draw(canvas, paint);

            final ByteBuffer buffer = ByteBuffer.allocateDirect(width * height);
            bitmap.copyPixelsToBuffer(buffer);
            // Only the copied bytes are needed after this, so the bitmap is freed at once.
            bitmap.recycle();

            if (state.textureId == 0) {
                state.textureId = BnBGLUtils.createTextureObject();
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, state.textureId);
            // Uploaded as one-byte luminance, so each texel carries the shape's coverage; the
            // texture object is created once and refilled on later rebuilds.
            GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    GLES20.GL_LUMINANCE,
                    width,
                    height,
                    0,
                    GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE,
                    buffer.rewind()
            );
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * Clears every flag before reapplying; applyComposition may set it again for sources still
     * lacking draw data, so those retry on the next frame.
     */
    private void refreshComposition() {
        boolean dirty = false;
        for (SourceState state : sources) {
            if (state.dirty) {
                dirty = true;
            }
            state.dirty = false;
        }
        if (dirty) {
            applyComposition(composition);
        }
    }

    /**
     * Linear search that returns the first state whose source has the given type.
     */
    private SourceState findSource(PiPParamsSourceType type) {
        for (SourceState state : sources) {
            if (state.source.getType() == type) {
                return state;
            }
        }
        throw new RuntimeException(" Source not found ");
    }

    /**
     * Pairs the first min(sources, params) entries with their sources. Each entry's draw-data
     * function gets the output size and the latest frame size, and the result drives both the mask
     * and the quad.
     */
    private void applyComposition(PiPParamsComposition composition) {
        int sourcesSize = sources.size();
        int paramsSize = composition.getParams().size();

        for (int i = 0, count = Math.min(sourcesSize, paramsSize); i < count; i++) {
            final PiPParamsSource piPParamsSource = composition.getParams().get(i);
            final SourceState sourceState = findSource(piPParamsSource.getType());

            final PictureInPictureDrawData drawData = sourceState.drawData;

            final PiPParamsSourceDrawData paramsSourceDrawData;
            if (drawData != null) {
                final Size videoSize = new Size(drawData.getWidth(), drawData.getHeight());
                paramsSourceDrawData = piPParamsSource
                        .getDrawData()
                        .invoke(size, videoSize);
            } else {
                paramsSourceDrawData = null;
            }

            // Keeps the source dirty, for example before its first frame arrives, so the next
            // refresh tries again.
            if (paramsSourceDrawData == null) {
                sourceState.dirty = true;
            }

            updateSourceTexture(sourceState, paramsSourceDrawData);
            fillVertices(sourceState.vertexBuffer, paramsSourceDrawData);
        }
    }

    /**
     * Writes the rect as (left, bottom), (right, bottom), (left, top), (right, top); Rect(10, 20,
     * 110, 80) gives (10,80), (110,80), (10,20), (110,20). Null draw data zeroes all twelve
     * floats, collapsing the quad to a point.
     */
    private void fillVertices(FloatBuffer target, PiPParamsSourceDrawData drawData) {
        final Rect rect;
        if (drawData != null) {
            rect = drawData.getRect();
            target.rewind();
            target.put(rect.left).put(rect.bottom).put(0.0f);
            target.put(rect.right).put(rect.bottom).put(0.0f);
            target.put(rect.left).put(rect.top).put(0.0f);
            target.put(rect.right).put(rect.top).put(0.0f);
        } else {
            target.rewind();
            for (int i = 0; i < 12; i++) {
                target.put(0.0f);
            }
        }
        // Rewound so the drawer reads the vertices from the start.
        target.rewind();
    }

    /**
     * Applied immediately; sources without a frame yet get null draw data and are marked dirty, so
     * they are laid out on the first draw that has their frame.
     */
    public void setComposition(PiPParamsComposition composition) {
        this.composition = composition;
        applyComposition(composition);
    }

    public void init() {
        drawer.glInit();
        for (SourceState state : sources) {
            state.source.init();
        }
    }


    /**
     * Returns true for an empty source list.
     */
    public boolean isReadyToPlay() {
        for (SourceState state : sources) {
            if (!state.source.isReadyToPlay()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes the mask textures of all old states and releases old sources that are not passed in
     * again (matched with equals), so reused sources stay alive. New states start with no frame,
     * which marks them dirty on their first update.
     */
    public void setSources(PictureInPictureSource... sources) {
        for (SourceState state : this.sources) {
            if (state.textureId > 0) {
                BnBGLUtils.deleteTextures(state.textureId);
            }
            if (!Arrays.asList(sources).contains(state.source)) {
                state.source.release();
            }
        }
        this.sources.clear();
        for (PictureInPictureSource source : sources) {
            this.sources.add(new SourceState(source));
        }
    }

    /**
     * The playing flag makes repeated calls no-ops until stop clears it.
     */
    public void play(AudioDataSender dataSender, long relativeTimeUs) {
        if (playing) return;
        playing = true;

        for (SourceState state : sources) {
            state.source.play(dataSender, relativeTimeUs);
        }
    }

    public void prepareToPlay() {
        for (SourceState state : sources) {
            state.source.prepareToPlay();
        }
    }

    @Override
    public void release() {
        drawer.release();
        for (SourceState state : sources) {
            state.source.release();
            // Called for every state, including those whose texture id is 0.
            BnBGLUtils.deleteTextures(state.textureId);
        }
        this.sources.clear();
    }

    /**
     * Every source is seeked to the same source time.
     */
    public void seekTo(long sourceTimeUs) {
        for (SourceState state : sources) {
            state.source.seekTo(sourceTimeUs);
        }
    }

    public void stop() {
        // Clearing the flag lets a later play call start the sources again.
        playing = false;
        for (SourceState state : sources) {
            state.source.stop();
        }
    }
}
