/*
 * Holds GLSL ES 3.00 shader sources for a VHS-style pass and builds the text layout for its
 * on-screen labels. The vertex source passes positions and coordinates through. One fragment
 * source copies the input, and the other sharpens, tone-maps, adds grain and draws bouncing
 * horizontal tear bands. getConstVHS2Text writes each label through print into one flat list of
 * (column, row, code) triples, so a reader must take it three values at a time.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.os.Build
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.min

/**
 * Lifts the 3-component position to clip space with w fixed at 1 and hands the texture coordinate
 * on unchanged.
 */
private const val vertex_common =
   """#version 300 es
   in vec3 position;
   in vec2 texCoord;
   out vec2 texCoordVarying;
   void main()
   {
   gl_Position = vec4(position, 1.0);
   texCoordVarying = texCoord;
   }
"""

/**
 * Samples iChannel0 at the interpolated coordinate at low precision, giving a straight copy of the
 * input.
 */
private const val fragment_copy_input =
   """#version 300 es
    precision lowp float;
    precision lowp sampler2D;
    uniform sampler2D iChannel0;
    
    layout(location = 0) out vec4 frag_color; 
    in vec2 texCoordVarying;
    
    void main()
    {
        frag_color = texture(iChannel0, texCoordVarying);
    }
"""

/**
 * Splits each of 250 rows into a random count of up to 36 cells, re-rolled as iTime changes, and
 * hashes each cell to decide on a 0.6 white tear. Rows with uv.y between 0.03 and 0.9 need value
 * above 0.95 and random(grid) at most 0.05. Other rows use a 0.92 threshold and 1.5 times the
 * grain. Sharpening is 5 times the texel minus four neighbours, which leaves flat areas unchanged.
 * The Bezier y curve then maps 0 to 24/255 and 0.5 to about 0.68. Grain in [-0.07, 0.07) is scaled
 * by 0.4.
 */
private const val fragment_effect_vhs2 =
"""#version 300 es
    precision highp float;

    uniform sampler2D iChannel0;
    uniform float iTime;
        
    in vec2 texCoordVarying;
        
    layout(location = 0) out vec4 out_color;
        
    float grain(vec2 uv)
    {
       const float strength = 14.0;
            
       float x = (uv.x + 4.0 ) * (uv.y + 4.0 ) * (iTime * 10.0);
       float grain = (mod((mod(x, 13.0) + 1.0) * (mod(x, 123.0) + 1.0), 0.01) - 0.005) * strength;
            
       return grain;
    }
        
    float random (in float x)
    {
       return fract(sin(x) * 10000.0);
    }
        
    float random (in vec2 st)
    {
       return fract(sin(dot(st.xy, vec2(12.9898,78.233))) * 43758.5453123);
    }
        
    float ease_in_out_bounce(float t)
    {
       if (t < 0.5) {
          return 8.0 * pow(2.0, 8.0 * (t - 1.0)) * abs(sin(t * 3.14 * 7.0));
       }
            
       return 1.0 - 8.0 * pow(2.0, -8.0 * t) * abs(sin(t * 3.14 * 7.0));
    }
        
    // Cubic Bezier
    float get_y_pos_cubic_bezier(float x)
    {
       // x *= 255.0;
       float p1 = pow(1.0 - x, 3.0); // * vec2(0.0, 0.1) +
       float p2 = 3.0 * x * pow(1.0 - x, 2.0);// * vec2(0.53, 0.59) +
       float p3 = 3.0 * x * x * (1.0 - x);// * vec2(0.88, 0.89) +
       float p4 = x * x * x;//  * vec3(1.0, 1.0);
            
       vec2 p = p1 * vec2(0.0, 24.0 / 255.0) + p2 * vec2(131.0 / 255.0, 148.0 / 255.0) + p3 * (226.0 / 255.0, 221.0 / 255.0) + p4 * vec2(255.0 / 255.0, 255.0 / 255.0);
       return p.y;
    }
        
    void main()
    {
       vec2 st = texCoordVarying;
       vec2 uv = st;
       float time = iTime;
            
       vec2 grid = vec2(random(time * floor(uv.y * 250.0)) * random(time) * 36.0, 1.0);
       if (grid.x < 0.0) {
          grid.x = 1.0;
       }
       st *= grid;
            
       vec2 ipos = floor(st);
       vec2 fpos = fract(st);
            
       float distortion = 0.0;
            
       float value = random(ipos.yx + grid * 2000.0);
       value = value * value;
            
       float grain = grain(uv);
       if (1.0 - uv.y > 0.1 && 1.0 - uv.y < 0.97) {
          if (value > 0.95) {
                distortion = 0.6;
          }
          value = random (grid);
          if (value > 0.05) {
                distortion = 0.0;
          }
       } else {
          if (value > 0.92) {
                distortion = 0.6;
          }
          grain *= 1.5;
       }

        vec2 pix = 1.0 / vec2(textureSize(iChannel0, 0).xy);

        vec3 tex = 5.0 * texture(iChannel0, uv).rgb
            - texture(iChannel0, uv + vec2(pix.x, 0.0)).rgb
            - texture(iChannel0, uv - vec2(pix.x, 0.0)).rgb
            - texture(iChannel0, uv + vec2(0.0, pix.y)).rgb
            - texture(iChannel0, uv - vec2(0.0, pix.y)).rgb;

       tex.r = get_y_pos_cubic_bezier(tex.r);
       tex.g = get_y_pos_cubic_bezier(tex.g);
       tex.b = get_y_pos_cubic_bezier(tex.b);
       // tex *= 0.0;
       vec3 color = tex;
            
       distortion *= ease_in_out_bounce(1.0 - fpos.x);
       color += vec3(distortion) + grain * 0.4;
            
       out_color = vec4(color, 1.0);
    }    
"""

/**
 * SimpleDateFormat keeps mutable state, so this shared 24-hour hours:minutes formatter must not be
 * used by several threads at once.
 */
internal val FORMAT_TIME = SimpleDateFormat("HH:mm", Locale.ENGLISH)
/**
 * Gives day.month.year followed by the abbreviated English weekday name, under the same
 * single-thread rule as FORMAT_TIME.
 */
internal val FORMAT_DATE = SimpleDateFormat("dd.MM.yyyy EE", Locale.ENGLISH)

/**
 * Lays out the overlay labels (camera, play, source and device model) as symbol codes.
 */
internal fun getConstVHS2Text(symbolsW: Int): IntArray {
    // Every three entries are one character's column, row and code, in the order print appends
    // them.
    val list = ArrayList<Int>()
    print("CAMERA1", 1, 3, list)
    print("PLAY " + "\u007f", 1, 4, list)
    // "SOURCE " is 7 long, so the label spans columns symbolsW - 7 to symbolsW - 2 and leaves the
    // last column blank.
    print("SOURCE", symbolsW - ("SOURCE" + " ").length, 3, list)
    val nameDev = Build.MODEL
    // Caps the model name at symbolsW - 10 characters: the 7 of " PLAY >" plus 3. With symbolsW 30
    // and a 25-character model, 20 characters are kept. When symbolsW is 10 or less, dropLast
    // removes everything and nothing is printed.
    val min = min(symbolsW - (" " + "PLAY " + ">").length - 1 - 2, nameDev.length)
    val deviceName = nameDev.dropLast(nameDev.length - min)
    // Right-aligns the name on row 4 so its last character sits at column symbolsW - 1.
    print(deviceName, symbolsW - deviceName.length, 4, list)
    return list.toIntArray()
}

/**
 * Appends [text] to [list] as one (column, row, character code) triple per character, starting at
 * column [x] of row [y]; the codes index the overlay's symbol atlas (0x7f is the play triangle).
 */
private fun print(text: String, x: Int, y: Int, list: ArrayList<Int>) {
    // Empty text appends nothing, and the x, y, code order must match whatever reads the list.
    text.forEachIndexed { index, char ->
        list.add(x + index)
        list.add(y)
        list.add(char.code)
    }
}
