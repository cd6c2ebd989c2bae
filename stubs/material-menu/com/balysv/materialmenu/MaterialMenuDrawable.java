/*
 * Stand-in for the material-menu library (com.balysv.materialmenu), which no registry here
 * serves; written for this project with only the members the app uses.
 */
package com.balysv.materialmenu;

/**
 * Icon states and transformations that MaterialMenuView takes.
 */
public final class MaterialMenuDrawable {

    /**
     * The icon shown at rest.
     */
    public enum IconState {
        BURGER, ARROW
    }

    /**
     * A transformation between two icons; setTransformationOffset runs it over 0..2.
     */
    public enum AnimationState {
        BURGER_ARROW
    }

    private MaterialMenuDrawable() {
    }
}
