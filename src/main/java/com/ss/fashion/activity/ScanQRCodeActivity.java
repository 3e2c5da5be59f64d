/*
 * Scans a QR code and redeems the voucher it names for the store passed in the storeId extra. Each
 * scanned code builds a lookup URL from NetworkConfig entry 305 and requests a VoucherResponse. A
 * voucher with contents is shown in a yes/no dialog, and yes sends a second request built from
 * entry 306 and the voucher's session. The canScan flag allows one lookup at a time: it is cleared
 * when a lookup starts and set again only by a network error in either request. The answered paths
 * show a dialog whose button finishes the activity.
 */
package com.ss.fashion.activity;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.ss.fashion.model.voucher.VoucherResponse;
import com.ss.fashion.model.voucher.VoucherStatus;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;

import info.androidhive.barcode.BarcodeReader;

import java.lang.ref.WeakReference;
import java.util.List;

public class ScanQRCodeActivity extends BaseActivity implements BarcodeReader.BarcodeReaderListener {

    /**
     * Read by the response callbacks, which return without any UI work when it yields null.
     */
    private WeakReference<ScanQRCodeActivity> activityRef;
    /**
     * Gate against repeated scans: true allows a new lookup. Set to true in onCreate, cleared when
     * a lookup is sent, and set again only in the two error listeners.
     */
    public Boolean canScan;

    @Override
    public void onLocationUpdated(double lat, double lng) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_qrcode);
        activityRef = new WeakReference<ScanQRCodeActivity>(this);
        canScan = true;
    }

    @Override
    public void onScanned(com.google.android.gms.vision.barcode.Barcode barcode) {

        Log.e("depplink fb main", "QRCode: " + barcode.displayValue);

                // storeId is 0 when the launching Intent carries no such extra.
                int storeId = getIntent().getIntExtra("storeId", 0);

                String urlFormat = NetworkConfig.getPrefixedString(305);
                // Fills the format's placeholders with the scanned text and the store id, in that
                // order, for example "ABC" and 7.
                String formattedUrl = String.format(urlFormat, barcode.displayValue, storeId );

                if(canScan) {
                    // Cleared before the request is queued, so a scan that arrives while the
                    // lookup is in flight is dropped.
                    canScan = false;
                    GsonRequest<VoucherResponse> lookupRequest = new GsonRequest<VoucherResponse>(formattedUrl, VoucherResponse.class,
                            new Response.Listener<VoucherResponse>() {
                                @Override
                                public void onResponse(final VoucherResponse response) {

                                    // Activity gone or finishing: the response is dropped and
                                    // canScan stays false.
                                    if (activityRef.get() == null || isFinishing()) {
                                        return;
                                    } else {
                                        // A missing response or missing contents counts as
                                        // failure. The server's message is shown if there is one,
                                        // otherwise a generic error text, and closing the alert
                                        // finishes the activity.
                                        if(response == null || response.getContents() == null){
                                            if(response != null && response.getMessage() != null)
                                                activityRef.get().showAlert(response.getMessage().toString(), new MessageDialog.ButtonClickListener() {
                                                    @Override
                                                    public void onButtonClick() {
                                                        ScanQRCodeActivity.this.finish();
                                                    }
                                                });
                                            else
                                                activityRef.get().showAlert("Có lỗi xảy ra", new MessageDialog.ButtonClickListener() {
                                                    @Override
                                                    public void onButtonClick() {
                                                        ScanQRCodeActivity.this.finish();
                                                    }
                                                });

                                        } else {
                                            // The voucher's description becomes the dialog body.
                                            // The first listener redeems the voucher, and the
                                            // second finishes the activity without redeeming.
                                            activityRef.get().showYesNoDialog(
                                                    "Bạn có dùng voucher này không?",
                                                    response.getContents().getDescription(),
                                                    new MessageDialog.ButtonClickListener() {

                                                        @Override
                                                        public void onButtonClick() {
                                                            final VoucherResponse.Voucher content = response.getContents();
                                                            String urlFormat = NetworkConfig.getPrefixedString(306);
                                                            // The session from the looked-up voucher fills the
                                                            // redeem URL's placeholder, so redeeming needs no
                                                            // second scan.
                                                            String formattedUrl = String.format(urlFormat, content.getSession());

                                                            GsonRequest<VoucherStatus> redeemRequest = new GsonRequest<VoucherStatus>(formattedUrl, VoucherStatus.class,
                                                                    new Response.Listener<VoucherStatus>() {
                                                                        @Override
                                                                        public void onResponse(final VoucherStatus response) {

                                                                            // Same guard as the lookup callback: no UI work once
                                                                            // the activity is gone or finishing.
                                                                            if (activityRef.get() == null || isFinishing()) {
                                                                                return;
                                                                            } else {

                                                                                Log.e("depplink fb main", "Refcode from FB: " + (response != null ? response.getStatus() : null));

                                                                                // Success requires contents to be exactly
                                                                                // Boolean.TRUE. A false or null value goes to the
                                                                                // failure branch, which shows the server message or
                                                                                // the generic text.
                                                                                if(response != null && Boolean.TRUE.equals(response.getContents())) {
                                                                                    activityRef.get().showAlert("Bạn dùng thành công", new MessageDialog.ButtonClickListener() {

                                                                                                @Override
                                                                                                public void onButtonClick() {
                                                                                                    ScanQRCodeActivity.this.finish();
                                                                                                }
                                                                                            }
                                                                                    );
                                                                                } else {
                                                                                    if(response != null && response.getMessage() != null)
                                                                                        activityRef.get().showAlert(response.getMessage().toString(), new MessageDialog.ButtonClickListener() {
                                                                                            @Override
                                                                                            public void onButtonClick() {
                                                                                                ScanQRCodeActivity.this.finish();
                                                                                            }
                                                                                        });
                                                                                    else
                                                                                        activityRef.get().showAlert("Có lỗi xảy ra", new MessageDialog.ButtonClickListener() {
                                                                                            @Override
                                                                                            public void onButtonClick() {
                                                                                                ScanQRCodeActivity.this.finish();
                                                                                            }
                                                                                        });
                                                                                }
                                                                            }
                                                                        }
                                                                    },
                                                                    new Response.ErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                            //handle errors here
                                                                            Log.e("VolleyError==>", "" + error.getMessage());
                                                                            // Only a network error turns scanning back on.
                                                                            // Nothing is shown to the user and the activity
                                                                            // stays open, so the code can be scanned again.
                                                                            canScan = true;
                                                                        }
                                                                    });
                                                            RequestManager.getInstance().add(redeemRequest);
                                                        }
                                                    },
                                                    new MessageDialog.ButtonClickListener() {

                                                        @Override
                                                        public void onButtonClick() {
                                                            ScanQRCodeActivity.this.finish();
                                                        }
                                                    }
                                            );
                                            }
                                        }
                                    }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    //handle errors here
                                    Log.e("VolleyError==>", "" + error.getMessage());
                                    // A failed lookup shows nothing to the user; scanning simply
                                    // resumes with the next reported code.
                                    canScan = true;
                                }
                            });
                    RequestManager.getInstance().add(lookupRequest);
                }

    }

    /**
     * Only single-code scans are handled. This and the remaining listener methods are required by
     * BarcodeReaderListener and do nothing.
     */
    @Override
    public void onScannedMultiple(List<com.google.android.gms.vision.barcode.Barcode> barcodes) {

    }

    @Override
    public void onBitmapScanned(SparseArray<com.google.android.gms.vision.barcode.Barcode> sparseArray) {

    }

    @Override
    public void onScanError(String errorMessage) {

    }

    @Override
    public void onCameraPermissionDenied() {

    }
}
