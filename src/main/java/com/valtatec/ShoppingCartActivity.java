/*
 * Shows the signed-in user's cart and keeps its total in step with edits. loadCart builds the list
 * and adapter once, then fetches the cart for the user id stored in SharedPrefs and fills the
 * adapter. The adapter calls back into onQuantityChanged and onDelete. Both recompute the shown
 * total and the stored "cartCount" from the adapter's rows and send the change to the server, but
 * a delete changes the list only after the server answers. Checkout opens CheckOutActivity with
 * request code 100, and an OK result from it closes the cart as well.
 */
package com.valtatec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.adapter.CartAdapter;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.cart.CartDetailResponse;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.NumberUtils;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;
import com.ss.fashion.view.widget.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends BaseActivity implements CartAdapter.OnQuantityChangeListener, CartAdapter.OnDeleteListener {
	/**
	 * Set in onCreate before any request is queued; the click and response callbacks reach the
	 * adapter and total view through it.
	 */
	private WeakReference<ShoppingCartActivity> activityRef;
	private RecyclerView itemsList;
	private CartAdapter adapter;
	private TextView checkoutButton;
	private TextView totalText;

	private void bindViews() {
		checkoutButton = (TextView) findViewById(R.id.tv_checkout);
		totalText = (TextView) findViewById(R.id.tv_total);
		itemsList = (RecyclerView) findViewById(R.id.rv_items_list);

		checkoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty cart ignores the tap, so checkout never starts with no rows.
				if(activityRef.get().adapter.getProducts().size()>0) {
					Intent intent = new Intent(ShoppingCartActivity.this, CheckOutActivity.class);
					// Request code 100 is the one onActivityResult checks before closing this
					// screen.
					startActivityForResult(intent, 100);
				}
			}
		});
	}

	/**
	 * The row at position is removed from the adapter only in the success callback, so an error
	 * response leaves the list and total as they were. It is looked up again there, as rows removed
	 * meanwhile move it up.
	 */
	private void removeProduct(String param,final int position) {
		// The row object is captured now so the callback can find it again by indexOf, whatever
		// its position is by then.
		final CartDetailResponse.Product product = adapter.getProducts().get(position);
		JsonRequest<CommonModel> request = new JsonRequest<CommonModel>(NetworkConfig.getPrefixedString(293), param,
				new TypeToken<CommonModel>() {
				}.getType(), new Response.Listener<CommonModel>() {
			@Override
			public void onResponse(CommonModel response) {

				int current = activityRef.get().adapter.getProducts().indexOf(product);
				if (current >= 0) activityRef.get().adapter.removeProduct(current);

				// Total is the sum of price times quantity and count the sum of quantities, e.g.
				// rows (100000, 2) and (50000, 1) give total 250000 and count 3.
				int count = 0;
				double total = 0;
				for (CartDetailResponse.Product p : activityRef.get().adapter.getProducts()) {
					total = total + p.getPrice() * p.getQuantity();
					count += p.getQuantity();
				}

				// The stored unit count follows the list after each successful delete.
				SharedPrefs.putInt("cartCount",count);
				// Amounts are shown as the formatted number followed by " đ".
				String price = NumberUtils.formatNumber(total) + " đ";
				activityRef.get().totalText.setText(price);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.debug(error.getMessage());
			}
		});

		RequestManager.getInstance().add(request);
	}

	/**
	 * The caller has already changed the quantity and total on screen before this is sent; neither
	 * callback touches the list or total.
	 */
	private void updateQuantity(String param) {
		JsonRequest<CommonModel> request = new JsonRequest<CommonModel>(NetworkConfig.getPrefixedString(292), param,
				new TypeToken<CommonModel>() {
				}.getType(), new Response.Listener<CommonModel>() {
			@Override
			public void onResponse(CommonModel response) {
				Logger.debug(response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.debug(error.getMessage());
			}
		});

		RequestManager.getInstance().add(request);
	}

	private void loadCart() {
		// The first call sets up the layout manager, divider and adapter; later calls only clear
		// the rows, so the divider is not added twice.
		if (adapter == null) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			itemsList.setLayoutManager(layoutManager);

			adapter = new CartAdapter(ShoppingCartActivity.this, new ArrayList<CartDetailResponse.Product>(), itemsList);

			itemsList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
			itemsList.setAdapter(adapter);

			// This activity is both listeners, so row edits arrive in onDelete and
			// onQuantityChanged.
			adapter.setDeleteListener(this);
			adapter.setQuantityListener(this);
		} else {
			adapter.clearProducts();
		}

		int userId = SharedPrefs.getIntOrDefault("userid");

		String loadUrl = String.format(NetworkConfig.getPrefixedString(291),userId,0,100);
		GsonRequest<CartDetailResponse> request = new GsonRequest<>(loadUrl, CartDetailResponse.class, new Response.Listener<CartDetailResponse>() {
			@Override
			public void onResponse(CartDetailResponse response) {
				// The response can arrive after the screen is left, and then nothing is touched.
				if(activityRef.get()==null || isFinishing()) return;

				// A null response or zero items shows an alert whose button closes the screen.
				if (response != null && response.getTotalItem() > 0) {
					// The server's total is shown first, then replaced below by a sum over the
					// adapter's rows, so it matches the sums the edit handlers compute.
					String price = NumberUtils.formatNumber(response.getContents().getTotalPrice()) + " đ";
					activityRef.get().totalText.setText(price);
					activityRef.get().adapter.addProducts(response.getContents().getOrderProductList());
					activityRef.get().adapter.finishLoading();

					double total = 0;
					for (CartDetailResponse.Product p : activityRef.get().adapter.getProducts()) {
						total = total + p.getPrice() * p.getQuantity();
					}

					activityRef.get().totalText.setText(NumberUtils.formatNumber(total) + " đ");
				} else {
					activityRef.get().showAlert("Chưa có sản phẩm được thêm vào giỏ hàng", new MessageDialog.ButtonClickListener() {
						@Override
						public void onButtonClick() {
							finish();
						}
					});
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the error is only logged and the list stays empty.
				Log.e("VolleyError==>", "" + error.getMessage());
			}
		});

		RequestManager.getInstance().add(request);
	}

	@Override
	public void setToolbarTitle(String titleText) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		title.setText(titleText);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);

		// Must be set before bindViews and loadCart, whose callbacks read it.
		activityRef = new WeakReference<>(this);
		setToolbarTitle("Giỏ Hàng");
		bindViews();
		loadCart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDelete(int position) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("orderProductId", adapter.getProducts().get(position).getId());
			removeProduct(obj.toString(), position);
		} catch (Exception e) {
		}
	}

	@Override
	public void onLocationUpdated(double latitude, double longitude) {

	}

	@Override
	public void onQuantityChanged(int position, int quantity) {
		// The local quantity is changed first so the loop below already uses it, e.g. raising a
		// 50000 row from 1 to 3 adds 100000 to the total and 2 to the count.
		adapter.getProducts().get(position).setQuantity(quantity);

		int count = 0;
		double total = 0;
		for (CartDetailResponse.Product p : adapter.getProducts()) {
			total = total + p.getPrice() * p.getQuantity();
			count += p.getQuantity();
		}

		SharedPrefs.putInt("cartCount",count);
		String price = NumberUtils.formatNumber(total) + " đ";
		activityRef.get().totalText.setText(price);
		JSONObject obj = new JSONObject();

		try {
			// The quantity request keys the same getId() value as "tmpOrderId", while a delete
			// sends it as "orderProductId".
			obj.put("tmpOrderId", adapter.getProducts().get(position).getId());
			obj.put("quantity", adapter.getProducts().get(position).getQuantity());
			updateQuantity(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
