// Stand-in for MaterialIntroView: where on the target the hint points.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    /**
     * Only CENTER; the library also has LEFT and RIGHT.
     */
    CENTER
}
