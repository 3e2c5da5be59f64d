/*
 * Shows a store's tags as views in a flexbox layout and lets the user add a tag from a text field
 * or delete one through a popup opened by a long press. onCreateView reads the store id from the
 * activity's intent and calls loadTags; the add button runs addTag, and a long press on a tag runs
 * showTagMenu. tagList mirrors the tags on screen along with their server ids. Delete finds a
 * tag's id by matching the pressed view's text against this list.
 */
package com.ss.fashion.fragment.store;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ss.fashion.fragment.BaseFragment;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.Store;
import com.ss.fashion.model.searchmodel.StoreTagModel;
import com.ss.fashion.utils.KeyboardUtils;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.custom.TagView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreTagFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The value -1 means the intent had no store; loadTags and addTag both return early then.
     */
    private int storeId = -1;
    private EditText tagInput;
    private FlexboxLayout tagsLayout;
    private ImageView addTagButton;
    /**
     * Holds the server's tag objects, whose ids the delete request needs; only the text is shown
     * in the views.
     */
    private ArrayList<StoreTagModel.StoreTag> tagList = new ArrayList<>();

    private WeakReference<StoreTagFragment> selfRef;
    private WeakReference<FragmentActivity> activityRef;

    /*****************************************************************
     * PRIVATE METHODS
     ****************************************************************/

    private void loadTags() {
        // Without a store id, no request is made and the layout stays empty.
        if (storeId == -1) {
            return;
        }

        // Request tags via store id
        GsonRequest<StoreTagModel> tagsRequest = new GsonRequest<StoreTagModel>(NetworkConfig.getPrefixedString(249) + storeId, StoreTagModel.class, new Response.Listener<StoreTagModel>() {
            @Override
            public void onResponse(StoreTagModel response) {
                if (selfRef.get() == null || activityRef.get() == null) return;
                if (200 == response.getCode()) {
                    if (response.getContents().size() > 0) {
                        // The response's list replaces tagList, and one TagView is added per tag
                        // in response order.
                        selfRef.get().tagList = (ArrayList<StoreTagModel.StoreTag>) response.getContents();

                        for (StoreTagModel.StoreTag tag: response.getContents()) {
                            TagView tv = new TagView(activityRef.get());
                            tv.setText(tag.getTag());
                            // Each view's id is the child count before it is added, so three tags
                            // get 0, 1 and 2; delete matches tags by text, not by this id.
                            tv.setId(selfRef.get().tagsLayout.getChildCount());
                            tv.setOnLongClickListener(StoreTagFragment.this);
                            selfRef.get().tagsLayout.addView(tv);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Logger.debug(error.getMessage());
            }
        });
        RequestManager.getInstance().add(tagsRequest);
    }

    /**
     * Returns early when there is no store or the input is blank after trimming. The posted tag is
     * the untrimmed text, while the new view shows the trimmed text.
     */
    private void addTag() throws JSONException {
        if (storeId == -1 || tagInput.getText().toString().trim().length() <= 0) {
            return;
        }

        refreshActivity();

        // Hide keyboard
        KeyboardUtils.hideKeyboard(getActivity());

        JSONObject dataTagObj = new JSONObject();

        dataTagObj.put("storeId", storeId);
        dataTagObj.put("tag", tagInput.getText().toString());

        // The reply is taken as a raw JsonObject and converted with Gson into a CommonModel of
        // StoreTag, whose contents hold the new tag with its id.
        JsonRequest<JsonObject> addTagRequest = new JsonRequest<>(NetworkConfig.getPrefixedString(250), dataTagObj.toString(), JsonObject.class, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (selfRef.get() == null || activityRef.get() == null) return;

                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<CommonModel<StoreTagModel.StoreTag>>() {
                }.getType();

                CommonModel<StoreTagModel.StoreTag> tagResponse = gson.fromJson(response.toString(), type);
                // Loading is hidden before the code is checked, so it ends on both success and
                // failure.
                selfRef.get().hideLoading();

                if (tagResponse.getCode() == 200) {
                    TagView tv = new TagView(activityRef.get());
                    // The text is read from the input when the response arrives, and the input is
                    // cleared afterwards.
                    tv.setText(selfRef.get().tagInput.getText().toString().trim());
                    tv.setId(selfRef.get().tagsLayout.getChildCount());
                    tv.setOnLongClickListener(selfRef.get());
                    selfRef.get().tagsLayout.addView(tv);
                    selfRef.get().tagInput.getText().clear();

                    // Add to tag list
                    selfRef.get().tagList.add(tagResponse.getContents());

                } else {
                    // A non-200 code leaves the input untouched, so the user can try again.
                    Toast.makeText(activityRef.get(), R.string.error_add_tag, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (selfRef.get() == null) return;
                selfRef.get().hideLoading();
                Toast.makeText(activityRef.get(), R.string.error_add_tag, Toast.LENGTH_SHORT).show();
            }
        });

        RequestManager.getInstance().add(addTagRequest);
    }

    /**
     * Shows a focusable popup with a single delete button below the long-pressed tag view, at a
     * fixed pixel width and vertical offset.
     */
    private void showTagMenu(final View anchorView) {
        Button btnTag = new Button(getContext());

        btnTag.setText("Xoá");
        final PopupWindow popup = new PopupWindow(btnTag, 480, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.showAsDropDown(anchorView, 0, 40, Gravity.TOP);

        btnTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TagView tv = (TagView)anchorView;
                // Every tag in tagList whose text equals the view's text gets its own delete
                // request, with that tag's id appended to the URL.
                for (final StoreTagModel.StoreTag tag: tagList) {
                    if (tag.getTag().equals(tv.getText().toString())) {
                        // Send api call
                        GsonRequest<CommonModel> deleteTagRequest = new GsonRequest<CommonModel>(NetworkConfig.getPrefixedString(251) + tag.getId(), CommonModel.class, new Response.Listener<CommonModel>() {
                            @Override
                            public void onResponse(CommonModel response) {
                                // On 200, remove the tag view from its layout (once, when several
                                // tags share its text), and the tag from the list
                                if (200 == response.getCode()) {
                                    tagsLayout.removeView(anchorView);
                                    tagList.remove(tag);
                                } else if (activityRef.get() != null) {
                                    Toast.makeText(activityRef.get(), R.string.error_delete_tag, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                if (activityRef.get() != null) {
                                    Toast.makeText(activityRef.get(), R.string.error_delete_tag, Toast.LENGTH_SHORT).show();
                                }
                                Logger.debug("Delete tag: " + error.getMessage());
                            }
                        });
                        RequestManager.getInstance().add(deleteTagRequest);
                    }
                }

                // The popup closes right away, before any delete response arrives.
                popup.dismiss();
            }
        });
    }

    /*****************************************************************
     * OVERRIDE METHODS
     ****************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_tag, container, false);
        selfRef = new WeakReference<>(this);
        // Weak references are taken here so the load and add callbacks can check that the fragment
        // and the activity still exist.
        activityRef = new WeakReference<FragmentActivity>(getActivity());

        final Store store = (Store) getActivity().getIntent().getSerializableExtra("store");
        if (store != null) {
            storeId = store.getId();
        }

        TextView msgTextView = (TextView) rootView.findViewById(R.id.tv_text_msg);
        // The message comes from an HTML-formatted string resource.
        msgTextView.setText(Html.fromHtml(getString(R.string.lb_tag_tab_message)));

        tagInput = (EditText) rootView.findViewById(R.id.edt_tag_input);
        tagsLayout = (FlexboxLayout) rootView.findViewById(R.id.ll_tags);
        addTagButton = (ImageView) rootView.findViewById(R.id.iv_add_tag);
        addTagButton.setOnClickListener(this);

        // Called after tagsLayout is found, because the load callback adds views into it.
        loadTags();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_tag:
                try {
                    addTag();
                } catch (JSONException ignored) {
                }
                break;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        showTagMenu(v);
        // Returning false reports the long press as not consumed.
        return false;
    }
}
