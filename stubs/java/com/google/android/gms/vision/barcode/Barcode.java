// Stand-in for a Mobile Vision barcode: the value read from it.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public String displayValue;
}
