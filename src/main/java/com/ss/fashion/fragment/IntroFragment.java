/*
 * Shows one intro page whose background is a drawable passed to newInstance, and lets the user
 * start a temporary session by picking a gender. Each gender button calls requestLogin, which
 * posts a LoginRequest holding only that gender through the shared RequestManager queue. On a
 * reply with code 200 it stores the returned id and token in SharedPrefs, starts HomeActivity and
 * finishes the hosting activity. setGenderButtonsVisible swaps between a background-only state and
 * a state with the buttons, logo and animated image.
 */
package com.ss.fashion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.valtatec.R;
import com.google.gson.Gson;
import com.ss.fashion.activity.HomeActivity;
import com.ss.fashion.model.login.LoginRequest;
import com.ss.fashion.model.login.LoginResponse;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroFragment extends BaseFragment {
    private Button btnMale;
    private Button btnFemale;
    private ImageView bgImage;
    private ImageView videoView;
    private ImageView logoImage;
    /**
     * Builds the request body by serializing a LoginRequest with Gson and reparsing it into a
     * JSONObject for Volley. The request only gets queued here; the result arrives later in one of
     * the two listeners.
     */
    private void requestLogin(String gender) {
        refreshActivity();
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setSex(gender);
        Gson gson = new Gson();
        String json = gson.toJson(loginRequest, LoginRequest.class);
        Logger.info("Login request --> " + json);
        JsonObjectRequest jsonRequest;
        try {
            jsonRequest = new JsonObjectRequest(
                    Request.Method.POST, NetworkConfig.getPrefixedString(242),
                    new JSONObject(json),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            hideLoading();
                            try {
                                Gson gson = new Gson();
                                LoginResponse responseModel = gson.fromJson(response.toString(), LoginResponse.class);
                                // Success is judged by the code field in the body, not the HTTP
                                // status. Any other code leaves the user on this screen with
                                // nothing shown.
                                if (200 == responseModel.getCode()) {
                                    // The same id and token are written under two pairs of keys,
                                    // and "isLoginAsTempUser" is set to "YES".
                                    SharedPrefs.putString("isLoginAsTempUser", "YES");
                                    SharedPrefs.putInt("userid", responseModel.getContents().getId());
                                    SharedPrefs.putString("userToken", responseModel.getContents().getToken());
                                    SharedPrefs.putInt("tmmpuserToken", responseModel.getContents().getId());
                                    SharedPrefs.putString("tmpuserToken", responseModel.getContents().getToken());
                                    // If the fragment was detached before the reply, getActivity()
                                    // returns null and this throws; the catch below logs it
                                    // instead of crashing.
                                    getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
                                    getActivity().finish();
                                }
                            } catch (Exception e) {
                                Logger.error(e);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The failure path only logs the message and leaves the screen as it was.
                    VolleyLog.e("Error: ", error.getMessage());
                }
            });
        } catch (JSONException e) {
            jsonRequest = null;
            e.printStackTrace();
        }

        com.ss.fashion.utils.network.RequestManager.getInstance().add(jsonRequest);
    }

    /**
     * The drawable id is stored under "imageresource". onCreateView reads it back and falls back
     * to R.drawable.intro1 when the key is absent.
     */
    public static IntroFragment newInstance(int image) {
        Bundle bundle = new Bundle();
        IntroFragment introFragment = new IntroFragment();
        bundle.putInt("imageresource", image);
        introFragment.setArguments(bundle);


        return introFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        bgImage = (ImageView) view.findViewById(R.id.iv_bg);
        btnMale = (Button) view.findViewById(R.id.btn_nam);
        btnFemale = (Button) view.findViewById(R.id.btn_nu);
        logoImage = (ImageView) view.findViewById(R.id.iv_logo);
        videoView = (ImageView) view.findViewById(R.id.video_view);
        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button sends its own fixed gender string, which goes into the request body
                // unchanged.
                requestLogin("N\u1eef");

            }
        });

        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin("Nam");

            }
        });
        // getArguments() must be non-null, so the fragment has to be created through newInstance
        // or be given arguments some other way.
        int image = this.getArguments().getInt("imageresource", R.drawable.intro1);
        bgImage.setImageResource(image);

        return view;
    }

    /**
     * Switches between two states: the buttons, logo and animated image shown with the static
     * background hidden, or only the background shown. Call it only after onCreateView() has assigned the
     * view fields, since they are null before that.
     */
    public void setGenderButtonsVisible(boolean visible) {
        if (visible) {
            btnMale.setVisibility(View.VISIBLE);
            btnFemale.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.VISIBLE);
            bgImage.setVisibility(View.GONE);
            // GlideDrawableImageViewTarget lets Glide play an animated drawable in a plain
            // ImageView. Each call with visible set to true starts a new load of the raw resource.
            GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(videoView);
            Glide.with(getActivity())
                    .load(R.raw.ezgif_com)
                    .into(target);
        } else {
            btnMale.setVisibility(View.GONE);
            btnFemale.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            bgImage.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
