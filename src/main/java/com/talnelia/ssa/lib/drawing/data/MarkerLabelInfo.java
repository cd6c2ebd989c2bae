package com.talnelia.ssa.lib.drawing.data;

//Информация о метке
public class MarkerLabelInfo extends LabelInfo {

    //ориентация (только два значения)
    public final static int LEFT = 0, RIGHT = 1;

    /**
     * Package-private, so only same-package code such as Marker creates labels. The base
     * constructor sets text to "default" first.
     */
    MarkerLabelInfo() {
        text2 = "default";
        text3 = "default";
        _isSelected = false;
    }

    public String text2;
    public String text3;

    protected boolean _isSelected;

    //ориентация отображения данных ( LEFT или RIGHT )
    //Метка может принимать как LEFT, так и RIGHT (но не одновременно)
    private int _orientation = LEFT;
    public int getOrientation() {
        return _orientation;
    }
    /**
     * Stores any int. Marker only passes the 0 or 1 produced by its averaging.
     */
    public void setOrientation(int value) {
        _orientation = value;
    }
}
