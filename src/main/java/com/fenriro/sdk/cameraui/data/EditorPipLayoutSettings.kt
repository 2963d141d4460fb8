/*
 * Describes four editor picture-in-picture layouts. Each one turns a canvas size and a source size
 * into an on-canvas rect and an optional clip shape, for both the camera source and the extra
 * source. Each subclass keeps mutable state: whether its sources are switched and which shape or
 * fit action is applied. handleAction changes that state and returns the same instance.
 * getAvailableActions hides the actions already applied and any excluded ones. getComposition
 * wraps the calculations in lambdas that read the state when they are invoked, so a composition
 * obtained earlier follows later actions.
 */
package com.fenriro.sdk.cameraui.data

import android.content.Context
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.shapes.PathShape
import android.util.Size
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.domain.PipLayoutAction
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.pip.params.PiPParamsComposition
import com.fenriro.sdk.core.pip.params.PiPParamsSource
import com.fenriro.sdk.core.pip.params.PiPParamsSourceDrawData
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType

/**
 * Base of the layouts; supplies the icon and label resources reported through PipLayoutSettings,
 * and its equality rests on those two values alone.
 */
internal sealed class EditorPipLayoutSettings(
        @DrawableRes
        override val iconRes: Int,
        @StringRes
        override val stringRes: Int,
) : PipLayoutSettings {

    /**
     * Compares only iconRes and stringRes, so two instances of one subclass are equal whatever
     * their switch and action state; hashCode below uses the same two fields, so the
     * equals/hashCode contract holds.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any object outside this hierarchy, including another PipLayoutSettings implementation,
        // is unequal.
        if (other !is EditorPipLayoutSettings) return false

        if (iconRes != other.iconRes) return false
        if (stringRes != other.stringRes) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier combination; for example iconRes 5 and stringRes 7 give 31*5+7 =
        // 162.
        var result = iconRes
        result = 31 * result + stringRes
        return result
    }

    /**
     * Side-by-side layout: the canvas is split into left and right halves, one per source.
     * isCameraAlignLeft only seeds the switch state, and excludeActions are removed from every
     * action set this layout offers.
     */
    internal class LeftRight(
            isCameraAlignLeft: Boolean = true,
            private val excludeActions: List<EditorPipLayoutAction> = emptyList(),
    ) : EditorPipLayoutSettings(
            iconRes = R.drawable.ic_pip_layout_left_right,
            stringRes = R.string.pip_mode_left_right
    ) {

        /**
         * Actions this layout can ever offer: Original and Centered pick how the extra source is
         * fitted, and SwitchHorizontal swaps the halves.
         */
        private val allAvailableActions = setOf(
                EditorPipLayoutAction.SwitchHorizontal,
                EditorPipLayoutAction.Original,
                EditorPipLayoutAction.Centered,
        )

        /**
         * True means the camera takes the right half and the extra source the left half.
         */
        private var isSwitchApplied = !isCameraAlignLeft
        /**
         * Starts at Centered, so the extra source is initially cropped the same way as the camera.
         */
        private var appliedRectAction: PipLayoutAction = EditorPipLayoutAction.Centered

        /**
         * Computes one source's rect in canvas pixels and its clip in the source's own
         * coordinates. The source is scaled either to drawingRatio height (the crop branch) or to
         * the half width, then centered in its half. The clip path keeps only the centered part,
         * drawingWidth wide and drawingRatio tall.
         */
        private fun calculateDrawParams(
                drawSize: Size,
                imageSize: Size,
                centerCrop: Boolean,
                alignRight: Boolean,
        ): PiPParamsSourceDrawData {
            val drawingHeight = drawSize.height.toFloat()
            val drawingWidth = drawSize.width / 2f // 2 for two videos on one screen
            // This works out to half the canvas height (halfWidth / width * height), and it is the
            // height used by the crop branch and by the clip.
            val drawingRatio = drawingWidth / drawSize.width * drawSize.height

            // size and rect of source on drawing canvas
            val drawingSourceWidth: Float
            val drawingSourceHeight: Float
            // Landscape with centerCrop, or portrait without it, scales to drawingRatio height;
            // the other two cases scale to the half width. Example: a 1080x1920 canvas and a
            // 1920x1080 image with centerCrop give height 960 and width 960/1080*1920 ≈ 1706.7.
            if (imageSize.width >= imageSize.height && centerCrop || imageSize.width < imageSize.height && !centerCrop) {
                //crop video to fit
                drawingSourceWidth = drawingRatio / imageSize.height * imageSize.width
                drawingSourceHeight = drawingRatio
            } else {
                //preserve aspect ratio and fill the allowed rect
                drawingSourceHeight = drawingWidth / imageSize.width * imageSize.height
                drawingSourceWidth = drawingWidth
            }
            val drawingSourceRect = RectF(0f, 0f, drawingSourceWidth, drawingSourceHeight)
            // Centers the source in its half, adding alignRight.intValue() half widths to x.
            // Continuing the example for a left-aligned source with no shift: x = (540 - 1706.7)/2
            // ≈ -583.3 and y = (1920 - 960)/2 = 480, so the rect spills beyond its half and relies
            // on the clip.
            drawingSourceRect.offset(
                    alignRight.intValue() * drawingWidth + (drawingWidth - drawingSourceWidth) / 2f,
                    (drawingHeight - drawingSourceHeight) / 2f
            )
            val drawingSourceRectScreenArea = Rect()
            // roundOut rounds outward to whole pixels, so the screen area always covers the float
            // rect; the example gives Rect(-584, 480, 1123, 1440).
            drawingSourceRect.roundOut(drawingSourceRectScreenArea)

            // clip the part of the source that exceeds the drawing area
            val drawingSourceRectClip = Path()
            // Overflow is split evenly on both sides and is zero when the source is smaller. In
            // the example left ≈ 583.3 and top = 0, so the clip spans x 583.3..1123.3 and y 0..960
            // in source space.
            val clipRectLeft = (drawingSourceWidth - drawingWidth).coerceAtLeast(0f) / 2f
            val clipRectTop = (drawingSourceHeight - drawingRatio).coerceAtLeast(0f) / 2f
            drawingSourceRectClip.addRect(
                    clipRectLeft,
                    clipRectTop,
                    drawingWidth + clipRectLeft,
                    drawingRatio + clipRectTop,
                    Path.Direction.CW
            )
            // The clip path is laid out in a box of the source's computed size, and that same size
            // is passed as the PathShape's standard width and height.
            return PiPParamsSourceDrawData(
                    drawingSourceRectScreenArea,
                    PathShape(drawingSourceRectClip, drawingSourceWidth, drawingSourceHeight)
            )
        }

        override fun getAvailableActions(): Set<PipLayoutAction> {
            // Removes the applied fit action and the excluded ones; with no exclusions this
            // initially yields SwitchHorizontal and Original.
            return allAvailableActions - appliedRectAction - excludeActions
        }

        override fun getComposition(): PiPParamsComposition {
            // The camera is always center-cropped, while the extra source is cropped only while
            // Centered is applied and always sits in the opposite half. The lambdas read
            // isSwitchApplied and appliedRectAction when invoked, not when this method runs.
            return PiPParamsComposition(
                    listOf(
                            PiPParamsSource(PiPParamsSourceType.CAMERA) { drawDestSize, drawSourceSize ->
                                calculateDrawParams(drawDestSize, drawSourceSize, true, isSwitchApplied)
                            },
                            PiPParamsSource(PiPParamsSourceType.EXTRA) { drawDestSize, drawSourceSize ->
                                calculateDrawParams(
                                        drawDestSize,
                                        drawSourceSize,
                                        appliedRectAction == EditorPipLayoutAction.Centered,
                                        !isSwitchApplied
                                )
                            }
                    )
            )
        }

        /**
         * SwitchHorizontal toggles the halves. Any other action becomes the applied fit action,
         * even one not in allAvailableActions, and anything but Centered sends the extra source to
         * the non-crop branch. Returns this same mutated instance.
         */
        override fun handleAction(action: PipLayoutAction): PipLayoutSettings {
            if (action == EditorPipLayoutAction.SwitchHorizontal) {
                isSwitchApplied = !isSwitchApplied
            } else {
                appliedRectAction = action
            }

            return this
        }

    }

    /**
     * Stacked layout: the canvas splits into top and bottom halves, with the same state and action
     * rules as LeftRight but switching on SwitchVertical.
     */
    internal class TopBottom(
            isCameraAlignTop: Boolean = true,
            private val excludeActions: List<EditorPipLayoutAction> = emptyList()
    ) : EditorPipLayoutSettings(
            iconRes = R.drawable.ic_pip_layout_top_bottom,
            stringRes = R.string.pip_mode_top_bottom
    ) {

        private val allAvailableActions = setOf(
                EditorPipLayoutAction.SwitchVertical,
                EditorPipLayoutAction.Original,
                EditorPipLayoutAction.Centered,
        )

        /**
         * True puts the camera in the bottom half and the extra source in the top half.
         */
        private var isSwitchApplied = !isCameraAlignTop
        private var appliedRectAction: PipLayoutAction = EditorPipLayoutAction.Centered

        /**
         * Uses the same fitting scheme as the side-by-side version, but the crop branch scales to
         * the half height and the other branch to the full width. The clip keeps the centered part
         * of the source, drawingWidth by drawingHeight.
         */
        private fun calculateDrawParams(
                drawSize: Size,
                imageSize: Size,
                centerCrop: Boolean,
                alignBottom: Boolean,
        ): PiPParamsSourceDrawData {
            val drawingHeight = drawSize.height / 2f // 2 for two videos on one screen
            val drawingWidth = drawSize.width.toFloat()

            // size and rect of source on drawing canvas
            val drawingSourceWidth: Float
            val drawingSourceHeight: Float
            // Example on a 1080x1920 canvas: a 1080x1920 image with centerCrop takes the else
            // branch, with width 1080 and height 1920, twice the 960 half. A 1920x1080 image takes
            // the crop branch, with height 960 and width ≈ 1706.7.
            if (imageSize.width >= imageSize.height && centerCrop || imageSize.width < imageSize.height && !centerCrop) {
                //crop video to fit
                drawingSourceWidth = drawingHeight / imageSize.height * imageSize.width
                drawingSourceHeight = drawingHeight
            } else {
                //preserve aspect ratio and fill the allowed rect
                drawingSourceHeight = drawingWidth / imageSize.width * imageSize.height
                drawingSourceWidth = drawingWidth
            }
            val drawingSourceRect = RectF(0f, 0f, drawingSourceWidth, drawingSourceHeight)
            // For the portrait example, y = alignBottom.intValue() half heights + (960 - 1920)/2.
            // That is -480 for a source with no shift, so the source overlaps the neighbouring
            // half until it is clipped.
            drawingSourceRect.offset(
                    (drawingWidth - drawingSourceWidth) / 2f,
                    alignBottom.intValue() * drawingHeight + (drawingHeight - drawingSourceHeight) / 2f
            )
            val drawingSourceRectScreenArea = Rect()
            drawingSourceRect.roundOut(drawingSourceRectScreenArea)

            // clip the part of the source that exceeds the drawing area
            val drawingSourceRectClip = Path()
            val clipRectLeft = (drawingSourceWidth - drawingWidth).coerceAtLeast(0f) / 2f
            // Portrait example: clipTop = (1920 - 960)/2 = 480, so the clip covers source rows
            // 480..1440, exactly one half-height band.
            val clipRectTop = (drawingSourceHeight - drawingHeight).coerceAtLeast(0f) / 2f
            drawingSourceRectClip.addRect(
                    clipRectLeft,
                    clipRectTop,
                    drawingWidth + clipRectLeft,
                    drawingHeight + clipRectTop,
                    Path.Direction.CW
            )
            return PiPParamsSourceDrawData(
                    drawingSourceRectScreenArea,
                    PathShape(drawingSourceRectClip, drawingSourceWidth, drawingSourceHeight)
            )
        }

        override fun getAvailableActions(): Set<PipLayoutAction> {
            // With no exclusions this initially yields SwitchVertical and Original.
            return allAvailableActions - appliedRectAction - excludeActions
        }

        override fun getComposition(): PiPParamsComposition {
            // The camera is always cropped and placed in the half picked by isSwitchApplied. The
            // extra source takes the other half and is cropped only under Centered. Both values
            // are read when the lambdas are invoked.
            return PiPParamsComposition(
                    listOf(
                            PiPParamsSource(PiPParamsSourceType.CAMERA) { drawDestSize, drawSourceSize ->
                                calculateDrawParams(drawDestSize, drawSourceSize, true, isSwitchApplied)
                            },
                            PiPParamsSource(PiPParamsSourceType.EXTRA) { drawDestSize, drawSourceSize ->
                                calculateDrawParams(
                                        drawDestSize,
                                        drawSourceSize,
                                        appliedRectAction == EditorPipLayoutAction.Centered,
                                        !isSwitchApplied
                                )
                            },
                    )

            )
        }

        /**
         * SwitchVertical toggles the halves; every other action is stored as the fit action.
         * Returns this instance.
         */
        override fun handleAction(action: PipLayoutAction): PipLayoutSettings {
            if (action == EditorPipLayoutAction.SwitchVertical) {
                isSwitchApplied = !isSwitchApplied
            } else {
                appliedRectAction = action
            }

            return this
        }
    }

    /**
     * Floating layout: the camera is shown as a window half the canvas wide near the top or bottom
     * edge, and the extra source is stacked beside it. Offsets and the radius are given in pixels
     * for physicalScreenSize and are passed, together with each canvas size, through scaleInSize
     * before use.
     */
    internal class Floating(
            context: Context,
            private val physicalScreenSize: Size,
            isCameraAlignTop: Boolean = true,
            private val excludeActions: List<EditorPipLayoutAction> = emptyList(),
            topOffset: Float = context.resources.getDimension(R.dimen.pip_floating_top_offset),
            private val bottomOffsetPx: Float = context.resources.getDimension(R.dimen.pip_floating_bottom_offset),
            private val centerOffsetPx: Float = context.resources.getDimension(R.dimen.pip_floating_center_offset),
            private val cameraVideoRadiusPx: Float = context.resources.getDimension(R.dimen.pip_floating_camera_radius),
    ) : EditorPipLayoutSettings(
            iconRes = R.drawable.ic_pip_layout_floating,
            stringRes = R.string.pip_mode_floating
    ) {

        /**
         * Stored from the constructor argument, whose default is read from the dimension
         * resources.
         */
        private val topOffsetPx: Float = topOffset

        /**
         * Square and Round choose the camera window's corner radius; SwitchVertical moves the
         * window between top and bottom.
         */
        private val allAvailableActions = setOf(
                EditorPipLayoutAction.SwitchVertical,
                EditorPipLayoutAction.Square,
                EditorPipLayoutAction.Round,
        )

        /**
         * True puts the camera window near the bottom edge and the extra source above it.
         */
        private var isSwitchApplied = !isCameraAlignTop
        /**
         * Starts as Round, so with no exclusions Square and SwitchVertical are offered first.
         */
        private var appliedRectAction: PipLayoutAction = EditorPipLayoutAction.Round

        /**
         * Places the camera window and builds a rounded clip. The clip shows a square, one
         * window-width tall, taken from the vertical middle of the camera frame.
         */
        private fun calculateCameraVideoDrawParams(drawSize: Size, cameraVideoSize: Size): PiPParamsSourceDrawData {
            val cameraVideoTopOffset = scaleInSize(physicalScreenSize, PointF(0f, topOffsetPx), drawSize).y
            val cameraVideoBottomOffset = scaleInSize(physicalScreenSize, PointF(0f, bottomOffsetPx), drawSize).y
            val cameraVideoRadius = scaleInSize(physicalScreenSize, PointF(cameraVideoRadiusPx, cameraVideoRadiusPx), drawSize).x

            val playbackSourceRectWidth = drawSize.width * MAIN_VIDEO_WIDTH_PERCENT
            // Height follows the camera aspect. For example, a 1080x1920 canvas with a 1080x1920
            // camera gives width 540 and height 540/1080*1920 = 960.
            val playbackSourceRectHeight = playbackSourceRectWidth / cameraVideoSize.width * cameraVideoSize.height

            // Subtracts the width, not the height, because only a width-by-width square stays
            // visible. In the switched case, that square's bottom edge ends
            // cameraVideoBottomOffset above the canvas bottom.
            val cameraVideoYOffset = if (isSwitchApplied) {
                drawSize.height - cameraVideoBottomOffset - playbackSourceRectWidth
            } else {
                cameraVideoTopOffset
            }

            // size and rect of source on drawing canvas
            val cameraVideoSourceRect = RectF(
                    (drawSize.width - playbackSourceRectWidth) / 2,
                    cameraVideoYOffset,
                    playbackSourceRectWidth + (drawSize.width - playbackSourceRectWidth) / 2,
                    cameraVideoYOffset + playbackSourceRectHeight
            )
            // Round uses the full window width as the radius; Square, or any other stored action,
            // uses the scaled dimension radius.
            val clipRadius: Float = if (appliedRectAction == EditorPipLayoutAction.Round) playbackSourceRectWidth else cameraVideoRadius
            // Shifts the rect by (width - height)/2 so that the middle of the source lands at
            // cameraVideoYOffset + width/2. In the example, (540 - 960)/2 = -210 moves the rect up
            // by 210.
            val yOffset = (cameraVideoSourceRect.width() / 2f) - (cameraVideoSourceRect.height() / 2f)
            cameraVideoSourceRect.offset(0f, yOffset)
            val drawingSourceRectScreenArea = Rect()
            cameraVideoSourceRect.roundOut(drawingSourceRectScreenArea)
            val composePath = Path()
            composePath.moveTo(playbackSourceRectWidth, playbackSourceRectHeight)
            // Top and bottom are height + yOffset and height + yOffset - width, a span one width
            // tall centered at height/2 in source space. In the example it runs between 210 and
            // 750 of the 960-tall source.
            composePath.addRoundRect(
                    0f,
                    playbackSourceRectHeight + yOffset,
                    playbackSourceRectWidth,
                    playbackSourceRectHeight + yOffset - playbackSourceRectWidth,
                    clipRadius,
                    clipRadius,
                    Path.Direction.CW
            )
            return PiPParamsSourceDrawData(
                    drawingSourceRectScreenArea,
                    PathShape(composePath, playbackSourceRectWidth, playbackSourceRectHeight)
            )
        }

        /**
         * Places the extra source in the space beside the camera window, without a clip. Landscape
         * sources span the full canvas width at their own aspect, while portrait sources take all
         * the remaining height and are centered horizontally.
         */
        private fun calculatePlaybackVideoDrawParams(
                canvasSize: Size,
                playbackVideoSize: Size
        ): PiPParamsSourceDrawData {
            val playbackSourceTopOffset = scaleInSize(physicalScreenSize, PointF(0f, topOffsetPx), canvasSize).y
            val playbackSourceCenterOffset = scaleInSize(physicalScreenSize, PointF(0f, centerOffsetPx), canvasSize).y
            val playbackSourceBottomOffset = scaleInSize(physicalScreenSize, PointF(0f, bottomOffsetPx), canvasSize).y

            val playbackSourceInitialWidth = canvasSize.width * MAIN_VIDEO_WIDTH_PERCENT // 50% of drawing width
            // Canvas height minus the camera square (half the width), the top and bottom offsets,
            // and the gap between the two sources.
            val availableHeight = canvasSize.height - playbackSourceInitialWidth - playbackSourceTopOffset - playbackSourceBottomOffset - playbackSourceCenterOffset
            // Example: a 1080x1920 canvas with a 1920x1080 source gives height 1080/1920*1080 =
            // 607.5.
            val playbackSourceInitialHeight = if (playbackVideoSize.width >= playbackVideoSize.height) {
                //Do not crop the video
                canvasSize.width.toFloat() / playbackVideoSize.width * playbackVideoSize.height
            } else {
                //Use the available height and crop the video
                availableHeight
            }

            // When switched, the source ends above the gap and the bottom-placed camera square.
            // Otherwise it starts below the top offset, the square and the gap.
            val cameraVideoYOffset = if (isSwitchApplied) {
                canvasSize.height - playbackSourceBottomOffset - playbackSourceCenterOffset - playbackSourceInitialWidth - playbackSourceInitialHeight
            } else {
                playbackSourceInitialWidth + playbackSourceTopOffset + playbackSourceCenterOffset
            }
            val playbackSourceRect: RectF
            if (playbackVideoSize.width >= playbackVideoSize.height) {
                //Do not crop the video
                val rectWidth = canvasSize.width
                playbackSourceRect = RectF(
                        0f,
                        cameraVideoYOffset,
                        rectWidth.toFloat(),
                        cameraVideoYOffset + playbackSourceInitialHeight,
                )
            } else {
                //Use the available height and crop the video
                val drawingSourceRectWidth = playbackSourceInitialHeight / playbackVideoSize.height * playbackVideoSize.width
                // Centers the narrower portrait source. For example, a 1080x1920 source with 1200
                // of available height gets width 675 and offset (1080 - 675)/2 = 202.5.
                val drawingSourceRectOffset = (canvasSize.width - drawingSourceRectWidth) / 2
                playbackSourceRect = RectF(
                        drawingSourceRectOffset,
                        cameraVideoYOffset,
                        drawingSourceRectOffset + drawingSourceRectWidth,
                        cameraVideoYOffset + playbackSourceInitialHeight,
                )
            }
            val playbackSourceScreenArea = Rect()
            playbackSourceRect.roundOut(playbackSourceScreenArea)
            // Passes null in place of a clip shape, unlike the camera window.
            return PiPParamsSourceDrawData(playbackSourceScreenArea, null)
        }

        override fun getAvailableActions(): Set<PipLayoutAction> {
            // With no exclusions this initially yields SwitchVertical and Square.
            return allAvailableActions - appliedRectAction - excludeActions
        }

        /**
         * The camera always gets the window and the extra source the stacked area. Both lambdas
         * read isSwitchApplied and appliedRectAction when invoked.
         */
        override fun getComposition(): PiPParamsComposition {
            return PiPParamsComposition(
                    listOf(
                            PiPParamsSource(PiPParamsSourceType.CAMERA) { drawDestSize, drawSourceSize ->
                                calculateCameraVideoDrawParams(drawDestSize, drawSourceSize)
                            },
                            PiPParamsSource(PiPParamsSourceType.EXTRA) { drawDestSize, drawSourceSize ->
                                calculatePlaybackVideoDrawParams(drawDestSize, drawSourceSize)
                            },
                    )
            )
        }

        /**
         * SwitchVertical toggles the window position; any other action becomes the window shape,
         * and only Round selects the width-sized radius.
         */
        override fun handleAction(action: PipLayoutAction): PipLayoutSettings {
            if (action == EditorPipLayoutAction.SwitchVertical) {
                isSwitchApplied = !isSwitchApplied
            } else {
                appliedRectAction = action
            }

            return this
        }

        companion object {
            /**
             * Fraction of the canvas width used as the camera window's size, and so as the square
             * the extra source is placed around.
             */
            private const val MAIN_VIDEO_WIDTH_PERCENT = 0.5f
        }
    }

    /**
     * React layout: one source fills the canvas and the other sits in a small round or square
     * window. isCameraMain seeds which source is full screen, and the window shape and the
     * full-screen fit are tracked separately.
     */
    internal class React(
            context: Context,
            isCameraMain: Boolean = true,
            private val excludeActions: List<EditorPipLayoutAction> = emptyList(),
            screenSize: Size,
            topOffset: Float = context.resources.getDimension(R.dimen.pip_react_top_offset),
            private val startOffsetPx: Float = context.resources.getDimension(R.dimen.pip_react_start_offset),
            private val videoRadiusPx: Float = context.resources.getDimension(R.dimen.pip_react_video_radius)
    ) : EditorPipLayoutSettings(
            iconRes = R.drawable.ic_pip_layout_react,
            stringRes = R.string.pip_mode_react
    ) {

        /**
         * Used to place the window relative to a screen-aspect area centered on the canvas, and as
         * the size passed to scaleInSize.
         */
        private val physicalScreenSize: Size = screenSize
        private val topOffsetPx: Float = topOffset

        /**
         * SwitchVertical swaps the full-screen and windowed sources, Square and Round shape the
         * window, and Centered and Original set the full-screen fit.
         */
        private val allAvailableActions = setOf(
                EditorPipLayoutAction.SwitchVertical,
                EditorPipLayoutAction.Square,
                EditorPipLayoutAction.Round,
                EditorPipLayoutAction.Centered,
                EditorPipLayoutAction.Original,
        )

        /**
         * True makes the extra source full screen and the camera windowed.
         */
        private var isSwitchApplied = !isCameraMain
        /**
         * Window shape and full-screen fit start as Round and Centered, so with no exclusions
         * SwitchVertical, Square and Original are offered first.
         */
        private var appliedRectAction: PipLayoutAction = EditorPipLayoutAction.Round
        private var appliedScaleAction: PipLayoutAction = EditorPipLayoutAction.Centered

        /**
         * Fits a source to the whole canvas and clips the overflow, using the same scheme as the
         * half layouts but with the applied scale action in place of centerCrop.
         */
        private fun calculateFullScreenSourceDrawParams(drawSize: Size, imageSize: Size): PiPParamsSourceDrawData {
            val drawingHeight = drawSize.height.toFloat()
            val drawingWidth = drawSize.width.toFloat()

            // size and rect of source on drawing canvas
            val drawingSourceWidth: Float
            val drawingSourceHeight: Float
            // Landscape under Centered, or portrait under Original, fits the canvas height; the
            // other cases fit the width. Example: a 1080x1920 canvas and a 1920x1080 image under
            // Centered give height 1920, width ≈ 3413.3, x offset ≈ -1166.7, and a clip starting ≈
            // 1166.7 into the source.
            if (imageSize.width >= imageSize.height && appliedScaleAction == EditorPipLayoutAction.Centered ||
                    imageSize.width < imageSize.height && appliedScaleAction == EditorPipLayoutAction.Original
            ) {
                //crop video to fit
                drawingSourceWidth = drawingHeight / imageSize.height * imageSize.width
                drawingSourceHeight = drawingHeight
            } else {
                //preserve aspect ratio and fill the allowed rect
                drawingSourceHeight = drawingWidth / imageSize.width * imageSize.height
                drawingSourceWidth = drawingWidth
            }
            val drawingSourceRect = RectF(0f, 0f, drawingSourceWidth, drawingSourceHeight)
            drawingSourceRect.offset(
                    (drawingWidth - drawingSourceWidth) / 2f,
                    (drawingHeight - drawingSourceHeight) / 2f
            )
            val drawingSourceRectScreenArea = Rect()
            drawingSourceRect.roundOut(drawingSourceRectScreenArea)

            // clip the part of the source that exceeds the drawing area
            val drawingSourceRectClip = Path()
            val clipRectLeft = (drawingSourceWidth - drawingWidth).coerceAtLeast(0f) / 2f
            val clipRectTop = (drawingSourceHeight - drawingHeight).coerceAtLeast(0f) / 2f
            drawingSourceRectClip.addRect(
                    clipRectLeft,
                    clipRectTop,
                    drawingWidth + clipRectLeft,
                    drawingHeight + clipRectTop,
                    Path.Direction.CW
            )
            return PiPParamsSourceDrawData(
                    drawingSourceRectScreenArea,
                    PathShape(drawingSourceRectClip, drawingSourceWidth, drawingSourceHeight)
            )
        }

        /**
         * Builds a window whose shorter side is 40% of the canvas width, clipped to a rounded
         * square centered in the source, so the middle of the frame shows.
         */
        private fun calculateWindowedCircleDrawParams(
                drawSize: Size,
                playbackVideoSize: Size
        ): PiPParamsSourceDrawData {
            var playbackSourceRectInitialWidth = drawSize.width * PLAYBACK_VIDEO_CIRCLE_SIZE_PERCENT // 40% of drawing width
            val playbackSourceRectInitialHeight: Float // calculated by video sizes
            // Landscape sources give the 40% to the height and derive the width from the aspect;
            // portrait sources keep the width and derive the height. Example: a 1080x1920 canvas
            // and a 1920x1080 video give height 432 and width 768.
            if (playbackVideoSize.width >= playbackVideoSize.height) {
                playbackSourceRectInitialHeight = playbackSourceRectInitialWidth
                playbackSourceRectInitialWidth = playbackSourceRectInitialHeight / playbackVideoSize.height * playbackVideoSize.width
            } else {
                playbackSourceRectInitialHeight = playbackSourceRectInitialWidth / playbackVideoSize.width * playbackVideoSize.height
            }
            val clipOffsetX: Float
            val clipOffsetY: Float
            // Centers a square whose side is the shorter side: in the example clipOffsetX = (768 -
            // 432)/2 = 168 and clipOffsetY = 0.
            if (playbackSourceRectInitialWidth >= playbackSourceRectInitialHeight) {
                clipOffsetY = 0f
                clipOffsetX = (playbackSourceRectInitialWidth / 2f) - (playbackSourceRectInitialHeight / 2f)
            } else {
                clipOffsetY = (playbackSourceRectInitialHeight / 2f) - (playbackSourceRectInitialWidth / 2f)
                clipOffsetX = 0f
            }

            // size and rect of source on drawing canvas
            val playbackSourceRect = RectF(0f, 0f, playbackSourceRectInitialWidth, playbackSourceRectInitialHeight)
            val playbackSourceOffset = scaleInSize(physicalScreenSize, PointF(startOffsetPx, topOffsetPx), drawSize)
            // The term in parentheses is the physical screen width scaled to the canvas height. So
            // x starts at the left edge of a screen-aspect area centered on the canvas, plus the
            // scaled start offset. The clip offsets are subtracted so that the visible square, not
            // the full source, begins at that point.
            playbackSourceRect.offset(
                    drawSize.width / 2f - (drawSize.height.toFloat() / physicalScreenSize.height * physicalScreenSize.width) / 2f + playbackSourceOffset.x - clipOffsetX,
                    playbackSourceOffset.y - clipOffsetY
            )

            // clip rect according to drawing rect
            val initialRoundRadius = playbackSourceRectInitialHeight
            val path = Path()
            // In the example the clip spans x 168..600 and y 0..432 of the 768x432 source.
            path.addRoundRect(
                    clipOffsetX,
                    clipOffsetY,
                    playbackSourceRectInitialWidth - clipOffsetX,
                    playbackSourceRectInitialHeight - clipOffsetY,
                    initialRoundRadius,
                    initialRoundRadius,
                    Path.Direction.CW
            )
            val playbackSourceScreenArea = Rect()
            playbackSourceRect.roundOut(playbackSourceScreenArea)
            return PiPParamsSourceDrawData(
                    playbackSourceScreenArea,
                    PathShape(path, playbackSourceRectInitialWidth, playbackSourceRectInitialHeight)
            )
        }

        /**
         * Fits the window inside a box 40% of the canvas width by 30% of the canvas height,
         * keeping the whole frame with rounded corners and no crop.
         */
        private fun calculateWindowedSquareDrawParams(
                drawSize: Size,
                playbackVideoSize: Size
        ): PiPParamsSourceDrawData {
            val videoRadiusDp = scaleInSize(
                    physicalScreenSize,
                    PointF(videoRadiusPx, videoRadiusPx),
                    drawSize
            )

            // size and rect of source on drawing canvas
            var playbackSourceRectInitialWidth = drawSize.width * PLAYBACK_VIDEO_CIRCLE_SIZE_PERCENT // 40% of drawing width
            var playbackSourceRectInitialHeight = drawSize.height * PLAYBACK_VIDEO_MAX_HEIGHT_PERCENT // 30% of available height

            // A source wider than the box keeps the width and derives the height; otherwise it
            // keeps the height and derives the width. On a 1080x1920 canvas the box is 432x576, so
            // a 1920x1080 video gets height 243 and a 1080x1920 video gets width 324.
            val radius = if (playbackVideoSize.width.toDouble() / playbackVideoSize.height >= playbackSourceRectInitialWidth / playbackSourceRectInitialHeight) {
                playbackSourceRectInitialHeight = playbackSourceRectInitialWidth / playbackVideoSize.width * playbackVideoSize.height
                videoRadiusDp.x
            } else {
                playbackSourceRectInitialWidth = playbackSourceRectInitialHeight / playbackVideoSize.height * playbackVideoSize.width
                videoRadiusDp.y
            }

            val playbackSourceRect = RectF(0f, 0f, playbackSourceRectInitialWidth, playbackSourceRectInitialHeight)
            val playbackSourceOffset = scaleInSize(physicalScreenSize, PointF(startOffsetPx, topOffsetPx), drawSize)
            // Uses the same anchor as the circle window, but with no clip offset, since the path
            // covers the whole source.
            playbackSourceRect.offset(
                    drawSize.width / 2f - (drawSize.height.toFloat() / physicalScreenSize.height * physicalScreenSize.width) / 2f + playbackSourceOffset.x,
                    playbackSourceOffset.y
            )

            val path = Path()
            path.addRoundRect(
                    0f,
                    0f,
                    playbackSourceRectInitialWidth,
                    playbackSourceRectInitialHeight,
                    radius,
                    radius,
                    Path.Direction.CW
            )
            val playbackSourceScreenArea = Rect()
            playbackSourceRect.roundOut(playbackSourceScreenArea)
            return PiPParamsSourceDrawData(
                    playbackSourceScreenArea,
                    PathShape(path, playbackSourceRectInitialWidth, playbackSourceRectInitialHeight)
            )
        }

        private fun calculateWindowedDrawParams(
                drawSize: Size,
                imageSize: Size
        ): PiPParamsSourceDrawData {
            // Chooses the window shape from appliedRectAction. Any other stored value throws
            // IllegalArgumentException, and handleAction stores such values for actions outside
            // its named cases, such as SwitchHorizontal.
            return when (appliedRectAction) {
                EditorPipLayoutAction.Round -> calculateWindowedCircleDrawParams(drawSize, imageSize)
                EditorPipLayoutAction.Square -> calculateWindowedSquareDrawParams(drawSize, imageSize)
                else -> throw IllegalArgumentException("Not supported mode")
            }
        }

        override fun getAvailableActions(): Set<PipLayoutAction> {
            // Both the window shape and the fit are hidden, so only the other member of each pair
            // is offered.
            return allAvailableActions - appliedRectAction - appliedScaleAction - excludeActions
        }

        override fun getComposition(): PiPParamsComposition {
            // When switched, the roles swap; the first entry always gets the full-screen
            // calculation and the second the window.
            val (firstSourceType, secondSourceType) =
                    if (isSwitchApplied) {
                        Pair(PiPParamsSourceType.EXTRA, PiPParamsSourceType.CAMERA)
                    } else {
                        Pair(PiPParamsSourceType.CAMERA, PiPParamsSourceType.EXTRA)
                    }
            return PiPParamsComposition(
                    listOf(
                            PiPParamsSource(firstSourceType) { drawDestSize, drawSourceSize ->
                                calculateFullScreenSourceDrawParams(drawDestSize, drawSourceSize)
                            },
                            PiPParamsSource(secondSourceType) { drawDestSize, drawSourceSize ->
                                calculateWindowedDrawParams(drawDestSize, drawSourceSize)
                            }
                    )
            )
        }

        /**
         * Centered and Original set the full-screen fit, and SwitchVertical swaps roles. Anything
         * else becomes the window shape and is checked only when a composition lambda runs.
         * Returns this instance.
         */
        override fun handleAction(action: PipLayoutAction): PipLayoutSettings {
            when (action) {
                EditorPipLayoutAction.SwitchVertical -> isSwitchApplied = !isSwitchApplied
                EditorPipLayoutAction.Centered, EditorPipLayoutAction.Original -> appliedScaleAction = action
                else -> appliedRectAction = action
            }

            return this
        }

        companion object {
            /**
             * Fraction of the canvas width used for the circle window's shorter side and for the
             * square window's box width.
             */
            private const val PLAYBACK_VIDEO_CIRCLE_SIZE_PERCENT = 0.4f
            private const val PLAYBACK_VIDEO_MAX_WIDTH_PERCENT =
                PLAYBACK_VIDEO_CIRCLE_SIZE_PERCENT
            /**
             * Fraction of the canvas height used for the square window's box height.
             */
            private const val PLAYBACK_VIDEO_MAX_HEIGHT_PERCENT = .3f
        }

    }

}
