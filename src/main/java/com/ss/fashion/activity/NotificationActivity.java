/*
 * Lists the stored user id's notifications from the server and acts on them. Tapping one marks it
 * read on the server and opens its order, product or shop screen. Deleting one removes it on the
 * server before the adapter drops the row. The list is fetched in onResume and again whenever the
 * push receiver delivers an intent; the receiver gets its listener in onResume and is unregistered
 * in onPause. The list callback reaches the activity through a weak reference and returns early if
 * it is gone.
 */
package com.ss.fashion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.valtatec.ViewOderDetailActivity;
import com.google.gson.reflect.TypeToken;
import com.ss.fashion.adapter.NotificationAdapter;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.NotificationResponseModel;
import com.ss.fashion.notification.NotificationHelper;
import com.ss.fashion.notification.PushNotificationReceiver;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity implements NotificationAdapter.NotificationClickListener, PushNotificationReceiver.OnPushListener {
	private RecyclerView notificationList;
	/**
	 * Starts empty so the bounds checks in onItemClick and markAsRead hold before the first load.
	 * Each non-empty response replaces it wholesale.
	 */
	private List<NotificationResponseModel.NotificationModel> notifications = new ArrayList<>();
	/**
	 * Null until a response with at least one notification arrives.
	 */
	private NotificationAdapter adapter;
	private PushNotificationReceiver pushReceiver;
	private WeakReference<NotificationActivity> activityRef;


	private void setupViews(){
		setToolbarTitle(getString(R.string.notification));
		notificationList = (RecyclerView) findViewById(R.id.rv_notification_list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		notificationList.setLayoutManager(linearLayoutManager);
	}

	private void markAsRead(int position) {
		// Positions past the end are ignored, matching the check onItemClick already made.
		if (position > (notifications.size() - 1)) return;
		JSONObject jObject = new JSONObject();
		int userId = SharedPrefs.getIntOrDefault("userid");
		try {
			jObject.put("notificationId", notifications.get(position).getId());
			jObject.put("userId", userId);
			jObject.put("isRead", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.debug("updating notification status with id = " + notifications.get(position).getId());

		// The server's reply is only logged; the local entry's read state is not changed here.
		JsonRequest<CommonModel> request = new JsonRequest<>(NetworkConfig.getPrefixedString(259), jObject.toString(), CommonModel.class, new Response.Listener<CommonModel>() {
			@Override
			public void onResponse(CommonModel response) {
				Logger.debug("update notification status success");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.debug("update notification status error: " + error);
			}
		});
		RequestManager.getInstance().add(request);
	}

	private void loadNotifications(){
		showProgress();
		// The user id is appended directly onto the endpoint string.
		GsonRequest<NotificationResponseModel> request = new GsonRequest<>(NetworkConfig.getPrefixedString(258) + SharedPrefs.getIntOrDefault("userid"), NotificationResponseModel.class, new Response.Listener<NotificationResponseModel>() {
			@Override
			public void onResponse(NotificationResponseModel response) {
				if (activityRef.get() == null) return;
				// Only a 200 code with a non-empty list rebuilds the adapter. Any other result
				// leaves the current list and adapter in place and just hides the progress
				// indicator.
				if (response.getCode() == 200) {
					if (response.getContents() != null) {
						if (response.getContents().size() > 0) {
							activityRef.get().notifications = response.getContents();
							activityRef.get().adapter = new NotificationAdapter(activityRef.get(), notifications);
							activityRef.get().adapter.setItemClickListener(activityRef.get());
							activityRef.get().adapter.setDeleteListener(new NotificationAdapter.NotificationDeleteListener() {
								@Override
								public void onItemDelete(final int position) {
									activityRef.get().showProgress();
									// A TypeToken passes the generic CommonModel<String> type to
									// Gson, which a class literal cannot carry.
									GsonRequest<CommonModel<String>> removeReq = new GsonRequest<>(String.format(NetworkConfig.getPrefixedString(264), "" + SharedPrefs.getIntOrDefault("userid"), "" + notifications.get(position).getId()), new TypeToken<CommonModel<String>>(){}.getType(), new Response.Listener<CommonModel<String>>() {
										@Override
										public void onResponse(CommonModel<String> response) {
											activityRef.get().hideProgress();
											activityRef.get().adapter.removeNotification(position);
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											activityRef.get().hideProgress();
											// On failure the row stays and a toast reports the
											// error.
											Toast.makeText(activityRef.get(), R.string.error_delete_notification, Toast.LENGTH_SHORT).show();
										}
									});
									RequestManager.getInstance().add(removeReq);
								}
							});
							activityRef.get().notificationList.setAdapter(activityRef.get().adapter);
						}
					}
				}
				activityRef.get().hideProgress();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.error(error);
				activityRef.get().hideProgress();
			}
		});
		RequestManager.getInstance().add(request);
	}

	@Override
	public void onLocationUpdated(double lat, double lng) {

	}

	@Override
	public void onItemClick(int position) {
		if(position>=notifications.size()){
			return;
		}
		// The count helper is called only for unread entries, so tapping one already read does not
		// touch it; markAsRead is still sent on every tap.
		if(!notifications.get(position).isRead()) {
			NotificationHelper.updateNotificationCount(getApplicationContext(), false);
		}
		markAsRead(position);
		Intent intent = null;
		//Go to oder detail
		if(notifications.get(position).getOrderId()>0&&notifications.get(position).getStoreId()>0){
			intent=new Intent(getApplicationContext(),ViewOderDetailActivity.class);
			intent.putExtra("isShopper",true);
		}
		else if(notifications.get(position).getOrderId()>0&&notifications.get(position).getStoreId()==0){
			intent=new Intent(getApplicationContext(),ViewOderDetailActivity.class);
			intent.putExtra("isShopper",false);
		}
		//Go to product detail
		else if(notifications.get(position).getProductId()>0){
			intent=new Intent(getApplicationContext(),ProductDetailsActivity.class);
			intent.putExtra("fromBestSaleProduct",false);
		}
		//Go to shop detail
		else if(notifications.get(position).getStoreId()>0){
			intent=new Intent(getApplicationContext(),ViewShopDetailActivity.class);
		}
		if(intent==null){
			return;
		}
		// All three ids go on every intent, whichever screen was chosen.
		intent.putExtra("storeId",notifications.get(position).getStoreId());
		intent.putExtra("oderId",notifications.get(position).getOrderId());
		intent.putExtra("PRODUCT_ID",notifications.get(position).getProductId());
		startActivity(intent);

	}

	@Override
	public void onIntentReceived(Intent data) {
		// Each delivered push reloads the whole list from the server.
		loadNotifications();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notification);
		// The receiver is created here but gets its listener only in onResume, which also does the
		// first load of the list.
		pushReceiver = new PushNotificationReceiver(this);
		activityRef = new WeakReference<NotificationActivity>(this);
		setupViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//triggered when the toolbar home button is pressed
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause() {
		super.onPause();
		pushReceiver.unregister();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is attached and the receiver registered only while it has no listener, so
		// one already set is not attached again.
		if(pushReceiver.getListener() == null) {
			pushReceiver.setListener(this);
			pushReceiver.register();
		}
		loadNotifications();
	}
}
