/*
 * Declares text label drawing grouped by begin and end: begin takes a viewport or a rotation, plus
 * a projection matrix; draw places strings; the getters measure text.
 */
package com.talnelia.ssa.lib.drawing.graphComponent.managers.interfaces;

public interface IFontLabelManager {
    void begin(float viewportWidth, float viewportHeight, float viewportX, float viewportY, float[] screenProjectionMatrix);

    void begin(float[] rotationMatrix, float[] screenProjectionMatrix);

    void draw(String text, double x, double y);

    void end();

    float getLength(String text);

    float getTextWidth(String text);

    float getHeight();

    float getCharHeight();
}
