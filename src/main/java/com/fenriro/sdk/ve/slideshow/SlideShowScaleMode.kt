package com.fenriro.sdk.ve.slideshow

/** How a slide is fitted into the video frame. */
enum class SlideShowScaleMode {
    /** The whole picture is shown, with bars where the aspects differ. */
    SCALE_INSIDE,

    /** Half way between inside and outside: a little cropped, small bars. */
    SCALE_BALANCED,

    /** The picture covers the whole frame, cropped where it is larger. */
    SCALE_OUTSIDE
}
