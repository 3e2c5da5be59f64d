/*
 * Shows the account screen: a user header with shortcut rows, a bottom tab bar and a paged product
 * list beneath them. onCreate builds the tabs and the user section from the login state held in
 * SharedPrefs, then requests the first page of products. Each scroll to the list's end requests
 * the next page, and pageIndex is shared between the request callbacks and the offset sent.
 * onClick sends taps to other screens or to one of two logout paths, and logout() restarts this
 * screen once the server accepts. onResume refreshes the voucher count and stores it back in
 * SharedPrefs, so initUserSection can show it on the next start.
 */
package com.valtatec;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.ss.fashion.adapter.StoreListAdapter;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.activity.BestSaleProductsActivity;
import com.ss.fashion.activity.HomeActivity;
import com.ss.fashion.activity.HotSaleActivity;
import com.ss.fashion.activity.ProfileActivity;
import com.ss.fashion.activity.SearchActivity;
import com.ss.fashion.activity.ShopManagerActivity;
import com.ss.fashion.activity.VoucherPageActivity;
import com.ss.fashion.model.SystemConfigModel;
import com.ss.fashion.model.login.LoginResponse;
import com.ss.fashion.model.searchmodel.AdvancedSearchPostModel;
import com.ss.fashion.model.searchmodel.ResultSearch;
import com.ss.fashion.model.voucher.VoucherListResponse;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.custom.FabyListView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Rows of the user section; initUserSection registers this activity as their click listener,
	 * so onClick can switch on their view ids.
	 */
	private LinearLayout cartLayout, shopperLayout, commentLayout, voucherLayout, addBillLayout;
	/**
	 * Bottom tab containers. accountTab is looked up but gets no click listener, so tapping the
	 * current tab does nothing.
	 */
	private LinearLayout homeTab, productTab, accountTab, saleTab, searchTab;

	private ImageView homeIcon, productIcon, accountIcon, saleIcon, searchIcon;
	private TextView homeLabel, productLabel, accountLabel, saleLabel, searchLabel;
	/**
	 * Two views for the same voucher total. Both start hidden and are shown by loadVoucherCount
	 * when the server reports vouchers.
	 */
	private TextView voucherCountText, voucherCountBadge;
	private CircularImageView avatarImage;
	private TextView userNameText, loginButton;
	private FabyListView listView;
	/**
	 * Built on the first non-empty page; every later page is appended to it.
	 */
	private StoreListAdapter resultAdapter;
	/**
	 * Read inside the request callbacks; a null get() means the activity is gone, and the callback
	 * returns without touching views.
	 */
	private WeakReference<MyAccountActivity> activityRef;

	/**
	 * Count of non-empty product pages loaded so far; times DEFAULT_SIZE it gives the offset of
	 * the next request.
	 */
	private int pageIndex = 0;

	@SuppressWarnings("deprecation")
	private void initUserSection() {
		avatarImage = findViewById(R.id.iv_user);
		loginButton = findViewById(R.id.btn_loginout);

		userNameText = findViewById(R.id.tv_user_name);

		cartLayout = findViewById(R.id.ll_cart);
		shopperLayout = findViewById(R.id.ll_shopper);
		commentLayout = findViewById(R.id.ll_comment);

		voucherLayout = findViewById(R.id.ll_voucher);
		addBillLayout = findViewById(R.id.ll_addbill);

		voucherCountBadge = findViewById(R.id.vouchercount1);
		voucherCountBadge.setVisibility(View.GONE);

		voucherCountText = findViewById(R.id.vouchercount);
		voucherCountText.setVisibility(View.GONE);


		cartLayout.setOnClickListener(this);
		shopperLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		voucherLayout.setOnClickListener(this);
		addBillLayout.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		// Login state is kept as a string: only "YES" (in any case) counts as logged in, and
		// "NULL" or any other value is treated as logged out.
		if ("YES".equalsIgnoreCase(SharedPrefs.getStringOrDefault("isLogin"))) {
			loginButton.setText("Đăng xuất");
			// "NULL" is what the logout paths store for the name, so it is shown as empty text
			// rather than as the word itself.
			userNameText.setText("NULL".equalsIgnoreCase(SharedPrefs.getString("username",""))?"":SharedPrefs.getString("username",""));
			if (!"NULL".equalsIgnoreCase(SharedPrefs.getStringOrDefault("userAvatar"))) {
				// The signature uses the current time, so each load gets a new cache key and a
				// changed avatar at the same URL is fetched again instead of served from cache.
				Glide.with(this)
						.load(SharedPrefs.getStringOrDefault("userAvatar"))
						.signature(new StringSignature(System.currentTimeMillis() + "")).into(avatarImage);
			} else {
				// A stored avatar of "NULL" falls back to the bundled default icon.
				Glide.with(this).load(Integer.valueOf(R.drawable.icon_user_default)).dontAnimate().into(avatarImage);
			}
		} else {
			loginButton.setText("Đăng Nhập");
			userNameText.setText("");
			Glide.with(this).load(Integer.valueOf(R.drawable.icon_user_default)).dontAnimate().into(avatarImage);
		}
		// Shows the count saved by the last loadVoucherCount before the fresh request returns;
		// only the vouchercount view is updated here, not the badge.
		if (SharedPrefs.getInt("VOUCHERCount", 0) > 0) {
			findViewById(R.id.vouchercount).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.vouchercount)).setText(SharedPrefs.getInt("VOUCHERCount", 0) + "");
		} else {
			findViewById(R.id.vouchercount).setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("ConstantConditions")
    private void initHomeTabs() {
		homeTab = findViewById(R.id.ll_home);
		productTab = findViewById(R.id.ll_product);
		accountTab = findViewById(R.id.ll_account);
		saleTab = findViewById(R.id.ll_SaleTab);
		searchTab = findViewById(R.id.ll_SeachTab);

		homeTab.setOnClickListener(this);
		productTab.setOnClickListener(this);

		saleTab.setOnClickListener(this);
		searchTab.setOnClickListener(this);

		homeIcon = findViewById(R.id.btn_home);
		productIcon = findViewById(R.id.btn_product);
		saleIcon = findViewById(R.id.btn_SaleTab);
		searchIcon = findViewById(R.id.btn_SearchTab);
		accountIcon = findViewById(R.id.btn_account);

		homeIcon.setImageResource(R.drawable.icon_store);
		productIcon.setImageResource(R.drawable.ic_best_seller_black);
		accountIcon.setImageResource(R.drawable.ic_outline_account_red);
		saleIcon.setImageResource(R.drawable.ic_hot_sale);
		searchIcon.setImageResource(R.drawable.icon_search_black);

		homeLabel = findViewById(R.id.tv_home);
		productLabel = findViewById(R.id.tv_product);
		accountLabel = findViewById(R.id.tv_account);
		saleLabel = findViewById(R.id.tv_SaleTab);
		searchLabel = findViewById(R.id.tv_SearchTab);

		homeLabel.setTextColor(Color.BLACK);
		productLabel.setTextColor(Color.BLACK);
		accountLabel.setTextColor(Color.RED);
		saleLabel.setTextColor(Color.BLACK);
		searchLabel.setTextColor(Color.BLACK);
	}

	@Override
	public void onLocationUpdated(double latitude, double longitude) {

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.iv_user:
				if("YES".equalsIgnoreCase(SharedPrefs.getStringOrDefault("isLogin"))){
					intent = new Intent(this, ProfileActivity.class);
					startActivity(intent);
				}else{
					intent = new Intent(this, LoginActivity.class);
					intent.putExtra("redirectScreen",3);
					startActivity(intent);
				}
				break;
			// Logged in: both SDK sessions are signed out, and the stored session is rewritten
			// only after the server accepts in logout(). Otherwise the session is cleared locally
			// with no request: userid and userToken are copied back from the tmmpuserToken and
			// tmpuserToken keys that logout() saved, then the login screen opens and this one
			// finishes.
			case R.id.btn_loginout:
				if("YES".equalsIgnoreCase(SharedPrefs.getStringOrDefault("isLogin"))){
					com.facebook.login.LoginManager.getInstance().logOut();
					com.facebook.accountkit.AccountKit.logOut();
					logout();
				}else{
					com.facebook.login.LoginManager.getInstance().logOut();
					com.facebook.accountkit.AccountKit.logOut();
					avatarImage.setOnClickListener(null);
					SharedPrefs.putString("isLogin", "NULL");
					SharedPrefs.putInt("userid",SharedPrefs.getIntOrDefault("tmmpuserToken"));
					SharedPrefs.putString("userToken",SharedPrefs.getStringOrDefault("tmpuserToken"));
					SharedPrefs.putString("username", "NULL");
					SharedPrefs.putString("fname", "NULL");
					SharedPrefs.putString("lname", "NULL");
					SharedPrefs.putInt("NOTIFICATION_COUNT", 0);
					intent = new Intent(this, LoginActivity.class);
					intent.putExtra("redirectScreen",0);
					startActivity(intent);
					finish();
				}
				break;
			// The home, product and sale tabs finish this screen after starting theirs, so tab
			// screens do not stack; the search tab and the shortcut rows leave it on the back
			// stack.
			case R.id.ll_home:
				intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				finish();

				break;

			case R.id.ll_product:
				intent = new Intent(this, BestSaleProductsActivity.class);
				startActivity(intent);
				finish();

				break;
			case R.id.ll_cart:
				intent = new Intent(this, OrderHistoryActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_shopper:
				if("YES".equalsIgnoreCase(SharedPrefs.getStringOrDefault("isLogin"))){
					intent = new Intent(this, ShopManagerActivity.class);
					startActivity(intent);
				}else{
					intent = new Intent(this, LoginActivity.class);
					intent.putExtra("redirectScreen",1);
					startActivity(intent);
				}
				break;
			case R.id.ll_comment:
				// A userid of -1 means no id is stored, and the mail body then carries a
				// not-logged-in text instead of a number.
				int userId = SharedPrefs.getInt("userid", -1);
				Logger.debug("userId: " + userId);
				String userText;
				if (userId != -1){
					userText = userId + "";
				} else {
					userText = "Chưa đăng nhập";
				}
				String emailAddress = "support@mail.example";
				// The address from the stored systemConfig JSON replaces the default only when
				// every level of it is present; any parse failure keeps the default.
				try {
					final SystemConfigModel config = new Gson().fromJson(SharedPrefs.getStringOrDefault("systemConfig"), SystemConfigModel.class);
					if(config != null && config.getContents() != null && config.getContents().getEmailFaby() != null) {
						emailAddress = config.getContents().getEmailFaby();
					}
				} catch (Exception ignored) {}
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+emailAddress));
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lb_feedback));
				// The run of blank lines pushes the user id, version and platform lines below the
				// space where the user types.
				intent.putExtra(Intent.EXTRA_TEXT, String.format("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\nUserId: %s\nApp version: %s\nPlatform: Android", userText, "1.2.10"));
				intent = Intent.createChooser(intent, "Send email...");
				startActivity(intent);
				break;
			case R.id.ll_voucher:
				intent = new Intent(this, VoucherPageActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_addbill:
				intent = new Intent(this, OrderHistoryActivity.class);
				startActivity(intent);

				break;

			case R.id.ll_SaleTab:
				intent = new Intent(this, HotSaleActivity.class);
				startActivity(intent);
				finish();

				break;

			case R.id.ll_SeachTab:
				intent = new Intent(this, SearchActivity.class);
				startActivity(intent);

				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myaccount);
		activityRef = new WeakReference<>(this);
		initHomeTabs();
		initUserSection();

		listView = findViewById(R.id.listview);
		listView.setNestedScrollingEnabled(false);

		// Each scroll to the end loads the next page, whose offset is taken from pageIndex.
		listView.setOnScrollEndListener(new FabyListView.ScrollEndListener() {
			@Override
			public void onScrollEnd() {
				loadUserProducts();
			}
		});
		loadUserProducts();
	}

	/**
	 * Posts a JSON body with location, user id and a from/size window. The first non-empty page
	 * builds the adapter and layout manager, and later pages are appended.
	 */
	private void loadUserProducts() {
		// Marks the list busy; only the success branch with results clears the flag again.
		listView.setLoading(true);

		JSONObject param = new JSONObject();
		try {
			param.put("lat", getLatitude());
			param.put("lng", getLongitude());
			param.put("userId", SharedPrefs.getIntOrDefault("userid"));
			// The offset grows by one page per loaded page; with a size of 20, the third request
			// (pageIndex 2) asks from 40.
			param.put("from", pageIndex * AdvancedSearchPostModel.DEFAULT_SIZE);
			param.put("size", AdvancedSearchPostModel.DEFAULT_SIZE);
		} catch (JSONException ignored) {}

		JsonRequest request = new JsonRequest<>(NetworkConfig.getPrefixedString(248), param.toString(), ResultSearch.class, new Response.Listener<ResultSearch>() {

            @Override
            public void onResponse(ResultSearch response) {
                if (activityRef.get() == null) {
                    return;
                }
                // A null or empty page leaves pageIndex, the adapter and the loading flag as they
                // are.
                if ((response != null) && (response.getContents() != null)
                        && (response.getContents().size() > 0)) {

                    // The adapter is created only when none exists and this is the first page; in
                    // every other case the results are appended.
                    if ((activityRef.get().resultAdapter == null)
                            && (activityRef.get().pageIndex == 0)) {
                        activityRef.get().listView.setVisibility(View.VISIBLE);
                        activityRef.get().resultAdapter = new StoreListAdapter(
                                activityRef.get(), response.getContents(), false);
                        final LinearLayoutManager layoutManager = new LinearLayoutManager(
                                activityRef.get(), LinearLayoutManager.VERTICAL, false);
                        activityRef.get().listView.setLayoutManager(layoutManager);
                        activityRef.get().listView.setAdapter(activityRef.get().resultAdapter);
                    } else {
                        activityRef.get().resultAdapter
                                .addResults(response.getContents());
                    }
                    // Counted only after a non-empty page, so a failed or empty request is retried
                    // at the same offset on the next scroll.
                    activityRef.get().pageIndex++;
                    // A full page means more results may follow
                    activityRef.get().listView.setShouldLoadMore(response.getContents()
                            .size() == AdvancedSearchPostModel.DEFAULT_SIZE);
                    activityRef.get().listView.setLoading(false);

                }
            }
        }, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error is shown only while the activity is alive, but it is logged either
				// way.
				if(activityRef.get() != null){
					activityRef.get()
							.showVolleyError(error);
				}
				Logger.debug("error: " + error.getLocalizedMessage());
			}
		});
		RequestManager.getInstance().add(request);
	}

	/**
	 * Posts an empty JSON object to the logout endpoint with a progress dialog showing. On code
	 * 200 it marks the user logged out, sets the name fields to "NULL" and stores the id and token
	 * the server returns, both as userid/userToken and as the tmmpuserToken/tmpuserToken copies.
	 * It then restarts this activity so initUserSection draws the logged-out state. Any other code
	 * shows an error dialog, and a parse failure is only logged.
	 */
	private void logout() {
		showProgress();
		JsonObjectRequest request = null;
		JSONObject object;
		try {
			// If this parse ever failed, request would stay null and no call would be sent.
			object = new JSONObject("{}");

			request = new JsonObjectRequest(NetworkConfig.getPrefixedString(242), object, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					hideProgress();
					try {
						LoginResponse loginResponse = new Gson().fromJson(response.toString(),LoginResponse.class);
						if (200 == loginResponse.getCode()) {
							avatarImage.setOnClickListener(null);
							SharedPrefs.putString("isLogin", "NULL");
							SharedPrefs.putString("username", "NULL");
							SharedPrefs.putString("fname", "NULL");
							SharedPrefs.putString("lname", "NULL");
							SharedPrefs.putInt("NOTIFICATION_COUNT", 0);
							SharedPrefs.putInt("userid",loginResponse.getContents().getId());
							// The same id and token are kept here so the local logout path in
							// onClick can copy them back into "userid" and "userToken".
							SharedPrefs.putInt("tmmpuserToken",loginResponse.getContents().getId());
							SharedPrefs.putString("userToken",loginResponse.getContents().getToken());
							SharedPrefs.putString("tmpuserToken",loginResponse.getContents().getToken());
							// Starting a fresh copy and finishing this one rebuilds the screen
							// from the new prefs.
							startActivity(new Intent(MyAccountActivity.this, MyAccountActivity.class));
							finish();
						} else {
							showDialogRes(
									R.string.lb_error,
									R.string.msg_bussiness_error,
									R.string.lb_ok);
						}
					} catch (Exception e) {
						Logger.error(e);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The progress dialog is hidden on failure too, before the error is shown.
					hideProgress();
					showVolleyError(error);
					VolleyLog.e("Error: ", error.getMessage());
				}
			});
		} catch (JSONException ignored) {}

		if (request != null) {
			RequestManager.getInstance().add(request);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Requests the voucher list with the endpoint template filled by the values 0 and 100, and
	 * shows the server's total, not the size of the returned list, so the count can exceed the
	 * items received.
	 */
	public void loadVoucherCount() {
		String apiName = String.format(NetworkConfig.getPrefixedString(307), 0, 100);
		GsonRequest request = new GsonRequest<VoucherListResponse>(apiName,
				VoucherListResponse.class, new Response.Listener<VoucherListResponse>() {
			@Override
			public void onResponse(VoucherListResponse response) {
				if (activityRef.get() == null) {
					return;
				}
				Log.e("depplink fb main", "QRCode: " + response + SharedPrefs.getInt("userid", 0));

				// A non-empty list shows both views with the total and stores it; otherwise both
				// are hidden and 0 is stored, so the next initUserSection hides the count too.
				if ((response != null) && (response.getContents() != null)
						&& (response.getContents().size() > 0)) {
					voucherCountBadge.setText("" + response.getTotalItem());
					voucherCountText.setText("" + response.getTotalItem());
					voucherCountBadge.setVisibility(View.VISIBLE);
					voucherCountText.setVisibility(View.VISIBLE);
					SharedPrefs.putInt("VOUCHERCount", response.getTotalItem());
				} else {
					voucherCountBadge.setVisibility(View.GONE);
					voucherCountText.setVisibility(View.GONE);
					SharedPrefs.putInt("VOUCHERCount", 0);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are only logged; the views keep whatever they showed before.
				Log.e("VolleyError==>", "" + error.getMessage());
			}
		});
		RequestManager.getInstance().add(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadVoucherCount();
	}
}
