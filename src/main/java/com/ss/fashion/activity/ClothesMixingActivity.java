/*
 * Shows a paged, scrollable list of videos fetched from the server and opens the chosen one in a
 * player screen. onCreate loads the first page, and the list's scroll-end listener asks for each
 * further page through loadVideos. Each successful page is appended through showContents and
 * advances page. The network callbacks reach the activity through activityRef and stop if it is
 * gone. The tapped row's position is kept in selectedPosition so that onResume can show that row's
 * icon and thumbnail again when the screen returns.
 */
package com.ss.fashion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.ss.fashion.adapter.ClothesMixingAdapter;
import com.ss.fashion.model.ClothesMixingModel;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.custom.FabyListView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClothesMixingActivity extends BaseActivity {

    private FabyListView clothesVideoList;
    private ClothesMixingAdapter adapter;
    /**
     * Position of the last tapped row, 0 until a tap; read by onResume.
     */
    private int selectedPosition;

    private WeakReference<ClothesMixingActivity> activityRef;
    /**
     * Zero-based index of the next page to fetch; only a non-empty response with code 200
     * increments it.
     */
    private int page = 0;

    private void loadVideos() {
        showProgress();
        clothesVideoList.setLoading(true);
        // Formats the endpoint with two strings, the offset page * 5 and the size 5, so page 2
        // gives "10" and "5".
        String url = String.format(NetworkConfig.getPrefixedString(286),
                (page * 5) + "",
                (5) + "");
        GsonRequest<ClothesMixingModel> request = new GsonRequest<>(url, ClothesMixingModel.class,
                new Response.Listener<ClothesMixingModel>() {
                    @Override
                    public void onResponse(final ClothesMixingModel clothesMixingModel) {
                        // The activity may have been destroyed while the request ran; then the
                        // response is dropped.
                        if (activityRef.get() == null) {
                            return;
                        }
                        if (clothesMixingModel.getCode() == 200) {
                            if (clothesMixingModel.getContents() != null && clothesMixingModel.getContents().size() > 0) {
                                activityRef.get().clothesVideoList.setLoading(false);
                                activityRef.get().showContents(clothesMixingModel.getContents());
                                activityRef.get().hideProgress();
                                // page advances only here, so a failed or empty response leaves
                                // the same page to be asked for again.
                                activityRef.get().page++;
                            }
                        } else {
                            // Any other code is a failed fetch, as on the error path.
                            activityRef.get().hideProgress();
                            activityRef.get().clothesVideoList.setLoading(false);
                            return;
                        }

                        // An empty page means the server has nothing more, so reaching the list's
                        // end no longer triggers loads.
                        if (clothesMixingModel.getContents().size() == 0) {
                            activityRef.get().hideProgress();
                            activityRef.get().clothesVideoList.setShouldLoadMore(false);
                            return;
                        }
                        // A short page, for example 3 items, is taken as the last one; a full page
                        // of 5 lets the next scroll end load again.
                        if (clothesMixingModel.getContents().size() < 5) {
                            activityRef.get().clothesVideoList.setShouldLoadMore(false);
                        } else {
                            activityRef.get().clothesVideoList.setShouldLoadMore(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (activityRef.get() != null) {
                    activityRef.get().hideProgress();
                    activityRef.get().clothesVideoList.setLoading(false);
                }
                Logger.error(error);
            }
        });
        // The request is queued, and its listeners run later, after loadVideos has returned.
        RequestManager.getInstance().add(request);
    }

    /**
     * Builds the adapter and layout manager on the first page and appends to the adapter on later
     * pages.
     */
    private void showContents(final List<ClothesMixingModel.ClothesMixingContent> contents) {
        if (adapter != null) {
            adapter.addItems(contents);
        } else {
            adapter = new ClothesMixingAdapter(contents, new ClothesMixingAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Reads from the list passed for the first page, which this listener captured.
                    ClothesMixingModel.ClothesMixingContent item = contents.get(position);
                    playVideo(item.getYoutubeVideoId());

                    selectedPosition = position;
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            clothesVideoList.setLayoutManager(layoutManager);
            clothesVideoList.setAdapter(adapter);
        }

    }

    @Override
    public void onLocationUpdated(double lat, double lng) {

    }

    /**
     * Opens the player screen with the video id under the "video_id" extra.
     */
    public void playVideo(String videoId) {
        Intent intent = new Intent(this, YoutubePlayerDialogActivity.class);
        intent.putExtra("video_id", videoId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clothes_mixing);
        clothesVideoList = (FabyListView) findViewById(R.id.clothes_mixing_videos);
        setToolbarTitle(getString(R.string.lb_clothes_mixing));
        activityRef = new WeakReference<>(this);
        // Each time the list reaches its end, another page is requested.
        clothesVideoList.setOnScrollEndListener(new FabyListView.ScrollEndListener() {
            @Override
            public void onScrollEnd() {
                loadVideos();
            }
        });
        loadVideos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // findViewByPosition returns null when the row is not laid out, so the chained calls can
        // throw; any such exception is swallowed and nothing is shown.
        try {
            clothesVideoList.getLayoutManager().findViewByPosition(selectedPosition).findViewById(R.id.iv_video_icon).setVisibility(View.VISIBLE);
            clothesVideoList.getLayoutManager().findViewByPosition(selectedPosition).findViewById(R.id.clothes_mixing_video_thumbnail).setVisibility(View.VISIBLE);
        } catch (Exception ignored) { }
    }

}
