/*
 * Lets the user edit a profile (first name, last name, age, one of two sex options and an avatar),
 * prefilled from SharedPrefs and sent to the server from the save menu item. onCreate builds the
 * views and then fills them. Tapping the avatar opens a dialog that starts the camera or the
 * gallery, and onActivityResult turns the chosen picture into a Base64 JPEG held in avatarBase64
 * until the next save. saveProfile posts a LoginRequest with update set. A response with code 200
 * rewrites the stored profile, token and avatar URL, clears Fresco's cached copies of that avatar
 * and finishes the activity.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valtatec.R;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ss.fashion.model.login.LoginRequest;
import com.ss.fashion.model.login.LoginResponse;
import com.ss.fashion.utils.AppUtils;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private EditText firstNameField;

    private EditText lastNameField;

    private EditText ageField;

    private MaterialSpinner sexSpinner;

    private SimpleDraweeView avatarView;

    /**
     * Base64 JPEG of the last picked avatar, null until onActivityResult encodes one. saveProfile
     * attaches it only when non-blank, so a save without a new picture sends no avatar field.
     */
    private String avatarBase64;

    /**
     * Set in onCreate. The network callbacks read it and skip all UI work when get() returns null.
     */
    private WeakReference<ProfileActivity> activityRef;

    /**
     * Last source chosen in the avatar dialog: 0 for camera, 1 for gallery, -1 before any choice.
     * onRequestPermissionsResult reopens the camera only for 0, so any other value, including -1,
     * reopens the gallery.
     */
    private int pendingSourceChoice = -1;

    /**
     * Must run before loadSavedProfile, which writes into the views looked up here. Avatar taps
     * are routed to this activity's onClick.
     */
    private void initViews() {

        firstNameField = (EditText) findViewById(R.id.edt_first_name);
        lastNameField = (EditText) findViewById(R.id.edt_last_name);
        ageField = (EditText) findViewById(R.id.edt_age);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(this);

        sexSpinner = (MaterialSpinner) findViewById(R.id.sp_sex);

        //Creating the ArrayAdapter instance having the sex options
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, Arrays.asList("Nam", "Nữ"));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        sexSpinner.setAdapter(adapter);

    }

    /**
     * Fills the form from the SharedPrefs keys that a successful save writes. Age is shown only
     * when the stored value is above zero, so a stored 0 leaves the field empty instead of showing
     * "0".
     */
    private void loadSavedProfile() {

        firstNameField.setText(SharedPrefs.getString("fname", ""));
        lastNameField.setText(SharedPrefs.getString("lname", ""));

        if(SharedPrefs.getInt("age",0) > 0) {
            ageField.setText(SharedPrefs.getIntOrDefault("age") + "");
        }

        if(!StringUtils.isBlank(SharedPrefs.getString("sex", ""))) {
            // A stored sex equal to "Nam" in any letter case selects position 1, and any other
            // non-blank value selects position 2. A blank value leaves the spinner as it is.
            if("Nam".equalsIgnoreCase(SharedPrefs.getString("sex", ""))) {
                sexSpinner.setSelection(1);
            } else {
                sexSpinner.setSelection(2);
            }
        }

        // Fresco loads the avatar from the stored URL. A successful save sets that URL either as
        // baseUrl plus the server's avatarFaby path or as the server's avatar value unchanged.
        if (!StringUtils.isBlank(SharedPrefs.getString("userAvatar", ""))) {
            avatarView.setImageURI(Uri.parse(SharedPrefs.getString("userAvatar", "")));
        }

    }

    /**
     * Sends the form as an update. The progress shown here is hidden again by either response
     * callback or by onPause. Blank or invalid fields are left out of the request instead of being
     * sent empty.
     */
    private void saveProfile() {
        showProgress();

        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        // Empty or non-numeric age text, such as "" or "2a", becomes 0. A value of 0 is then left
        // out of the request, as is any negative value.
        int age = 0;
        try {
            age = Integer.parseInt(ageField.getText().toString());
        } catch (NumberFormatException ex) {
            age = 0;
        }
        // The check below drops a null or blank selection, and also one equal to "sex" in any
        // letter case.
        String sex = (String) sexSpinner.getSelectedItem();

        // The token and user id are read from SharedPrefs and are always sent. The optional fields
        // below are set only when they carry a value.
        final LoginRequest request = new LoginRequest();
        request.setToken(SharedPrefs.getStringOrDefault("userToken"));
        request.setId(SharedPrefs.getIntOrDefault("userid"));
        request.setUpdate(true);

        if(!StringUtils.isBlank(firstName)) {
            request.setFirstName(firstName);
        }

        if(!StringUtils.isBlank(lastName)) {
            request.setLastName(lastName);
        }

        if(!StringUtils.isBlank(sex) && !"sex".equalsIgnoreCase(sex)) {
            request.setSex(sex);
        }

        if(age > 0) {
            request.setAge(age);
        }

        if(!StringUtils.isBlank(avatarBase64)) {
            request.setAvatarFaby(avatarBase64);
        }

        Gson gson = new Gson();
        String json = gson.toJson(request, LoginRequest.class);
        // The request body carries the user token, so it is not written to the log
        Logger.info("Login request sent");
        JsonObjectRequest jsonRequest = null;
        try {
            jsonRequest = new JsonObjectRequest(NetworkConfig.getPrefixedString(242),
                    new JSONObject(json),
                    new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    // The response can arrive after the activity is gone. Returning here keeps the
                    // callback from touching a collected activity.
                    if(activityRef.get() == null) {
                        return;
                    }

                    activityRef.get().hideProgress();

                    Gson gson = new Gson();
                    try {
                        LoginResponse loginResponse = gson.fromJson(response.toString(), LoginResponse.class);

                        // Only code 200 counts as success. Any other code shows the business-error
                        // dialog and keeps the activity open, so the user can save again.
                        if (200 == loginResponse.getCode()) {

                            SharedPrefs.putString("isLogin", "YES");
                            SharedPrefs.putInt("userid", loginResponse.getContents().getId());
                            SharedPrefs.putString("fname", loginResponse.getContents().getFirstName());
                            SharedPrefs.putString("lname", loginResponse.getContents().getLastName());
                            SharedPrefs.putString("sex", loginResponse.getContents().getSex());
                            SharedPrefs.putInt("age", loginResponse.getContents().getAge());

                            // Joins the two names with one space, so first "Ann" and last "Lee"
                            // give "Ann Lee".
                            String displayName = loginResponse.getContents().getFirstName() + " " + loginResponse.getContents().getLastName();
                            SharedPrefs.putString("username", displayName);

                            // avatarFaby has NetworkConfig.baseUrl put in front of it. avatar is
                            // used only when avatarFaby is blank, and is stored as it is. Both
                            // branches clear the memory, buffered disk and file caches for that
                            // URL, so Fresco reloads the new picture instead of showing a copy
                            // cached under the same address.
                            if (!StringUtils.isBlank(loginResponse.getContents().getAvatarFaby())) {
                                SharedPrefs.putString("userAvatar", NetworkConfig.baseUrl + loginResponse.getContents().getAvatarFaby());

                                Uri uri = Uri.parse(SharedPrefs.getString("userAvatar", ""));
                                Fresco.getImagePipeline().evictFromMemoryCache(uri);

                                Fresco.getImagePipelineFactory().getMainBufferedDiskCache().remove(new com.facebook.cache.common.SimpleCacheKey(SharedPrefs.getString("userAvatar", "")));
                                FileCache fileCache = Fresco.getImagePipelineFactory().getMainFileCache();

                                fileCache.remove(new com.facebook.cache.common.SimpleCacheKey(SharedPrefs.getString("userAvatar", "")));
                            } else if (!StringUtils.isBlank(loginResponse.getContents().getAvatar())) {
                                SharedPrefs.putString("userAvatar", loginResponse.getContents().getAvatar());

                                Uri uri = Uri.parse(SharedPrefs.getString("userAvatar", ""));
                                Fresco.getImagePipeline().evictFromMemoryCache(uri);

                                Fresco.getImagePipelineFactory().getMainBufferedDiskCache().remove(new com.facebook.cache.common.SimpleCacheKey(SharedPrefs.getString("userAvatar", "")));
                                FileCache fileCache = Fresco.getImagePipelineFactory().getMainFileCache();

                                fileCache.remove(new com.facebook.cache.common.SimpleCacheKey(SharedPrefs.getString("userAvatar", "")));
                            }

                            // The stored token is replaced with the one from the response, so
                            // later requests use the new token.
                            SharedPrefs.putString("userToken", loginResponse.getContents().getToken());

                            activityRef.get().finish();

                        } else {
                            activityRef.get().showDialogRes(R.string.lb_error, R.string.msg_bussiness_error, R.string.lb_ok);
                        }
                    } catch (Exception e) {
                        // Parse failures, for example a response with no contents, are only
                        // logged. The progress is already hidden and the activity stays open.
                        Logger.error(e);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Hides the progress and shows the Volley error only while the activity is
                    // still alive. The log line runs in both cases.
                    if(activityRef.get() != null) {
                        activityRef.get().hideProgress();
                        activityRef.get().showVolleyError(error);
                    }
                    VolleyLog.d("Error: ", error.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager.getInstance().add(jsonRequest);

    }

    /**
     * Always returns the same file name in the cache directory. Each capture therefore overwrites
     * the previous one, and onActivityResult finds the new picture by calling this again.
     */
    private File createAvatarFile() {

        return new File(getCacheDir(), "faby_user_avatar.jpg");
    }

    /**
     * Turns a content URI into a filesystem path by reading the MediaStore DATA column of the
     * first row. loadInBackground is called directly here, so the query runs synchronously on the
     * calling thread.
     */
    public String getPathFromUri(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor =loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * Returns without starting the camera when checkCameraPermission reports false, and
     * onRequestPermissionsResult calls this again once permission is granted. The camera app
     * writes the full picture to the cache file through a FileProvider URI. That authority must
     * match a provider declared for the app whose paths cover the cache directory. Request code 0
     * marks the result as a camera capture.
     */
    public void openCamera() {

        if(!checkCameraPermission()) {
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File captureFile = createAvatarFile();

        Uri uriFile = FileProvider.getUriForFile(getApplicationContext(), "com.valtatec.fileprovider", captureFile);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
        startActivityForResult(intent, 0);
    }

    /**
     * Uses the same permission pattern with checkStoragePermission. Request code 1 sends the
     * picked picture's URI through getPathFromUri in onActivityResult.
     */
    public void openGallery() {

        if(!checkStoragePermission()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick is ignored and leaves avatarBase64 unchanged.
        if (resultCode == Activity.RESULT_OK) {

            Uri uri;
            File file;
            // For the camera the returned Intent is not read, because the picture is already in
            // the fixed cache file passed as EXTRA_OUTPUT.
            if (requestCode == 0) {
                uri = Uri.fromFile(createAvatarFile());
                file = createAvatarFile();
            } else {
                uri = data.getData();
                // A picture without a file path fails below like an unreadable one.
                String path = getPathFromUri(uri);
                file = path != null ? new File(path) : null;
            }

            // The preview is set before encoding, so it appears even when the encoding below fails
            // and avatarBase64 keeps its previous value.
            avatarView.setImageURI(uri);
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG at quality 50 makes the upload smaller. Base64.DEFAULT inserts line breaks
                // into the encoded text, which then goes into the JSON body unchanged.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                byte[] imageBytes = AppUtils.readAllBytes(new ByteArrayInputStream(baos.toByteArray()));
                avatarBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    @Override
    public void onLocationUpdated(double lat, double lng) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // Only the avatar view is given this listener, in initViews.
            case R.id.iv_avatar:
                showAvatarPicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        // activityRef is set before anything can start a request, and initViews has to come before
        // loadSavedProfile.
        activityRef = new WeakReference<ProfileActivity>(this);
        initViews();
        setToolbarTitle("Profile");
        loadSavedProfile();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Logger.debug("" + position);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;

            // Saving does not finish the activity here. That happens in the response callback,
            // after a code 200.
            case R.id.save_profile:
                saveProfile();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the progress so it is not left over a paused screen. A response that arrives later
        // calls hideProgress again.
        hideProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the first grant result is checked. On a grant, it retries the source stored in
        // pendingSourceChoice, which showAvatarPicker records after the first attempt has returned
        // for lack of permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
            if(pendingSourceChoice == 0) {
                openCamera();
            } else {
                openGallery();
            }
        }
    }

    /**
     * Item 0 opens the camera and item 1 opens the gallery. The choice is recorded right after the
     * open call, which is still before any permission result can arrive, and the dialog closes on
     * the first tap.
     */
    private void showAvatarPicker() {
        final CharSequence avatarSource[] = {"Chụp ảnh", "Chọn ảnh từ máy"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(avatarSource, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which)
                {
                    case 0:
                        openCamera();
                        break;

                    case 1:
                        openGallery();
                        break;
                }

                pendingSourceChoice = which;

                dialog.dismiss();
            }
        });
        builder.show();
    }

}
