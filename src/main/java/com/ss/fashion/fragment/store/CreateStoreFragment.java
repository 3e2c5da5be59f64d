/*
 * Drives a screen for creating a new store or editing an existing one. The screen is edit mode
 * when the hosting activity's intent carries a "store" extra. It first downloads the province,
 * district and price-segment lists. In edit mode it then downloads the store's details and fills
 * the form with them. City, district and price choices go through RadioSelectionFragment, which
 * reports back through onSelected. Those choices are kept as isSelected flags on the downloaded
 * lists and as the provinceId, districtId and priceValue fields. buildSaveRequest reads the form
 * into a SaveGeneralStore. The same screen also manages store owners, sends sale notifications and
 * starts live streaming, with network callbacks reaching the UI only through weak references.
 */
package com.ss.fashion.fragment.store;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valtatec.LiveStreamActivity;
import com.valtatec.R;
import com.github.johnkil.print.PrintView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.reflect.TypeToken;
import com.ss.fashion.adapter.FilterOptionAdapter;
import com.ss.fashion.adapter.SortAdapter;
import com.ss.fashion.adapter.StoreOwnerAdapter;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.activity.ShopperActivity;
import com.ss.fashion.dialog.RadioSelectionFragment;
import com.ss.fashion.fragment.BaseFragment;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.SearchUserResponse;
import com.ss.fashion.model.Store;
import com.ss.fashion.model.StoreDetailModel;
import com.ss.fashion.model.StoreOwnerResponse;
import com.ss.fashion.model.dto.RadioModel;
import com.ss.fashion.model.request.store.SaveGeneralStore;
import com.ss.fashion.model.response.store.AddressAndPrice;
import com.ss.fashion.utils.AppUtils;
import com.ss.fashion.utils.DatePicker;
import com.ss.fashion.utils.KeyboardUtils;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;
import com.ss.fashion.view.TimePickerFragment;
import com.ss.fashion.view.widget.DividerItemDecoration;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own view clicks through onClick and radio-list picks through onSelected. Most state
 * lives in fields that the network callbacks reach through fragmentRef rather than through an
 * implicit outer reference.
 */
public class CreateStoreFragment extends BaseFragment implements View.OnClickListener, RadioSelectionFragment.SelectionListener {

    /**
     * Request code for choosing a poster image. The chooser is started on the activity, so the
     * result with this code is delivered to the activity, not to this fragment.
     */
    public static int AVATAR_REQUEST_CODE = 13;
    /**
     * Request code for choosing a sale image, started through the activity in the same way as the
     * poster chooser.
     */
    public static int SALE_REQUEST_CODE = 15;

    /**
     * Ids of the chosen province and district, and the value of the chosen price segment. A value
     * of 0 means nothing has been chosen. buildSaveRequest sends priceValue as the segment, so "0"
     * is sent when no segment is picked.
     */
    private int provinceId = 0;
    private int districtId = 0;
    private int priceValue = 0;

    /**
     * Base64 text of an image picked in this session. Each stays empty until setPosterFromPath or
     * setSalePhotoFromPath reads a file, and buildSaveRequest sends the value as it is.
     */
    private String posterBase64 = "";
    private String salePhotoBase64 = "";

    /**
     * Strong reference cast from getActivity() in onCreateView. It is used only by code that runs
     * synchronously on the UI thread; asynchronous callbacks use activityRef instead.
     */
    private ShopperActivity shopperActivity;

    /**
     * Volley callbacks go through these weak references and return early or skip work when get()
     * is null. Once the fragment or activity has been collected, a late response does not touch
     * its views.
     */
    private WeakReference<ShopperActivity> activityRef;
    private WeakReference<CreateStoreFragment> fragmentRef;

    private EditText nameEdit;
    private EditText addressEdit;
    private TextView cityText;
    private TextView districtText;
    private TextView locationText;
    private EditText emailEdit;
    private EditText facebookEdit;
    private EditText websiteEdit;
    private EditText ratingEdit;
    private TextInputLayout ratingInputLayout;
    private EditText phoneEdit;
    private TextView openHourText;
    private TextView closeHourText;
    private TextView priceText;
    private EditText descriptionEdit;
    private EditText salePercentEdit;
    private EditText saleContentEdit;
    private LinearLayout cityLayout;
    private LinearLayout districtLayout;
    private LinearLayout locationLayout;
    private LinearLayout openHourLayout;
    private LinearLayout closeHourLayout;
    private LinearLayout priceLayout;
    private LinearLayout saleFromLayout;
    private LinearLayout saleToLayout;
    private TextView saleFromText;
    private TextView saleToText;
    private ImageView avatarImage;
    private Switch saleSwitch;
    private PrintView uploadPhotoIcon;
    private PrintView uploadSalePhotoIcon;
    private ImageView salePhotoImage;
    private Button liveStreamButton;
    private Button changeOwnerButton;
    private Button sendNotificationButton;

    private ListView userListView;
    private RecyclerView storeOwnerList;
    private EditText searchUserEdit;

    /**
     * Coordinates sent with the store. They are seeded from the activity in bindViews, then
     * replaced by the store's own values in loadStoreDetail or by updateLocation. The value 0 is
     * treated as "no coordinate" in both buildSaveRequest and the place picker.
     */
    private double latitude;
    private double longitude;

    /**
     * Title and request code of the most recent image-chooser request. Every image case in onClick
     * sets both before checking the storage permission, so pickImage reuses whichever pair was set
     * last.
     */
    private int pickRequestCode = 0;
    private String pickerTitle = "";

    /**
     * Set in loadAddressData from the intent's store, or left at 0 for a new store. The owner,
     * notification and reassignment requests all send this id.
     */
    private int storeId;
    private int selectedUserId;
    /**
     * Set from the same intent store in bindViews. Only the live stream path passes this id on, to
     * LiveStreamActivity.
     */
    private int currentStoreId;
    /**
     * Stays empty until loadStoreDetail copies the store's name into it. It is sent with sale
     * notifications and live stream intents.
     */
    private String storeName = "";
    /**
     * Null until the first request in loadAddressData succeeds. After that, the isSelected flags
     * of its provinces, districts and prices are the shared record of which radio item is
     * currently chosen.
     */
    private AddressAndPrice addressAndPrice;


    /**
     * Request code for the place picker. It is started through the activity, so its result is
     * handled there and does not reach this fragment's onActivityResult, even though the live
     * stream request also uses 1.
     */
    public static int PLACE_REQUEST_CODE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before loadAddressData runs, because that method toggles
        // changeOwnerButton and its callback writes into cityText and districtText.
        View viewRoot = inflater.inflate(R.layout.faby_fragment_create_store, container, false);

        // The cast assumes the fragment is always hosted by a ShopperActivity. Any other host
        // throws ClassCastException here.
        shopperActivity = (ShopperActivity) getActivity();
        activityRef = new WeakReference<>(shopperActivity);
        fragmentRef = new WeakReference<>(this);

        bindViews(viewRoot);
        // SET DATA TO THESE VIEWS
        loadAddressData();
        return viewRoot;
    }

    /**
     * Public entry point for a chosen map point; nothing in this class calls it. Each coordinate
     * is shown with six decimals, e.g. 10.5 and 106.7 display as "10.500000,106.700000". A value
     * below 1 loses its leading zero, so 0.5 shows as ".500000".
     */
    public void updateLocation(double lat, double lng) {
        DecimalFormat df = new DecimalFormat("#.000000");
        locationText.setText(df.format(lat) + "," + df.format(lng));
        this.latitude = lat;
        this.longitude = lng;
    }

    /**
     * Receives the pick from a RadioSelectionFragment opened in onClick. The type is 1 for city, 2
     * for district and 3 for price, matching the last argument passed to newInstance there. The id
     * is the chosen item's id.
     */
    @Override
    public void onSelected(int id, int type) {

        switch (type) {
            case 1:
                // The label is cleared first and set again only when a province with this id is
                // found. If the id matches nothing, the label stays empty and provinceId keeps its
                // old value.
                cityText.setText("");
                // The district label is cleared only when the city actually changes. For example,
                // re-picking province 5 while provinceId is already 5 keeps the current district
                // shown.
                if (provinceId != id) districtText.setText("");
                // Every province's flag is rewritten, so at most one province per id stays
                // selected for the next opening of the city list.
                for (AddressAndPrice.Contents.Provinces province : addressAndPrice.getContents().getProvinces()) {
                    if (province.getId() == id) {
                        provinceId = id;
                        province.setIsSelected(true);
                        cityText.setText(province.getProvinceName());
                    } else {
                        province.setIsSelected(false);
                    }
                }
                break;
            // A district is looked up only inside the province whose id equals provinceId. If no
            // province matches, no flag changes and the district label stays empty.
            case 2:
                districtText.setText("");
                // The label lets the inner loop's break leave the province loop as soon as the
                // current province's districts have been updated.
                Selectable:
                for (AddressAndPrice.Contents.Provinces province : addressAndPrice.getContents().getProvinces()) {
                    if (province.getId() == provinceId) {
                        for (AddressAndPrice.Contents.Provinces.DistrictList district : province.getDistrictList()) {
                            if (district.getId() == id) {
                                district.setIsSelected(true);
                                districtId = id;
                                districtText.setText(district.getDistrictName());
                            } else {
                                district.setIsSelected(false);
                            }
                        }
                        break Selectable;
                    }
                }
                break;
            // Price segments are a flat list. priceValue takes the chosen segment's value, and the
            // label shows its business name.
            case 3:
                priceText.setText("");
                for (AddressAndPrice.Contents.Prices price : addressAndPrice.getContents().getPrices()) {
                    if (price.getId() == id) {
                        price.setIsSelected(true);
                        priceValue = price.getValue();
                        priceText.setText(price.getBusinessName());
                    } else {
                        price.setIsSelected(false);
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Only request code 1 is handled here. That is the code openLiveStream uses when it starts
     * LiveStreamActivity through this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the live stream screen hides its button. Any other result code
        // leaves the button as it was.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            liveStreamButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called after the audio request from checkAudioPermission, which uses this fragment's
     * requestPermissions. The request code is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is examined, which is RECORD_AUDIO in that request. If it was
        // granted, openLiveStream runs again and checks both the camera and audio permissions from
        // the start.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openLiveStream(currentStoreId);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Hides the soft keyboard so the dialog is not covered. DatePicker then writes the chosen date
     * into the given TextView.
     */
    public void showDatePicker(TextView textView) {
        KeyboardUtils.hideKeyboard(getActivity());
        DatePicker datePicker = new DatePicker(textView, getActivity());
        datePicker.show();
    }

    /**
     * Returns true at once when audio recording may proceed. Otherwise it starts an asynchronous
     * request and returns false, and the outcome arrives later in onRequestPermissionsResult.
     */
    public boolean checkAudioPermission() {
        // Below API 23, permissions are granted at install time, so there is nothing to ask for at
        // run time.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Requests two permissions but checks only RECORD_AUDIO before asking, so
                // MODIFY_AUDIO_SETTINGS is asked for only alongside it.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 211);
                return false;
            }
        }

        return true;
    }

    /**
     * Starts the screen's data loading. For a new store it requests the reference lists with id 0
     * and then preselects defaults. For an existing store it chains into loadStoreDetail once the
     * lists arrive. The lists must exist first, because loadStoreDetail marks their entries as
     * selected.
     */
    public void loadAddressData() {
        // This local shadows the field. It stays 0 for a new store, and the request URL then ends
        // in 0.
        int storeId = 0;
        final Store store = (Store) shopperActivity.getIntent().getSerializableExtra("store");
        if (store != null) {
            storeId = store.getId();
            this.storeId = storeId;
            changeOwnerButton.setVisibility(View.VISIBLE);
            // Edit mode keeps the progress indicator up across the two chained requests.
            // loadStoreDetail's callbacks later clear it with setKeepProgress(false) and
            // hideProgress.
            shopperActivity.setKeepProgress(true);

        } else {
            shopperActivity.setKeepProgress(false);
            changeOwnerButton.setVisibility(View.GONE);

        }
        shopperActivity.showProgress();
        // The URL is the configured prefix for key 221 followed by the store id. The response body
        // is parsed into AddressAndPrice.
        GsonRequest<AddressAndPrice> req =
                new GsonRequest<AddressAndPrice>(NetworkConfig.getPrefixedString(221) + storeId, AddressAndPrice.class,
                        new Response.Listener<AddressAndPrice>() {
                            @Override
                            public void onResponse(AddressAndPrice response) {
                                // The fragment may have been collected while the request was in
                                // flight. In that case the response is dropped.
                                if (null == fragmentRef.get()) return;
                                fragmentRef.get().addressAndPrice = response;
                                // The store captured from the intent decides the next step. An
                                // existing store loads its details, and a new one gets default
                                // choices.
                                if (store != null) {
                                    fragmentRef.get().loadStoreDetail(store.getId());

                                } else {
                                    // For a new store, only the first province is selected,
                                    // together with its first district. The labeled break leaves
                                    // both loops after that first district. If the first province
                                    // has no districts, the plain break below leaves after the
                                    // province alone, and districtId stays 0.
                                    Selectable:
                                    for (AddressAndPrice.Contents.Provinces province : fragmentRef.get().addressAndPrice.getContents().getProvinces()) {
                                        fragmentRef.get().provinceId = province.getId();
                                        province.setIsSelected(true);
                                        fragmentRef.get().cityText.setText(province.getProvinceName());
                                        for (AddressAndPrice.Contents.Provinces.DistrictList district : province.getDistrictList()) {
                                            district.setIsSelected(true);
                                            fragmentRef.get().districtId = district.getId();
                                            fragmentRef.get().districtText.setText(district.getDistrictName());
                                            break Selectable;

                                        }
                                        break;
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError==>", "" + error.getMessage());
                        // On failure the keep flag is cleared before hiding, so the indicator goes
                        // away even when edit mode had asked to keep it.
                        if (activityRef.get() != null) {
                            activityRef.get().setKeepProgress(false);
                            activityRef.get().hideProgress();
                            activityRef.get().showVolleyError(error);
                        }

                    }
                });


        RequestManager.getInstance().add(req);

    }

    /**
     * Copies the form into a request object, converting text as it goes. Empty fields are sent as
     * empty strings. Only the sale percent is parsed, and it is dropped when it is not a number.
     */
    public SaveGeneralStore buildSaveRequest() {
        SaveGeneralStore store = new SaveGeneralStore();
        store.setWebsite(websiteEdit.getText().toString());
        store.setRating(ratingEdit.getText().toString());
        // The user id comes from shared preferences, so the signed-in user is sent as the store's
        // user.
        store.setUserId(SharedPrefs.getIntOrDefault("userid"));
        store.setOpenTime(openHourText.getText().toString());
        store.setAddress(addressEdit.getText().toString());
        store.setCity(cityText.getText().toString());
        store.setCloseTime(closeHourText.getText().toString());
        store.setDistrict(districtText.getText().toString());
        // A coordinate of exactly 0 is sent as an empty string. Any other value is sent as its
        // plain double text, e.g. 10.5 becomes "10.5".
        store.setLatitude(latitude != 0 ? "" + latitude : "");
        store.setLongitude(longitude != 0 ? "" + longitude : "");
        store.setStoreName(nameEdit.getText().toString());
        // The segment is sent as text, e.g. priceValue 3 gives "3". loadStoreDetail compares
        // prices against this same form when it restores the selection.
        store.setSegment("" + priceValue);
        // An empty poster or sale photo string means no new image was picked in this session.
        store.setPoster(posterBase64);
        store.setDescription(descriptionEdit.getText().toString());
        store.setTel(phoneEdit.getText().toString());
        store.setFacebook(facebookEdit.getText().toString());
        store.setEmail(emailEdit.getText().toString());


        String saleStartDate = saleFromText.getText().toString();
        String saleEndDate = saleToText.getText().toString();
        String saleContent = saleContentEdit.getText().toString();
        String salePercent = salePercentEdit.getText().toString();

        store.setSaleEndDate(saleEndDate);
        store.setSaleStartDate(saleStartDate);
        store.setSaleContent(saleContent);

        // Input such as "12.5" sets 12.5. Empty or non-numeric text throws here, and in that case
        // setSaleValue is never called.
        try {
            double percent = Double.parseDouble(salePercent);
            store.setSaleValue(percent);
        } catch (NumberFormatException e) {

        }

        // The switch state is sent as 1 or 0, the same encoding loadStoreDetail reads back through
        // getIsSale.
        store.setIsSale(saleSwitch.isChecked() ? 1 : 0);
        store.setSalePhoto(salePhotoBase64);
        // The store id is set only in edit mode. A request without it is the create case.
        Store existingStore = (Store) shopperActivity.getIntent().getSerializableExtra("store");

        if (existingStore != null) {
            store.setStoreId(existingStore.getId());
        }
        return store;
    }

    /**
     * Opens the system content chooser for any image type. It uses the title and request code last
     * stored by onClick, and the result goes to this fragment's onActivityResult.
     */
    public void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, pickerTitle),
                pickRequestCode);
    }

    /**
     * Shows the time picker dialog. The fragment is given the target TextView and writes the
     * chosen time into it.
     */
    public void showTimePicker(TextView textView) {
        KeyboardUtils.hideKeyboard(getActivity());
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setTimeView(textView);
        timePickerFragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * Public entry point with a local file path; nothing in this class calls it. A blank path is
     * ignored.
     */
    public void setPosterFromPath(String path) {
        if (StringUtils.isBlank(path)) {
            return;
        }
        File file = new File(path);
        try {
            byte[] bytes = AppUtils.readAllBytes(new FileInputStream(file));
            // Base64.DEFAULT output includes line breaks. The encoded string is assigned only
            // after the whole file has been read.
            posterBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            // Clearing first cancels any earlier load into the same view. Disabling both caches
            // makes a second pick of the same path read the file again instead of showing a cached
            // bitmap.
            Glide.clear(avatarImage);
            // Any exception while reading or encoding is caught and ignored. If reading fails, the
            // earlier preview and the earlier posterBase64 remain.
            Glide.with(getActivity()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().crossFade().dontAnimate().override(200, 200).into(avatarImage);
            uploadPhotoIcon.setVisibility(View.GONE);
            avatarImage.setVisibility(View.VISIBLE);
        } catch (Exception ex) {

        }
    }

    /**
     * Same steps as setPosterFromPath, but for the sale photo. The image is drawn without a 200 by
     * 200 size override, and failures print a stack trace instead of being ignored.
     */
    public void setSalePhotoFromPath(String path) {
        if (StringUtils.isBlank(path)) {
            return;
        }
        File file = new File(path);
        try {
            byte[] bytes = AppUtils.readAllBytes(new FileInputStream(file));
            salePhotoBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            Glide.clear(salePhotoImage);
            Glide.with(getActivity()).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().crossFade().dontAnimate().into(salePhotoImage);
            uploadSalePhotoIcon.setVisibility(View.GONE);
            salePhotoImage.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Runs once from onCreateView. Besides finding the views, it applies role-based visibility,
     * attaches click listeners and seeds the coordinates.
     */
    private void bindViews(View rootView) {
        nameEdit = (EditText) rootView.findViewById(R.id.edt_shop_name);
        addressEdit = (EditText) rootView.findViewById(R.id.edt_shop_address);
        cityText = (TextView) rootView.findViewById(R.id.edt_shop_city);
        districtText = (TextView) rootView.findViewById(R.id.edt_shop_district);
        locationText = (TextView) rootView.findViewById(R.id.edt_shop_location);
        emailEdit = (EditText) rootView.findViewById(R.id.edt_shop_email);
        facebookEdit = (EditText) rootView.findViewById(R.id.edt_shop_facebook);
        websiteEdit = (EditText) rootView.findViewById(R.id.edt_shop_website);
        phoneEdit = (EditText) rootView.findViewById(R.id.edt_shop_phone);
        openHourText = (TextView) rootView.findViewById(R.id.edt_shop_opening_hour);
        closeHourText = (TextView) rootView.findViewById(R.id.edt_shop_close_hour);
        priceText = (TextView) rootView.findViewById(R.id.edt_shop_price);
        descriptionEdit = (EditText) rootView.findViewById(R.id.edt_shop_description);
        saleContentEdit = (EditText) rootView.findViewById(R.id.edt_sale_ads_text);
        salePercentEdit = (EditText) rootView.findViewById(R.id.edt_sale_percent);
        changeOwnerButton = (Button) rootView.findViewById(R.id.btn_change_owner);

        cityLayout = (LinearLayout) rootView.findViewById(R.id.ll_shop_city);
        districtLayout = (LinearLayout) rootView.findViewById(R.id.ll_shop_district);
        locationLayout = (LinearLayout) rootView.findViewById(R.id.ll_shop_location);
        openHourLayout = (LinearLayout) rootView.findViewById(R.id.ll_shop_opening_hour);
        closeHourLayout = (LinearLayout) rootView.findViewById(R.id.ll_shop_close_hour);
        priceLayout = (LinearLayout) rootView.findViewById(R.id.ll_shop_price);
        uploadPhotoIcon = (PrintView) rootView.findViewById(R.id.btn_upload_photo);
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_avatar);
        saleSwitch = (Switch) rootView.findViewById(R.id.sw_is_sale);

        saleFromText = (TextView) rootView.findViewById(R.id.edt_product_sale_from);
        saleToText = (TextView) rootView.findViewById(R.id.edt_product_sale_to);

        saleFromLayout = (LinearLayout) rootView.findViewById(R.id.ll_product_sale_from);
        saleToLayout = (LinearLayout) rootView.findViewById(R.id.ll_product_sale_to);

        uploadSalePhotoIcon = (PrintView) rootView.findViewById(R.id.btn_upload_sale_photo);
        salePhotoImage = (ImageView) rootView.findViewById(R.id.iv_sale_photo);

        ratingEdit = (EditText) rootView.findViewById(R.id.edt_rating);
        ratingInputLayout = (TextInputLayout)rootView.findViewById(R.id.tp_rating);

        sendNotificationButton = (Button) rootView.findViewById(R.id.btn_send_notification);
        // The rating field is shown only to a super user or to a user whose role equals "data
        // reviewer", ignoring case. Everyone else sees it hidden.
        if (SharedPrefs.getBoolean("superUser") || "data reviewer".equalsIgnoreCase(SharedPrefs.getStringOrDefault("userRole"))) {
            ratingInputLayout.setVisibility(View.VISIBLE);
        } else {
            ratingInputLayout.setVisibility(View.GONE);
        }

        // Every listed view routes to onClick, which tells them apart by view id.
        saleFromLayout.setOnClickListener(this);
        saleToLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        closeHourLayout.setOnClickListener(this);
        openHourLayout.setOnClickListener(this);
        districtLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        uploadPhotoIcon.setOnClickListener(this);
        uploadSalePhotoIcon.setOnClickListener(this);
        salePhotoImage.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        changeOwnerButton.setOnClickListener(this);
        sendNotificationButton.setOnClickListener(this);

        // The activity's coordinates act as defaults. loadStoreDetail replaces them when the store
        // has its own valid coordinates.
        latitude = shopperActivity.getLatitude();
        longitude = shopperActivity.getLongitude();

        // The same intent extra is also read in loadAddressData and buildSaveRequest. All three
        // use its presence as the test for edit mode.
        Store store = (Store) getActivity().getIntent().getSerializableExtra("store");

        liveStreamButton = (Button)rootView.findViewById(R.id.live_stream);

        // In edit mode the button launches streaming for this store. loadStoreDetail later sets
        // its visibility from the store's streaming-reject flag.
        if (store != null) {
            this.currentStoreId = store.getId();
            liveStreamButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    openLiveStream(currentStoreId);
                }
            });
        }
        else {
            liveStreamButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a fragment with an empty argument bundle. The fragment takes its store from the
     * hosting activity's intent.
     */
    public static CreateStoreFragment newInstance(int storeId) {
        Bundle args = new Bundle();
        CreateStoreFragment fragment = new CreateStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * intent and radios are shared scratch variables across the cases of the switch below.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        ArrayList<RadioModel> radios = null;
        switch (v.getId()) {
            case R.id.ll_shop_city:
                radios = new ArrayList<>();
                // The city list opens only after the reference lists have loaded with code 200.
                // Before that, a tap does nothing.
                if (addressAndPrice != null && 200 == addressAndPrice.getCode()) {
                    for (AddressAndPrice.Contents.Provinces province : addressAndPrice.getContents().getProvinces()) {
                        RadioModel radioModel = new RadioModel();
                        radioModel.setId(province.getId());
                        radioModel.setName(province.getProvinceName());
                        radioModel.setIsSelected(province.isSelected());
                        radios.add(radioModel);

                    }
                    RadioSelectionFragment fragment = RadioSelectionFragment.newInstance(radios, getString(R.string.lb_shop_city), 1);
                    fragment.setListener(this);
                    replaceFragment(this, null, fragment);
                }
                break;
            case R.id.ll_shop_district:
                radios = new ArrayList<>();
                if (addressAndPrice != null && 200 == addressAndPrice.getCode()) {
                    for (AddressAndPrice.Contents.Provinces province : addressAndPrice.getContents().getProvinces()) {
                        // Only districts of the currently chosen province are listed. If
                        // provinceId matches no province, the dialog opens with an empty list.
                        if (province.getId() != provinceId) continue;
                        for (AddressAndPrice.Contents.Provinces.DistrictList district : province.getDistrictList()) {
                            RadioModel radioModel = new RadioModel();
                            radioModel.setId(district.getId());
                            radioModel.setName(district.getDistrictName());
                            radioModel.setIsSelected(district.isSelected());
                            radios.add(radioModel);

                        }
                        break;
                    }
                    RadioSelectionFragment fragment = RadioSelectionFragment.newInstance(radios, getString(R.string.lb_shop_district), 2);
                    fragment.setListener(this);
                    replaceFragment(this, null, fragment);
                }
                break;
            // Unlike the city and district lists, the price dialog opens even when the lists are
            // missing or failed to load, and then shows no items.
            case R.id.ll_shop_price:
                radios = new ArrayList<>();
                if (addressAndPrice != null && 200 == addressAndPrice.getCode()) {
                    for (AddressAndPrice.Contents.Prices price : addressAndPrice.getContents().getPrices()) {
                        RadioModel radioModel = new RadioModel();
                        radioModel.setId(price.getId());
                        radioModel.setName(price.getBusinessName());
                        radioModel.setIsSelected(price.isSelected());
                        radios.add(radioModel);

                    }
                }
                RadioSelectionFragment fragment = RadioSelectionFragment.newInstance(radios, getString(R.string.lb_shop_price), 3);
                fragment.setListener(this);
                replaceFragment(this, null, fragment);
                break;
            case R.id.ll_shop_opening_hour:
                KeyboardUtils.hideKeyboard(getActivity());
                showTimePicker(openHourText);
                break;
            case R.id.ll_shop_close_hour:
                KeyboardUtils.hideKeyboard(getActivity());
                showTimePicker(closeHourText);
                break;
            case R.id.ll_product_sale_from:
                showDatePicker(saleFromText);
                break;
            case R.id.ll_product_sale_to:
                showDatePicker(saleToText);
                break;

            case R.id.btn_change_owner:
                showStoreOwnerDialog();
                break;

            case R.id.btn_send_notification:
                sendSaleNotification();
                break;

            case R.id.ll_shop_location:
                // ADD TO SHOW LOCATION PICKER
                PlacePicker.IntentBuilder builder = new PlacePicker
                        .IntentBuilder();

                // With both coordinates known, the picker is bounded by a single-point box at that
                // location. If either coordinate is 0, the picker opens with no bounds set.
                if(latitude != 0 && longitude != 0) {
                    LatLng currentLocation = new LatLng(latitude, longitude);
                    builder.setLatLngBounds(LatLngBounds.builder().include(currentLocation).build());
                }

                try {
                    // Building the intent needs Google Play services. If they are missing or need
                    // repair, the exception is logged and no picker opens.
                    intent = builder.build(shopperActivity);
                    shopperActivity.startActivityForResult(intent, PLACE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }

                break;

            // The poster button and poster image behave the same way. Title and code are stored
            // before the permission check, so a later call to pickImage has them too.
            case R.id.btn_upload_photo:
                pickerTitle = "Chọn Ảnh Đại Diện";
                pickRequestCode = AVATAR_REQUEST_CODE;
                // If checkStoragePermission returns false, this tap starts no chooser. The user
                // has to tap again afterwards.
                if (shopperActivity.checkStoragePermission()) {
                    intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    shopperActivity.startActivityForResult(Intent.createChooser(intent, pickerTitle),
                            pickRequestCode);
                }

                break;

            case R.id.iv_avatar:
                pickerTitle = "Chọn Ảnh Đại Diện";
                pickRequestCode = AVATAR_REQUEST_CODE;
                if (shopperActivity.checkStoragePermission()) {
                    intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    shopperActivity.startActivityForResult(Intent.createChooser(intent, pickerTitle),
                            pickRequestCode);
                }
                break;

            // The sale button and sale image behave the same way. They store the sale request
            // code, so the result is told apart from a poster pick.
            case R.id.btn_upload_sale_photo:
                pickerTitle = "Chọn Ảnh Sale";
                pickRequestCode = SALE_REQUEST_CODE;
                if (shopperActivity.checkStoragePermission()) {
                    intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    shopperActivity.startActivityForResult(Intent.createChooser(intent, pickerTitle),
                            pickRequestCode);
                }

                break;

            case R.id.iv_sale_photo:
                pickerTitle = "Chọn Ảnh Sale";
                pickRequestCode = SALE_REQUEST_CODE;
                if (shopperActivity.checkStoragePermission()) {
                    intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    shopperActivity.startActivityForResult(Intent.createChooser(intent, pickerTitle),
                            pickRequestCode);
                }
                break;

        }
    }

    /**
     * Starts LiveStreamActivity only when both the camera and audio permissions are in place.
     * Otherwise it stops, and onRequestPermissionsResult may call it again.
     */
    private void openLiveStream(int storeId){

        // The && short-circuits, so the audio check and its request run only after the camera
        // check returns true. The cast requires the host to be a BaseActivity.
        if (((BaseActivity) getActivity()).checkCameraPermission() && checkAudioPermission()) {
            Intent openStreamIntent = new Intent(getActivity(), LiveStreamActivity.class);
            openStreamIntent.putExtra("store_id", storeId);
            // storeName is empty until loadStoreDetail has filled it.
            openStreamIntent.putExtra("storeName", this.storeName);

            // Started through the fragment with request code 1, so this fragment's
            // onActivityResult sees the result.
            this.startActivityForResult(openStreamIntent, 1);

        }
    }

    /**
     * Syncs the switch and the sale inputs to one state. Calling setChecked with the value already
     * shown does not fire the switch listener again, so the listener in loadStoreDetail does not
     * loop.
     */
    private void setSaleEnabled(boolean enabled) {
        saleSwitch.setChecked(enabled);
        salePercentEdit.setEnabled(enabled);
        saleFromLayout.setClickable(enabled);
        saleFromLayout.setEnabled(enabled);
        saleToLayout.setClickable(enabled);
        saleToLayout.setEnabled(enabled);
        saleContentEdit.setEnabled(enabled);
        uploadSalePhotoIcon.setClickable(enabled);
        uploadSalePhotoIcon.setEnabled(enabled);
    }

    /**
     * Sends a push about the current sale. The form text is turned into a formatted message and
     * posted as JSON, and the outcome is shown as a message dialog.
     */
    private void sendSaleNotification() {
        KeyboardUtils.hideKeyboard(getActivity());

        // All of these must hold: the switch is on, both dates are filled, and at least one of
        // percent or content is filled. Otherwise only the warning message below is shown.
        if (saleSwitch.isChecked()
                && !TextUtils.isEmpty(saleFromText.getText().toString())
                && !TextUtils.isEmpty(saleToText.getText().toString())
                && (!TextUtils.isEmpty(salePercentEdit.getText().toString())
                || !TextUtils.isEmpty(saleContentEdit.getText().toString()))) {
            showLoading();

            JSONObject requestObject = new JSONObject();
            try {
                // storeId is 0 when the screen is creating a store.
                requestObject.put("storeId", storeId);

                // -1 marks "no percent" and selects the template without a percentage. The cast
                // truncates, e.g. "12.9" gives 12. Non-numeric or empty text leaves -1.
                int percentage = -1;
                try {
                    percentage = (int) Double.parseDouble(salePercentEdit.getText().toString());
                } catch (NumberFormatException e) {

                }

                String content = "";

                if(percentage != -1){
                    // Each date text loses its last nine characters, e.g. a 19-character value
                    // keeps its first 10. Each date text is assumed to be at least nine characters
                    // long.
                    content = String.format(getString(R.string.sale_notification_content_with_percentage),
                            saleContentEdit.getText().toString().trim(),
                            percentage,
                            saleFromText.getText().toString().substring(0, saleFromText.getText().length() - 9),
                            saleToText.getText().toString().substring(0, saleToText.getText().length() - 9));
                }
                else{
                    content = String.format(getString(R.string.sale_notification_content_without_percentage),
                            saleContentEdit.getText().toString().trim(),
                            saleFromText.getText().toString().substring(0, saleFromText.getText().length() - 9),
                            saleToText.getText().toString().substring(0, saleToText.getText().length() - 9));
                }

                requestObject.put("content",content.trim());
                // saleDate uses the same nine-character trim as the content text, so both fields
                // show the same date parts.
                requestObject.put("saleDate", "Từ " + saleFromText.getText().toString().substring(0, saleFromText.getText().length() - 9) + " đến " + saleToText.getText().toString().substring(0, saleToText.getText().length() - 9));
                requestObject.put("storeName", storeName);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Posts the JSON body to the endpoint for key 256 and parses the reply as a
            // CommonModel.
            JsonRequest<CommonModel> jsonRequest = new JsonRequest<CommonModel>(
                    NetworkConfig.getPrefixedString(256),
                    requestObject.toString(),
                    CommonModel.class,
                    new Response.Listener<CommonModel>() {
                        @Override
                        public void onResponse(CommonModel response) {
                            if (fragmentRef.get() == null) return;
                            fragmentRef.get().hideLoading();
                            // Only code 200 counts as success. Its message includes the response's
                            // total item count, and every other response shows the error text.
                            if(response != null && response.getCode() == 200) {
                                Logger.debug("Sale notification sent successfully");
                                fragmentRef.get().showMessage(getString(R.string.send_notification_success, response.getTotalItem()), R.string.lb_ok);
                            }
                            else{
                                fragmentRef.get().showMessage(getString(R.string.send_notification_error), R.string.lb_ok);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error(error);
                            if(fragmentRef.get() != null) {
                                fragmentRef.get().hideLoading();
                                fragmentRef.get().showMessage(getString(R.string.send_notification_error), R.string.lb_ok);
                            }
                        }
                    });

            RequestManager.getInstance().add(jsonRequest);
        }
        else{
            showMessage("Vui lòng nhập đầy đủ thông tin sale và thời gian sale.", R.string.lb_ok);
        }
    }

    /**
     * Builds a search dialog for picking a new owner. Every change to the text runs searchUsers.
     * OK confirms reassignment to whichever user was selected last, and Exit returns to the owner
     * list.
     */
    private void showUserSearchDialog() {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.faby_search_user, null);
        userListView = (ListView) layout.findViewById(R.id.list_user);
        searchUserEdit = (EditText) layout.findViewById(R.id.edt_search_user);

        // The dialog is owned by the activity. Its list and search box are stored in fields, so
        // searchUsers can fill the list that is showing now.
        AlertDialog dialog = new AlertDialog.Builder(shopperActivity)
                .setView(layout)
                .setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        confirmReassignOwner();
                    }
                })
                .setNegativeButton(R.string.lb_exit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showStoreOwnerDialog();
                    }
                })
                .create();

        // The window and buttons exist only after show(), so the background and text colors are
        // set after it.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(ContextCompat.getColor(shopperActivity, R.color.filter_dialog_background)));

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);

        // A request is sent for every change to the text, including deletions. Responses can
        // arrive out of order, and the last one to arrive fills the list.
        searchUserEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchUsers(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Loads the store's owners and only then builds and shows the dialog, so nothing appears until
     * the request returns. Each call inflates a fresh layout and RecyclerView.
     */
    private void showStoreOwnerDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View layout = inflater.inflate(R.layout.faby_store_owner_list, null);

        storeOwnerList = (RecyclerView)layout.findViewById(R.id.list_store_owner);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        storeOwnerList.setLayoutManager(layoutManager);

        // hideLoading is called on both the success path and the error path of this request.
        showLoading();

        // The URL is the prefix for key 265 followed by the current storeId.
        GsonRequest<StoreOwnerResponse> req =
                new GsonRequest<StoreOwnerResponse>(NetworkConfig.getPrefixedString(265) + storeId,
                        StoreOwnerResponse.class, new Response.Listener<StoreOwnerResponse>() {
                        @Override
                        public void onResponse(StoreOwnerResponse response) {
                                // If either the fragment or the activity is gone, the reply is
                                // dropped and no dialog is built.
                                if (null == fragmentRef.get() || null == activityRef.get()) return;
                                fragmentRef.get().hideLoading();

                                final StoreOwnerAdapter ownerAdapter = new StoreOwnerAdapter(activityRef.get(),response.getContents());
                                ownerAdapter.setDeleteListener(new StoreOwnerAdapter.OnOwnerDeleteListener() {
                                    @Override
                                    public void onDelete(final int position) {
                                        // The owner's id is read when the delete is tapped, by the
                                        // adapter position at that moment.
                                        final int storeOwnerToDeleteId = ownerAdapter.getOwner(position).getId();
                                        // The delete URL is the pattern for key 266 with the store
                                        // id and the owner id put into it, in that order.
                                        GsonRequest<CommonModel<String>> deleteReq =
                                                new GsonRequest<CommonModel<String>>(String.format(NetworkConfig.getPrefixedString(266),fragmentRef.get().storeId,storeOwnerToDeleteId),
                                                        new TypeToken<CommonModel<String>>(){}.getType(), new Response.Listener<CommonModel<String>>() {
                                                    @Override
                                                    public void onResponse(CommonModel<String> response) {
                                                            // The row is removed when any reply arrives.
                                                            // Failures only show a toast, and the row stays.
                                                            ownerAdapter.removeOwner(position);
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        Logger.debug("Delete store owner: "+ error.getMessage());
                                                        if(activityRef.get() != null){
                                                            Toast.makeText(activityRef.get(), R.string.error_delete_store_owner,Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                        RequestManager.getInstance().add(deleteReq);
                                    }
                                });

                            // The divider is added to the RecyclerView inflated in this call, so
                            // repeated openings do not stack dividers on one list.
                            fragmentRef.get().storeOwnerList.addItemDecoration(new DividerItemDecoration(activityRef.get(), LinearLayoutManager.VERTICAL));
                                fragmentRef.get().storeOwnerList.setAdapter(ownerAdapter);

                            AlertDialog dialog = new AlertDialog.Builder(activityRef.get())
                                    .setView(layout)
                                    .setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.lb_add_store_owner, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The add-owner button replaces this dialog with the
                                            // user search dialog.
                                            if(fragmentRef.get() != null) {
                                                fragmentRef.get().showUserSearchDialog();
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();

                                dialog.show();

                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawable(new
                                        ColorDrawable(ContextCompat.getColor(activityRef.get(), R.color.filter_dialog_background)));
                            }
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                        }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError==>", "" + error.getMessage());
                        if(fragmentRef.get() != null) {
                            fragmentRef.get().hideLoading();
                            fragmentRef.get().showError(error);
                        }
                    }
                });


        RequestManager.getInstance().add(req);
    }

    /**
     * Asks for confirmation before reassignment. Only the positive button continues to
     * reassignOwner, and the negative one has no action.
     */
    private void confirmReassignOwner() {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setMessage(R.string.lb_reasign_owner_confirm);
        dialog.setNegativeButton(R.string.lb_exit, null);

        dialog.setPositiveButton(R.string.lb_yes, new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                reassignOwner();
            }
        });
        dialog.show();
    }

    /**
     * Posts the store id and selectedUserId to the endpoint for key 267. On both success and
     * failure replies it reopens the owner list, so the list reflects the change.
     */
    private void reassignOwner(){
        try {
            shopperActivity.showProgress();

            JSONObject requestObject = new JSONObject();
            // selectedUserId is the value left by the last searchUsers response or the last list
            // tap.
            requestObject.put("storeId", storeId);
            requestObject.put("userId", selectedUserId);

            JsonRequest<CommonModel> jsonRequest = new JsonRequest<CommonModel>(
                    NetworkConfig.getPrefixedString(267),
                    requestObject.toString(),
                    CommonModel.class,
                    new Response.Listener<CommonModel>() {
                        @Override
                        public void onResponse(CommonModel response) {
                            if (null == fragmentRef.get() || null == activityRef.get()) return;
                            hideLoading();
                            // Code 200 shows the success dialog. Any other reply shows the
                            // server's message text.
                            if(response != null && response.getCode() == 200) {
                                activityRef.get().showMessageDialog(R.string.lb_reasign_owner_success,
                                        new MessageDialog.ButtonClickListener() {
                                            @Override
                                            public void onButtonClick() {
                                                fragmentRef.get().showStoreOwnerDialog();
                                            }
                                        });
                            }
                            else{
                                activityRef.get().showAlert(response.getMessage().toString(), new MessageDialog.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick() {
                                        fragmentRef.get().showStoreOwnerDialog();
                                    }
                                });
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error(error);
                            if(fragmentRef.get() != null) {
                                fragmentRef.get().showMessage(getString(R.string.send_notification_error), R.string.lb_ok);
                            }
                        }
                    });

            RequestManager.getInstance().add(jsonRequest);
        } catch (Exception ex){
            Logger.error(ex);
        }
    }

    /**
     * Runs one user search for the typed text. It fills the search dialog's list and preselects
     * the first result.
     */
    private void searchUsers(String keyword) {

        GsonRequest<SearchUserResponse> req =
                new GsonRequest<SearchUserResponse>(NetworkConfig.getPrefixedString(254) + Uri.encode(keyword),
                        SearchUserResponse.class, new Response.Listener<SearchUserResponse>() {
                    @Override
                    public void onResponse(final SearchUserResponse response) {
                        if (null == fragmentRef.get() || null == activityRef.get()) return;
                            final String[] names = response.getUserNameArray();
                        // An empty result leaves the list and selectedUserId unchanged, so earlier
                        // results stay visible.
                        if(names.length > 0){
                            // The first name is selected by default. Pressing OK without tapping a
                            // row therefore reassigns to that user.
                            fragmentRef.get().selectedUserId=response.getUserIdByFullName(names[0]);
                            FilterOptionAdapter optionAdapter = new FilterOptionAdapter(activityRef.get(), names, new SortAdapter.OnSortSelectedListener() {
                                @Override
                                public void onSelect(int position) {
                                    if (null != fragmentRef.get()) {
                                        // A tap maps the row's name back to a user id through the
                                        // response that built this list.
                                        fragmentRef.get().selectedUserId = response.getUserIdByFullName(names[position]);

                                    }
                                }
                            }, fragmentRef.get().userListView, Color.parseColor("#000000"));

                            fragmentRef.get().userListView.setAdapter(optionAdapter);
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError==>", "" + error.getMessage());
                        if(fragmentRef.get() != null) {
                            fragmentRef.get().hideLoading();
                            fragmentRef.get().showError(error);
                        }
                    }
                });
        RequestManager.getInstance().add(req);
    }

    /**
     * Fills the form from an existing store. It runs only after addressAndPrice is loaded, because
     * it marks the matching province, district and price as selected.
     */
    private void loadStoreDetail(int storeId) {
        GsonRequest<StoreDetailModel> req =
                new GsonRequest<StoreDetailModel>(NetworkConfig.getPrefixedString(230) + storeId,
                        StoreDetailModel.class, new Response.Listener<StoreDetailModel>() {
                    @Override
                    public void onResponse(StoreDetailModel response) {
                            // A collected fragment or activity drops the reply, and the progress
                            // indicator is not cleared in that case.
                            if (null == fragmentRef.get() || null == activityRef.get()) return;

                        if (response != null && response.getCode() == 200) {
                            Store store = response.getContents().getStore();
                            if (store != null) {

                                // Sends the store's four rating values as a local broadcast with
                                // action "rating-event". Only receivers registered in this app
                                // process for that action get it.
                                Intent intent = new Intent("rating-event");
                                intent.putExtra("attitudeRating", store.getSellingAttitudeRating());
                                intent.putExtra("costRating", store.getCostRating());
                                intent.putExtra("infaRating", store.getInfaRating());
                                intent.putExtra("productRating", store.getProductRating());

                                LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);

                                // The name is kept in storeName as well, for sale notifications
                                // and live stream intents.
                                fragmentRef.get().storeName = store.getStoreName();
                                fragmentRef.get().nameEdit.setText(fragmentRef.get().storeName);
                                fragmentRef.get().addressEdit.setText(store.getAddress());
                                fragmentRef.get().cityText.setText(store.getCity());
                                fragmentRef.get().districtText.setText(store.getDistrict());
                                fragmentRef.get().emailEdit.setText(store.getEmail());
                                fragmentRef.get().facebookEdit.setText(store.getFacebook());
                                fragmentRef.get().websiteEdit.setText(store.getWebsite());
                                // A rating of 0 or less shows placeholder text as the hint
                                // instead of a number, so no text is saved as the rating.
                                fragmentRef.get().ratingEdit.setText(store.getRating() > 0 ? "" + store.getRating() : "");
                                if (store.getRating() <= 0) fragmentRef.get().ratingInputLayout.setHint("Chưa có rating");
                                fragmentRef.get().phoneEdit.setText(store.getTel());
                                fragmentRef.get().openHourText.setText(store.getOpenTime());
                                fragmentRef.get().closeHourText.setText(store.getCloseTime());
                                fragmentRef.get().descriptionEdit.setText(store.getDescription());

                                // The button is hidden when the store's streaming-reject flag is
                                // set, and shown otherwise.
                                if(store.isStreamingReject()){
                                    fragmentRef.get().liveStreamButton.setVisibility(View.GONE);
                                }
                                else{
                                    fragmentRef.get().liveStreamButton.setVisibility(View.VISIBLE);
                                }

                                // Provinces are matched to the stored city name ignoring case.
                                // Every province's flag is rewritten, and provinceId takes the id
                                // of the last match.
                                for (AddressAndPrice.Contents.Provinces province : fragmentRef.get().addressAndPrice.getContents().getProvinces()) {
                                    if (province.getProvinceName().equalsIgnoreCase(store.getCity())) {
                                        fragmentRef.get().provinceId = province.getId();
                                        province.setIsSelected(true);

                                    } else {
                                        province.setIsSelected(false);
                                    }
                                    // Districts are matched by name across every province, not
                                    // only the matched one. Each same-named district is flagged,
                                    // and districtId ends as the id of the last match in list
                                    // order.
                                    for (AddressAndPrice.Contents.Provinces.DistrictList district : province.getDistrictList()) {
                                        if (district.getDistrictName().equalsIgnoreCase(store.getDistrict())) {
                                            district.setIsSelected(true);
                                            fragmentRef.get().districtId = district.getId();
                                        } else {
                                            district.setIsSelected(false);
                                        }
                                    }
                                }

                                for (AddressAndPrice.Contents.Prices price : fragmentRef.get().addressAndPrice.getContents().getPrices()) {
                                    // Matches a segment by comparing the value's text with the
                                    // stored segment, e.g. value 3 matches "3". This is the form
                                    // buildSaveRequest sends.
                                    if (("" + price.getValue()).equalsIgnoreCase(store.getSegment())) {
                                        fragmentRef.get().priceText.setText(price.getBusinessName());
                                        fragmentRef.get().priceValue = price.getValue();
                                        price.setIsSelected(true);
                                    } else {
                                        price.setIsSelected(false);
                                    }
                                }

                                // The stored poster path is fetched from NetworkConfig.baseUrl
                                // followed by that path. The placeholder shows while it loads.
                                if (!StringUtils.isBlank(store.getPoster())) {
                                    fragmentRef.get().uploadPhotoIcon.setVisibility(View.GONE);
                                    fragmentRef.get().avatarImage.setVisibility(View.VISIBLE);
                                    if (activityRef.get() != null && fragmentRef.get() != null) {
                                        Glide.with(activityRef.get())
                                                .load(NetworkConfig.baseUrl + store.getPoster())
                                                .placeholder(R.drawable.image_loading_holder)
                                                .centerCrop()
                                                .crossFade()
                                                .dontAnimate()
                                                .override(200, 200)
                                                .into(fragmentRef.get().avatarImage);
                                    }
                                }

                                if (!StringUtils.isBlank(store.getSalePhoto())) {
                                    fragmentRef.get().uploadSalePhotoIcon.setVisibility(View.GONE);
                                    fragmentRef.get().salePhotoImage.setVisibility(View.VISIBLE);
                                    if (activityRef.get() != null && fragmentRef.get() != null) {
                                        Glide.with(getActivity())
                                                .load(NetworkConfig.baseUrl + store.getSalePhoto())
                                                .placeholder(R.drawable.image_loading_holder)
                                                .centerCrop()
                                                .crossFade()
                                                .dontAnimate()
                                                .into(fragmentRef.get().salePhotoImage);
                                    }
                                }


                                // A sale value of 0 or less leaves the field empty. Other values
                                // are shown as double text, e.g. 15 shows "15.0".
                                if(store.getSaleValue() > 0){
                                    fragmentRef.get().salePercentEdit.setText("" + store.getSaleValue());
                                }

                                if (!StringUtils.isBlank(store.getSaleContent())) {
                                    fragmentRef.get().saleContentEdit.setText(store.getSaleContent());
                                }

                                if (!StringUtils.isBlank(store.getSaleEndDate())) {
                                    fragmentRef.get().saleToText.setText(store.getSaleEndDate());
                                }

                                if (!StringUtils.isBlank(store.getSaleStartDate())) {
                                    fragmentRef.get().saleFromText.setText(store.getSaleStartDate());
                                }

                                // Both coordinates must be non-blank. If only the second one fails
                                // to parse, latitude has already been replaced and longitude keeps
                                // its earlier value.
                                if(!StringUtils.isBlank(store.getLatitude()) && !StringUtils.isBlank(store.getLongitude())) {
                                    try {
                                        fragmentRef.get().latitude = Double.parseDouble(store.getLatitude());
                                        fragmentRef.get().longitude = Double.parseDouble(store.getLongitude());

                                        DecimalFormat df = new DecimalFormat("#.000000");

                                        // The text is updated only when both coordinates are
                                        // non-zero. Otherwise the label keeps what it had.
                                        if(fragmentRef.get().longitude != 0 && fragmentRef.get().latitude != 0) {
                                            fragmentRef.get().locationText.setText(df.format(fragmentRef.get().latitude) + "," + df.format(fragmentRef.get().longitude));
                                        }
                                    }
                                    catch (NumberFormatException e) {

                                    }
                                }

                                // The initial state is applied before the listener is attached, so
                                // this setChecked call does not reach the listener.
                                fragmentRef.get().setSaleEnabled(store.getIsSale() == 1);
                                // The switch listener is attached only here, after a store's
                                // details load. From then on, each toggle enables or disables the
                                // sale inputs.
                                fragmentRef.get().saleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (fragmentRef.get() != null) {
                                            fragmentRef.get().setSaleEnabled(isChecked);
                                        }
                                    }
                                });

                                // The owner button is shown when the reply contains a store and
                                // hidden when it does not.
                                fragmentRef.get().changeOwnerButton.setVisibility(View.VISIBLE);

                            } else {
                                fragmentRef.get().changeOwnerButton.setVisibility(View.GONE);

                            }
                            // On success the keep flag is cleared and the progress is hidden. This
                            // undoes the setKeepProgress(true) from loadAddressData.
                            if(activityRef.get() != null) {
                                activityRef.get().setKeepProgress(false);
                                activityRef.get().hideProgress();
                            }

                        } else {
                                // A non-200 reply clears the keep flag and shows the server's
                                // message in a titled error dialog.
                                if(activityRef.get() != null) {
                                    activityRef.get().setKeepProgress(false);
                                    activityRef.get().showTitledDialog(R.string.lb_error, response.getMessage(), R.string.lb_ok);
                                }
                        }
                        // After either branch, the keep flag is cleared and the progress is hidden
                        // again, so it does not stay up on any non-null reply.
                        if(activityRef.get() != null) {
                            activityRef.get().setKeepProgress(false);
                            activityRef.get().hideProgress();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Network failures clear the keep flag, hide the progress and show the Volley
                    // error through the activity.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(error.getLocalizedMessage());
                        if(activityRef.get() != null) {
                            activityRef.get().setKeepProgress(false);
                            activityRef.get().hideProgress();
                            activityRef.get().showVolleyError(error);
                        }
                    }
                });
        RequestManager.getInstance().add(req);
    }
}
