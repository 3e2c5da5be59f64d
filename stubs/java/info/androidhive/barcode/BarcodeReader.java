// Stand-in for the camera barcode reader fragment: there is no camera here, so it shows an empty view; a test
// hands it a read code with read(value), which goes to the host activity's listener as a camera read would.
package info.androidhive.barcode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

public class BarcodeReader extends Fragment {
    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }

    private BarcodeReaderListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BarcodeReaderListener) {
            listener = (BarcodeReaderListener) context;
        }
    }

    /** A code read by the (absent) camera. */
    public void read(String value) {
        // Only displayValue is set; a barcode read by the camera also carries rawValue, format and
        // corner points.
        Barcode barcode = new Barcode();
        barcode.displayValue = value;
        if (listener != null) {
            listener.onScanned(barcode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
