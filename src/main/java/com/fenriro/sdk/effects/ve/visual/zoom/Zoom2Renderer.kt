/*
 * Configures the adaptive renderer with a pass-through vertex shader and a radial warp fragment
 * shader driven by iTime.
 */
package com.fenriro.sdk.effects.ve.visual.zoom

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Remaps each pixel's distance d from the centre to d(1 + k d²), where k = fract(2·iTime) - 1
 * climbs from -1 toward 0 every half second. At k = -1, d = 0.5 samples at 0.375, which magnifies
 * the middle; the warp fades as k nears 0.
 */
internal class Zoom2Renderer(drawSize: Size) : AdaptiveVisualEffectRenderer(
    //@formatter:off
    vertexShaderCode = """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    out vec2 texCoordVarying;

    void main()
    {
        gl_Position = position;
        texCoordVarying = texCoord;
    }
""",
    fragmentShaderCode = """#version 300 es
    precision highp float;
    in vec2 texCoordVarying;
    uniform sampler2D iChannel0;
    uniform float     iTime;

    out vec4 frag_color;

    void main()
    {
        vec2 uv = texCoordVarying - vec2(0.5);
        
        float d = length(uv);
        float k = fract(iTime * 2.0) - 1.0;

        d = d * (1.0 + k * d * d);
        frag_color = texture(iChannel0, vec2(0.5) + normalize(uv) * d);
    }

""",
    drawSize = drawSize
)
