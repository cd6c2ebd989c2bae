/*
 * Holds an RGBA color as four public floats, built either from separate components or by scaling
 * another color.
 */
package com.talnelia.ssa.lib.drawing.data;

public class Color4f {
    /**
     * Negative red, green and blue become 0, while alpha is kept as given.
     */
    public Color4f(float r, float g, float b, float a) {
        if (g < 0) g = 0;
        if (b < 0) b = 0;
        if (r < 0) r = 0;
        red = r;
        green = g;
        blue = b;
        alpha = a;
    }

    /**
     * Multiplies red, green and blue by scale and keeps alpha, so 0.5 turns (0.8, 0.4, 0.2, 1)
     * into (0.4, 0.2, 0.1, 1).
     */
    public Color4f(Color4f color, float scale) {
        red = color.red * scale;
        green = color.green * scale;
        blue = color.blue * scale;
        alpha = color.alpha;
    }

    public float red;
    public float green;
    public float blue;
    public float alpha;
}
