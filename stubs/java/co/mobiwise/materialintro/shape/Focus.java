// Stand-in for MaterialIntroView: how much of the target the hint points at.
package co.mobiwise.materialintro.shape;

public enum Focus {
    /**
     * Only ALL; the library's Focus also has MINIMUM and NORMAL.
     */
    ALL
}
