/*
 * Turns a pixel rectangle into texture coordinates from 0 to 1; in a 256-wide texture, x 64 and
 * width 32 give u1 0.25 and u2 0.375.
 */
package com.talnelia.ssa.drawing.labels;

class TextureRegion {
    float u1, v1;
    float u2, v2;

    TextureRegion(float texWidth, float texHeight, float x, float y, float width, float height) {
        u1 = x / texWidth;
        v1 = y / texHeight;
        u2 = u1 + width / texWidth;
        v2 = v1 + height / texHeight;
    }
}
