/*
 * Base activity that the app's screens extend. It gives them dialog, progress, toolbar, fragment
 * and permission helpers, plus a location pipeline that keeps the latest coordinates in shared
 * prefs. On each resume, setupLocationClient builds a new WeakLocationListener and connects the
 * Google API client if one exists; this class creates that client only for HomeActivity.
 * onConnected then starts a HandlerThread that runs LocationUpdateTask, which checks permissions
 * and GPS, then passes the last known location to updateLocation or asks for updates on the main
 * looper. updateLocation writes latitude, longitude and a timestamp to prefs before calling the
 * subclass's onLocationUpdated. onPause removes the updates, disconnects, drops the client and
 * quits the thread.
 */
package com.ss.fashion.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ss.fashion.fragment.store.CreateStoreFragment;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.utils.LooperHandler;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.WeakLocationListener;
import com.ss.fashion.view.MessageDialog;

import java.lang.ref.WeakReference;

/**
 * Subclasses must implement onLocationUpdated. The class acts as its own connection callback and
 * as the fused location listener that updateLocation is reached from.
 */
public abstract class BaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Created in onCreate, and again in onResume if it is null. It is shared by both showProgress
     * overloads, hideProgress and the OK button of the Volley error dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Built on the first Volley error and reused for later ones, so only its message changes
     * between errors.
     */
    private MessageDialog errorDialog;
    /**
     * While true, hideProgress leaves the progress dialog up. It changes only through
     * setKeepProgress, so the caller must set it back to false.
     */
    private boolean keepProgress;
    /**
     * Requested with request code 2, the only code that onRequestPermissionsResult handles.
     */
    private static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Started in onConnected. It is quit in onPause and at the start of every permission result.
     */
    private HandlerThread locationThread;
    /**
     * Replaced on every setupLocationClient call. The same instance must be passed to
     * removeLocationUpdates as was passed to requestLocationUpdates, or the updates stay
     * registered.
     */
    public WeakLocationListener locationHelper;
    /**
     * Static, so pausing affects every activity of this type at once. While it is true,
     * updateLocation drops each location it receives.
     */
    public static boolean locationUpdatesPaused;
    /**
     * Set to null in onPause, so HomeActivity builds a new client on each resume.
     */
    public GoogleApiClient googleApiClient;

    /**
     * Stored in shared prefs so the last position outlives the activity. getLongitude reads it
     * back, with 0 when nothing is stored.
     */
    public void setLongitude(double longitude) {

        SharedPrefs.putDouble("STORED_LONG", longitude);
    }

    /**
     * Called by updateLocation with the coordinates read back from prefs. When the location comes
     * from LocationUpdateTask's last-known path, this call runs on the location thread, not the
     * main thread.
     */
    public abstract void onLocationUpdated(double lat, double lng);

    /**
     * Each show* helper builds a new MessageDialog per call and swallows any exception. A failed
     * string lookup or show therefore just shows nothing.
     */
    public void showDialogRes(int titleId, int messageId, int buttonId) {
        try {
            showAlert(getString(titleId), getString(messageId), getString(buttonId));
        } catch (Exception e) {
        }
    }

    public void showChoiceDialogRes(int messageId, int positiveButtonId, int negativeButtonId, MessageDialog.ButtonClickListener positiveButtonListener, MessageDialog.ButtonClickListener negativeButtonListener) {
        try {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(messageId);
            dialog.setPositiveButton(positiveButtonId, positiveButtonListener);
            dialog.setNegativeButton(negativeButtonId, negativeButtonListener);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void showMessageDialog(int messageId, MessageDialog.ButtonClickListener okButtonListener) {
        try {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(messageId);
            dialog.setPositiveButton(R.string.lb_ok, okButtonListener);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void showYesNoDialogRes(int messageId, MessageDialog.ButtonClickListener yesButtonListener, MessageDialog.ButtonClickListener noButtonListener) {
        try {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(messageId);
            dialog.setPositiveButton(R.string.lb_ok, yesButtonListener);
            dialog.setNegativeButton(R.string.lb_no, noButtonListener);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void showTitledDialog(int titleId, String message, int buttonText) {
        try {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(titleId);
            dialog.setMessage(message);
            dialog.setPositiveButton(buttonText, null);
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fused location updates enter the same path as the last known location, so they are
        // stored and forwarded in the same way.
        updateLocation(location);
    }

    public void replaceFragment(Fragment fragment, int container,
                                boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (addToBackStack) {
            // The back-stack entry is named after the fragment's class name, which is the name a
            // later pop by name would use.
            transaction.addToBackStack(fragment.getClass().getName());
        }

        // The animations must be set before replace, because a transaction applies them only to
        // operations added after the call.
        transaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        // commit is asynchronous, so the new fragment is not yet attached when this method
        // returns.
        transaction.replace(container, fragment).commit();

    }

    public void showVolleyError(VolleyError error) {
        int message;
        // In Volley, NoConnectionError extends NetworkError, so it would map to the network
        // message even without this branch. Branch order matters only where classes overlap.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            message = R.string.msg_network_error;
        } else if (error instanceof com.android.volley.AuthFailureError || error instanceof com.android.volley.ServerError) {
            message = R.string.msg_general_error;
        } else if (error instanceof NetworkError) {
            message = R.string.msg_network_error;
        } else if (error instanceof ParseError) {
            // For example, a response that cannot be parsed is a ParseError and gets the business
            // error text, not the general one.
            message = R.string.msg_bussiness_error;
        } else {
            message = R.string.msg_general_error;
        }

        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // errors that arrive late are dropped.
        if (!isFinishing()) {
            // The dialog is built once per activity; each error sets its own message.
            if (errorDialog == null) {
                errorDialog = new MessageDialog(this);
                errorDialog.setTitle(R.string.lb_error);
                errorDialog.setPositiveButton(R.string.lb_ok, new MessageDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        // The OK button dismisses the shared progress dialog, not this dialog, and
                        // it does so even while keepProgress is set.
                        progressDialog.dismiss();
                    }
                });
            }
            errorDialog.setMessage(message);
            errorDialog.show();
        }
    }

    /**
     * Needs a layout with R.id.toolbar that contains R.id.toolbar_title. Enabling the up arrow
     * makes taps arrive in onOptionsItemSelected as android.R.id.home, which the subclasses shown
     * here answer with finish.
     */
    public void setToolbarTitle(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void showAlert(int messageId, int buttonId) {
        try {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(messageId);
            dialog.setPositiveButton(buttonId, null);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows why a save was refused: the answer's error message, or the general error when there is
     * no answer.
     */
    public void showSaveError(CommonModel response) {
        // The progress dialog is hidden first so it does not stay up behind the error. It stays up
        // anyway while keepProgress is set.
        hideProgress();
        // A null response shows the general error. Otherwise a non-null getErrorMessage wins, and
        // failing that, String.valueOf turns getMessage into text whatever type it returns.
        showTitledDialog(R.string.lb_error, response == null ? getString(R.string.msg_general_error)
                : response.getErrorMessage() != null ? response.getErrorMessage() : String.valueOf(response.getMessage()), R.string.lb_ok);
    }

    public void showAlert(String message, MessageDialog.ButtonClickListener okButtonListener) {
        try {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(message);
            dialog.setPositiveButton(R.string.lb_ok, okButtonListener);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void showAlert(String title, String message, MessageDialog.ButtonClickListener okButtonListener) {
        try {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitleText(title);
            dialog.setMessage(message);
            dialog.setPositiveButton(R.string.lb_ok, okButtonListener);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void showYesNoDialog(String title, String message, MessageDialog.ButtonClickListener okButtonListener, MessageDialog.ButtonClickListener noButtonListener) {
        try {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitleText(title);
            dialog.setMessage(message);
            dialog.setPositiveButton(R.string.lb_ok, okButtonListener);
            dialog.setNegativeButton(R.string.lb_no, noButtonListener);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void showAlert(String title, String message, String confirmButton) {
        try {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitleText(title);
            dialog.setMessage(message);
            dialog.setPositiveButton(confirmButton, null);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * With true, a caller can chain several requests under one progress dialog, because
     * hideProgress calls in between are ignored until this is set back to false.
     */
    public void setKeepProgress(boolean keepProgress) {
        this.keepProgress = keepProgress;
    }

    protected Uri getResourceUri(int resid) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getResources().getResourcePackageName(resid) + '/' + getResources().getResourceTypeName(resid) + '/' + getResources().getResourceEntryName(resid));
    }

    public void setupLocationClient() {
        // Called on every resume, so a new helper replaces the one that onPause unregistered.
        locationHelper = new WeakLocationListener(this);
        // only the home screen builds its own location client
        if (null == googleApiClient && this instanceof HomeActivity) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (null != googleApiClient)
            googleApiClient.connect();
    }

    public void setLatitude(double lat) {
        // Pairs with getLatitude through the same STORED_LAT key.
        SharedPrefs.putDouble("STORED_LAT", lat);
    }

    public void showAppAlert(int messageRes, int buttonRes) {
        // The fixed string is the title.
        showAlert("Vestra", getString(messageRes), getString(buttonRes));
    }

    /**
     * Null locations and updates while paused are ignored. Values are written to prefs and then
     * read back, so the subclass receives exactly what later getLatitude and getLongitude calls
     * will return.
     */
    public void updateLocation(Location location) {
        if (null != location && !locationUpdatesPaused) {
            setLatitude(location.getLatitude());
            setLongitude(location.getLongitude());
            // The time of the last accepted fix, in epoch milliseconds.
            SharedPrefs.putLong("LastTimeGetLocation", System.currentTimeMillis());
            onLocationUpdated(getLatitude(), getLongitude());
        }
    }

    /**
     * Below API 23, permissions are granted at install, so this returns true. Otherwise it returns
     * false and requests with code 303. Because onRequestPermissionsResult here handles only code
     * 2, a subclass must override it to act on the answer.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int readPermissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        303);
                return false;
            }
        }
        return true;
    }

    /**
     * Works like checkStoragePermission but uses request code 210.
     */
    public boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        210);
                return false;
            }
        }
        return true;
    }

    public void showProgress() {
        try {
            // Does nothing before onCreate has created the dialog, while it is already showing, or
            // while the activity is finishing. Being non-cancelable, it cannot be closed with the
            // back key.
            if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideProgress() {
        try {
            // Skipped while keepProgress is true, so a dialog left up must be closed after
            // keepProgress is set back to false.
            if (progressDialog != null && progressDialog.isShowing() && !keepProgress) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /** The installed build's version code, which an update config's version range is compared against. */
    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, 0 is returned.
            return 0;
        }
    }

    public double getLongitude() {
        // 0 stands for "nothing stored". The place picker branch in onRequestPermissionsResult
        // treats a 0 latitude or longitude as unset.
        return SharedPrefs.getDouble("STORED_LONG", 0d);
    }

    protected HandlerThread startHandlerThread(String name) {
        // The thread is started before it is returned, so getLooper is usable at once. The caller
        // is responsible for quitting it.
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }

    public double getLatitude() {
        return SharedPrefs.getDouble("STORED_LAT", 0d);
    }

    /**
     * Same checks as showProgress(), but with a caller-supplied message, and failures are dropped
     * without a trace.
     */
    public void showProgress(String title) {
        try {
            if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
                progressDialog.setCancelable(false);
                progressDialog.setMessage(title);
                progressDialog.show();
            }
        } catch (Exception ex) {

        }
    }

    protected LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // Asks for a fix about every 10 000 ms but accepts updates as often as every 1 000 ms when
        // another client triggers them.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(102);
        return locationRequest;
    }

    public void showMessage(String message) {
        try {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(message);
            dialog.setPositiveButton(R.string.lb_ok, null);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Hook that LocationUpdateTask calls on the location thread when the GPS provider is off. An
     * override must post any UI work to the main thread.
     */
    protected void onGpsDisabled() {

    }

    /**
     * Falls back to Activity.setTitle when the layout has no toolbar_title view.
     */
    public void setTitleText(String str) {
        TextView tv = (TextView) findViewById(R.id.toolbar_title);
        if (null != tv) {
            tv.setText(str);
        } else {
            setTitle(str);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the place picker result, such as the one launched from
        // onRequestPermissionsResult. The pick is stored as the location without calling
        // onLocationUpdated or updating the timestamp.
        if (requestCode == CreateStoreFragment.PLACE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = com.google.android.gms.location.places.ui.PlacePicker.getPlace(this, data);
                setLatitude(place.getLatLng().latitude);
                setLongitude(place.getLatLng().longitude);

            }
        }

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A new thread is started on each connect. onPause quits the previous one.
        locationThread = startHandlerThread("LocationThread");
        LooperHandler handler = new LooperHandler(locationThread.getLooper());
        // A weak reference, so the queued task does not keep an activity alive after it has been
        // destroyed.
        LocationUpdateTask task = new LocationUpdateTask(new WeakReference<BaseActivity>(this));
        handler.post(task);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, and subclasses call
        // setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (googleApiClient != null) {
                // Unregistered first, so a connection that completes later no longer calls back
                // into this activity.
                googleApiClient.unregisterConnectionCallbacks(this);
                if (googleApiClient.isConnected()) {
                    // Fused location calls need a connected client, which is why removal happens
                    // only inside this check.
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationHelper);
                    googleApiClient.disconnect();
                }
                // Cleared so the next resume builds a fresh client instead of reusing a
                // disconnected one.
                googleApiClient = null;
            }

            if (locationThread != null)
                locationThread.quitSafely();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Runs for every request code. A grant that leads to reconnecting brings a new
        // onConnected, which starts a new thread.
        if (locationThread != null)
            locationThread.quitSafely();

        switch (requestCode) {
            // Code 2 is the one LocationUpdateTask uses when it asks for location permission.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted.
                    if (googleApiClient != null) {
                        googleApiClient.connect();
                    }
                } else {
                    // permission denied: offer the app settings or picking a place by hand
                    showYesNoDialogRes(R.string.request_location_require_message, new MessageDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // On return, onResume runs setupLocationClient again, so the
                            // permission check is redone whenever a client exists.
                            startActivity(intent);
                        }
                    }, new MessageDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick() {
                            com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder intentBuilder = new com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder();
                            Intent intent = null;
                            try {
                                // The picker is centred only when both stored coordinates are
                                // nonzero. With stored values of 0 and 105.8, for example, no
                                // bounds are set.
                                if (getLatitude() != 0 && getLongitude() != 0) {
                                    LatLng latLong = new LatLng(getLatitude(), getLongitude());
                                    // The bounds contain a single point, the stored location.
                                    intentBuilder.setLatLngBounds(LatLngBounds.builder().include(latLong).build());
                                }
                                intent = intentBuilder.build(BaseActivity.this);

                                // onActivityResult stores the pick only for
                                // CreateStoreFragment.PLACE_REQUEST_CODE.
                                startActivityForResult(intent, CreateStoreFragment.PLACE_REQUEST_CODE);
                            } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
                                // The picker is not shown when Play services are missing or need
                                // repair; the error is only printed.
                                e.printStackTrace();
                            } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupLocationClient();


        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Reads the last known location off the main thread and falls back to
     * requesting location updates on the main looper when there is none.
     */
    private static class LocationUpdateTask implements Runnable {
        /**
         * Read with get() before each use, so every access sees whether the activity has been
         * collected meanwhile.
         */
        private WeakReference<BaseActivity> activityRef;

        public LocationUpdateTask(WeakReference<BaseActivity> activityWeakReference) {
            activityRef = activityWeakReference;
        }

        @Override
        public void run() {
            // Stops here if the activity has already been garbage collected.
            if (activityRef.get() == null)
                return;
            if (Build.VERSION.SDK_INT >= 23) {
                int fineCheck = ActivityCompat.checkSelfPermission(activityRef.get(), Manifest.permission.ACCESS_FINE_LOCATION);
                int coarseCheck = ActivityCompat.checkSelfPermission(activityRef.get(), Manifest.permission.ACCESS_COARSE_LOCATION);
                if (fineCheck != PackageManager.PERMISSION_GRANTED
                        && coarseCheck != PackageManager.PERMISSION_GRANTED) {
                    // This only asks and does not wait. The code carries on, and if the fused call
                    // below fails without permission, the catch logs the failure.
                    activityRef.get().requestPermissions(locationPermissions, 2);
                }
            }

            LocationManager manager = (LocationManager) activityRef.get().getSystemService(Context.LOCATION_SERVICE);
            // A disabled GPS provider only triggers the hook; the location is still read, and
            // other providers may supply it.
            if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                activityRef.get().onGpsDisabled();
            }
            try {

                // Runs on the location thread, so a location found here is stored without waiting
                // for the main thread.
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(activityRef.get().googleApiClient);
                if (lastLocation != null) {
                    activityRef.get().updateLocation(lastLocation);
                } else {
                    // requestLocationUpdates needs a thread with a Looper, and callbacks then
                    // arrive on that looper. The main looper keeps running after onPause quits the
                    // location thread.
                    new LooperHandler(activityRef.get().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= 23) {
                                int fineCheck = ActivityCompat.checkSelfPermission(activityRef.get(), Manifest.permission.ACCESS_FINE_LOCATION);
                                int coarseCheck = ActivityCompat.checkSelfPermission(activityRef.get(), Manifest.permission.ACCESS_COARSE_LOCATION);
                                if (fineCheck != PackageManager.PERMISSION_GRANTED
                                        && coarseCheck != PackageManager.PERMISSION_GRANTED) {
                                    activityRef.get().requestPermissions(locationPermissions, 2);
                                }
                            }
                            try {
                                // googleApiClient is read when this runs. After onPause has set it
                                // to null, the call fails and is logged.
                                LocationServices.FusedLocationApi.requestLocationUpdates(activityRef.get().googleApiClient, activityRef.get().createLocationRequest(),
                                        activityRef.get().locationHelper);
                            } catch (Exception ex) {
                                Logger.error(ex);
                            }
                        }
                    });
                }

            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }
}
