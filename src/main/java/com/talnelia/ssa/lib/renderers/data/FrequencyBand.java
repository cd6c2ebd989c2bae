/*
 * Describes a coloured frequency span with a title and a label position. It can be built from raw
 * values, from a parsed band model (resolving its title and colour strings), or by copying another
 * band. Colour is kept as separate ARGB channels that can be packed into and unpacked from one
 * int. A static fade factor shared by all bands darkens the colour returned by getFadeColor.
 */
package com.talnelia.ssa.lib.renderers.data;

import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.parser.models.FrequencyBandModel;

public class FrequencyBand {
    public long startFrequency;
    public long stopFrequency;
    public String title;
    public int id;
    public int level;
    public int alpha;
    public int red;
    public int green;
    public int blue;
    public boolean labelVisible;
    public double labelXPos;
    public double labelYPos;
    /**
     * Shared by every instance and set only through setFadeDelta. It defaults to 0, so before it
     * is set the fade colour has all three colour channels at 0.
     */
    private static float _fadeDelta;

    public FrequencyBand()
    {
        startFrequency = 0;
        stopFrequency = 0;
        alpha=255;
        red=255;
        green=0;
        blue=0;
        labelVisible=true;
        labelXPos=0;
        labelYPos=0;
    }

    /**
     * Start and stop are scaled by dividerX and truncated to long, for example 2.4 × 1000000 gives
     * 2400000. They are not reordered here, and id and level stay 0.
     */
    public FrequencyBand(String title, double start, double stop, int alpha, int red, int green,int blue, long dividerX) {
        this.title=title;
        startFrequency = (long) (dividerX * start);
        stopFrequency = (long) (dividerX * stop);
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
        labelVisible=true;
        labelXPos=0;
        labelYPos=0;
    }

    public FrequencyBand(FrequencyBandModel band, long dividerX) {
        title = StringManager.instance().getString(band.label);
        startFrequency = (long) (band.start * dividerX);
        stopFrequency = (long) (band.stop * dividerX);
        // The swap keeps startFrequency no greater than stopFrequency even when the model lists
        // them reversed.
        if (startFrequency > stopFrequency) {
            long tmp = startFrequency;
            startFrequency = stopFrequency;
            stopFrequency = tmp;
        }

        // Without a colour, all four channels keep their default of 0. A value that starts with
        // "@string/" is looked up one more time.
        if (band.color != null) {
            String colorStr = StringManager.instance().getString(band.color);
            if (colorStr.startsWith("@string/")) {
                colorStr = StringManager.instance().getString(colorStr.substring("@string/".length()));
            }
            // Expects "#AARRGGBB": the first character is skipped and each pair of digits is read
            // as hex, so "#80FF0000" gives alpha 128 and red 255. A shorter string throws
            // StringIndexOutOfBoundsException.
            alpha = Integer.decode("0x" + colorStr.substring(1, 3));
            red = Integer.decode("0x" + colorStr.substring(3, 5));
            green = Integer.decode("0x" + colorStr.substring(5, 7));
            blue = Integer.decode("0x" + colorStr.substring(7, 9));
        }
        labelVisible=true;
        labelXPos=0;
        labelYPos=0;
    }

    /**
     * Label visibility and position are not copied, so in the copy labelVisible is false and both
     * positions are 0.
     */
    public FrequencyBand(FrequencyBand freqBand) {
        id=freqBand.id;
        title = freqBand.title;
        startFrequency = freqBand.startFrequency;
        stopFrequency = freqBand.stopFrequency;
        alpha = freqBand.alpha;
        red = freqBand.red;
        green = freqBand.green;
        blue = freqBand.blue;
        level = freqBand.level;
    }

    public int getColor() {
        // Because each channel is 0..255, the addition acts like a bitwise OR. Alpha 255 with red
        // 255 gives 0xFFFF0000, which is a negative int.
        return (alpha << 24) + (red << 16) + (green << 8) + blue;
    }

    /**
     * Scales only red, green and blue by the shared factor, clamps negative results to 0 and keeps
     * alpha unchanged. For example, red 200 with a factor of 0.5 gives 100.
     */
    public int getFadeColor(){
        int nRed = (int) (red * _fadeDelta);
        int nGreen = (int) (green * _fadeDelta);
        int nBlue = (int) (blue * _fadeDelta);
        if (nRed < 0) {
            nRed = 0;
        }
        if (nGreen < 0) {
            nGreen = 0;
        }
        if (nBlue < 0) {
            nBlue = 0;
        }
        return (alpha << 24) + (nRed << 16) + (nGreen << 8) + nBlue;
    }

    public static void setFadeDelta(float delta){
        _fadeDelta=delta;
    }

    /**
     * Reverses getColor by masking each byte, so 0xFF804020 gives alpha 255, red 128, green 64 and
     * blue 32.
     */
    public void setColor(int col)
    {
        alpha=(col >> 24) & 0xff;
        red=(col >> 16) & 0xff;
        green=(col >> 8) & 0xff;
        blue=(col) & 0xff;
    }
}
