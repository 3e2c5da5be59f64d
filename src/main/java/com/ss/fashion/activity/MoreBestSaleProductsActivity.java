/*
 * Shows a three-column grid of one category's best-selling products, seeded from a JSON "category"
 * extra and extended 35 products at a time as the user scrolls to the end. onCreate builds the
 * adapter and the products list from that extra. Each scroll-end callback runs loadMoreProducts,
 * which asks for another page only while the last page received was full, then appends the result
 * to products and the adapter and advances page. A tap opens product details for the id at that
 * position in products.
 */
package com.ss.fashion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.google.gson.Gson;
import com.ss.fashion.adapter.ProductAdapter;
import com.ss.fashion.model.BestSaleProductModel;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.custom.FabyListView;

import java.lang.ref.WeakReference;
import java.util.List;

public class MoreBestSaleProductsActivity extends BaseActivity implements ProductAdapter.ProductClickListener {
	private FabyListView productListView;
	private List<BestSaleProductModel.BestSaleProduct> products;
	/**
	 * Category parsed from the extra; its id scopes every page request and its name becomes the
	 * toolbar title.
	 */
	private BestSaleProductModel.ResponseContainer categoryContainer;
	/**
	 * Most recent page for the category; its product count decides whether loadMoreProducts sends
	 * another request.
	 */
	private BestSaleProductModel.ResponseContainer lastPage;
	private ProductAdapter adapter;
	private Integer page; //paging number, starts at 1
	private BestSaleProductModel bestSaleModel;
	/**
	 * Lets the page-response callback check whether the activity is still alive before touching
	 * its views.
	 */
	private WeakReference<MoreBestSaleProductsActivity> activityRef;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference<MoreBestSaleProductsActivity>(this);
		setContentView(R.layout.activity_more_best_sale_product);
		productListView=(FabyListView)findViewById(R.id.rv_all_product);
		page=1;
		String categoryString = getIntent().getStringExtra("category");
		if (categoryString != null) {
			// The same extra is parsed twice so the two fields hold separate objects.
			// lastPage is replaced by each page response and decides whether another page is
			// requested, while categoryContainer keeps the category id and name.
			categoryContainer = new Gson().fromJson(categoryString, BestSaleProductModel.ResponseContainer.class);
			lastPage = new Gson().fromJson(categoryString, BestSaleProductModel.ResponseContainer.class);
		}
		// The first product's store id is read with get(0), so the extra's category must hold at
		// least one product.
		adapter = new ProductAdapter(this,
				BestSaleProductModel.ResponseContainer.convert(categoryContainer.getBestProductList()),
				false, categoryContainer.getBestProductList().get(0).getStoreId(), true);
		// onProductClick looks up ids by position in this list, so appended pages must keep the
		// adapter's order.
		products = categoryContainer.getBestProductList();
		adapter.setClickListener(this);
		GridLayoutManager gridLayoutManager=new GridLayoutManager(this,3, LinearLayoutManager.VERTICAL,false);
		productListView.setLayoutManager(gridLayoutManager);
		productListView.setAdapter(adapter);
		// Load-more mode is paired with the scroll-end listener below, which is what drives
		// paging.
		productListView.setShouldLoadMore(true);
		productListView.setOnScrollEndListener(new FabyListView.ScrollEndListener() {
			@Override
			public void onScrollEnd() {
				loadMoreProducts();
			}
		});
	}

	@Override
	public void onLocationUpdated(double lat, double lng) {

	}

	@Override
	public void onProductClick(int position) {
		Intent intent = new Intent(this,ProductDetailsActivity.class);
		intent.putExtra("PRODUCT_ID", products.get(position).getId());
		intent.putExtra("fromBestSaleProduct", true);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//triggered when the toolbar home button is pressed
		if (id == android.R.id.home) {
			// The home button acts like the back key, and the event still goes on to the
			// superclass.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (categoryContainer != null) {
			setToolbarTitle(categoryContainer.getCategoryName());
		}
	}

	public void loadMoreProducts(){
		// Equivalent to size >= 35. A full page means more may follow. A short or empty page ends
		// paging for good, because lastPage then never changes again.
		if(lastPage.getBestProductList().size()>35||lastPage.getBestProductList().size()==35){
			int userId = SharedPrefs.getIntOrDefault("userid");
			// The URL template is filled with the category id, the user id, the offset page*35 and
			// the page size 35, in that order. With page 1 the offset is 35, and after one
			// successful page it becomes 70.
			GsonRequest<BestSaleProductModel> request = new GsonRequest<>(String.format(NetworkConfig.getPrefixedString(287),categoryContainer.getCategoryId(),userId,page*35,35), BestSaleProductModel.class, new Response.Listener<BestSaleProductModel>() {
				@Override
				public void onResponse(BestSaleProductModel response) {
					if (activityRef.get() == null) return;
					activityRef.get().productListView.setLoading(false);
					// A page past the end holds no entry for the category.
					if (response != null && response.getCategoryByCatId(categoryContainer.getCategoryId()) != null) {
						bestSaleModel = response;
						BestSaleProductModel.ResponseContainer container = bestSaleModel.getCategoryByCatId(categoryContainer.getCategoryId());
						// lastPage is replaced even when the new page is empty, so an empty page
						// stops further requests.
						lastPage = bestSaleModel.getCategoryByCatId(categoryContainer.getCategoryId());

							if (container.getBestProductList().size() > 0) {
								for (int i = 0; i < container.getBestProductList().size(); i++) {
									products.add(container.getBestProductList().get(i));
								}
								activityRef.get().adapter.updateProducts(activityRef.get(), BestSaleProductModel.ResponseContainer.convert(container.getBestProductList()), false, container.getBestProductList().get(0).getStoreId(), true);
								// page advances only when products arrived, so the next offset
								// follows on from them.
								page += 1;

							}

					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.error(error);
					// page and lastPage are untouched on error, so the next scroll end asks for
					// the same offset again.
					productListView.setLoading(false);
				}
			});
			// One page at a time: the list calls back on every scroll event at its end.
			productListView.setLoading(true);
			RequestManager.getInstance().add(request);
		}

	}


}
