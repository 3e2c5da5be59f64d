// Stand-in for MaterialIntroView: the shape drawn round the target.
package co.mobiwise.materialintro.shape;

public enum ShapeType {
    /**
     * The library's ShapeType also has CIRCLE; only RECTANGLE exists here.
     */
    RECTANGLE
}
