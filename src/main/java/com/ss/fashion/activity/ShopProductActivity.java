package com.ss.fashion.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.valtatec.R;
import com.ss.fashion.adapter.ProductImageAdapter;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.request.store.SaveProductRequest;
import com.ss.fashion.model.searchmodel.ProductModel;
import com.ss.fashion.utils.AppUtils;
import com.ss.fashion.utils.DatePicker;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds a product to the shop in the "storeId" extra, or edits the "product" extra; with
 * "isCloneProduct" the product is saved as a new one. Photos are picked from the gallery. A saved
 * product returns RESULT_OK.
 */
public class ShopProductActivity extends BaseActivity implements ProductImageAdapter.ImageListener {

    private static final int PICK_IMAGE_REQUEST_CODE = 17;

    private int storeId;
    private boolean isCloneProduct;
    private ProductModel.ProductContent product;

    private EditText nameEdit;
    private EditText priceEdit;
    private EditText descriptionEdit;
    private Switch saleSwitch;
    private EditText saleValueEdit;
    private EditText saleOffPriceEdit;
    private EditText saleDescriptionEdit;
    private TextView saleFromText;
    private TextView saleToText;

    private List<Uri> images = new ArrayList<>();
    /** The product's saved photos, by the address they are shown from. */
    private Map<Uri, Integer> savedPhotoIds = new HashMap<>();
    private ProductImageAdapter imageAdapter;

    private WeakReference<ShopProductActivity> activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_product);
        activityRef = new WeakReference<>(this);
        storeId = getIntent().getIntExtra("storeId", 0);
        isCloneProduct = getIntent().getBooleanExtra("isCloneProduct", false);
        product = (ProductModel.ProductContent) getIntent().getSerializableExtra("product");
        setToolbarTitle(getString(product == null || isCloneProduct ? R.string.lb_add_product : R.string.lb_edit_product));

        nameEdit = (EditText) findViewById(R.id.edt_product_name);
        priceEdit = (EditText) findViewById(R.id.edt_product_price);
        descriptionEdit = (EditText) findViewById(R.id.edt_product_description);
        saleSwitch = (Switch) findViewById(R.id.sw_product_sale);
        saleValueEdit = (EditText) findViewById(R.id.edt_product_sale_value);
        saleOffPriceEdit = (EditText) findViewById(R.id.edt_product_sale_off_price);
        saleDescriptionEdit = (EditText) findViewById(R.id.edt_product_sale_description);
        saleFromText = (TextView) findViewById(R.id.tv_product_sale_from);
        saleToText = (TextView) findViewById(R.id.tv_product_sale_to);
        saleFromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePicker(saleFromText, ShopProductActivity.this).show();
            }
        });
        saleToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePicker(saleToText, ShopProductActivity.this).show();
            }
        });
        findViewById(R.id.btn_save_product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProduct();
            }
        });

        if (product != null) {
            showProduct();
        }
        RecyclerView imageList = (RecyclerView) findViewById(R.id.rv_product_images);
        imageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ProductImageAdapter(this, images, this);
        imageList.setAdapter(imageAdapter);
    }

    private void showProduct() {
        nameEdit.setText(product.getProductName());
        priceEdit.setText(String.valueOf((int) product.getPrice()));
        descriptionEdit.setText(product.getDescription());
        saleSwitch.setChecked(product.getIsSale() == 1);
        saleValueEdit.setText(product.getSaleValue() != 0 ? String.valueOf(product.getSaleValue()) : "");
        saleOffPriceEdit.setText(product.getSaleOffPrice() != 0 ? String.valueOf((int) product.getSaleOffPrice()) : "");
        saleDescriptionEdit.setText(product.getSaleDescription());
        saleFromText.setText(product.getSaleStartDate());
        saleToText.setText(product.getSaleEndDate());
        if (product.getPhotoList() != null) {
            for (ProductModel.Photo photo : product.getPhotoList()) {
                Uri uri = Uri.parse(NetworkConfig.baseUrl + photo.getPhotoName());
                images.add(uri);
                savedPhotoIds.put(uri, photo.getId());
            }
        }
    }

    @Override
    public void onAddClick() {
        if (checkStoragePermission()) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.lb_choose_product_photo)), PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    public void onRemoveClick(Uri imageUrl) {
        savedPhotoIds.remove(imageUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageAdapter.addImage(data.getData());
        }
    }

    /**
     * Photos already saved are sent by id, new ones as Base64. A clone keeps the original's other
     * values and is saved without an id, as a new product.
     */
    private SaveProductRequest buildSaveRequest() {
        SaveProductRequest request = new SaveProductRequest();
        if (product != null) {
            request.setId(isCloneProduct ? 0 : product.getId());
            request.setCategoryId(product.getCategoryId());
            request.setSubCatId(product.getSubCatId());
            request.setProductType(product.getProductType());
            request.setPurpose(product.getPurpose());
            request.setMaterial(product.getMaterial());
            request.setBoostUpPoint(product.getBoostUpPoint());
            request.setPosition(product.getPosition());
        }
        request.setStoreId(storeId);
        request.setProductName(nameEdit.getText().toString());
        request.setPrice(parseInt(priceEdit.getText().toString()));
        request.setDescription(descriptionEdit.getText().toString());
        request.setIsSale(saleSwitch.isChecked() ? 1 : 0);
        try {
            request.setSaleValue(Double.parseDouble(saleValueEdit.getText().toString()));
        } catch (NumberFormatException e) {
            // no sale percent
        }
        request.setSaleOffPrice(parseInt(saleOffPriceEdit.getText().toString()));
        request.setSaleDescription(saleDescriptionEdit.getText().toString());
        request.setSaleStartDate(saleFromText.getText().toString());
        request.setSaleEndDate(saleToText.getText().toString());

        List<String> photoList = new ArrayList<>();
        List<Integer> oldPhotoList = new ArrayList<>();
        for (Uri uri : images) {
            if (uri == null) continue;
            if (savedPhotoIds.containsKey(uri)) {
                oldPhotoList.add(savedPhotoIds.get(uri));
            } else {
                try {
                    InputStream in = getContentResolver().openInputStream(uri);
                    photoList.add(Base64.encodeToString(AppUtils.readAllBytes(in), Base64.DEFAULT));
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        request.setPhotoList(photoList);
        request.setOldPhotoList(oldPhotoList);
        return request;
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void saveProduct() {
        showProgress();
        JsonRequest<CommonModel> request = new JsonRequest<>(NetworkConfig.getPrefixedString(312), new Gson().toJson(buildSaveRequest()),
                CommonModel.class, new Response.Listener<CommonModel>() {
            @Override
            public void onResponse(CommonModel response) {
                if (activityRef.get() == null) return;
                activityRef.get().hideProgress();
                if (response != null && response.getCode() == 200) {
                    activityRef.get().setResult(RESULT_OK);
                    activityRef.get().finish();
                } else {
                    activityRef.get().showSaveError(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (activityRef.get() == null) return;
                activityRef.get().hideProgress();
                activityRef.get().showVolleyError(error);
            }
        });
        RequestManager.getInstance().add(request);
    }

    @Override
    public void onLocationUpdated(double lat, double lng) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
