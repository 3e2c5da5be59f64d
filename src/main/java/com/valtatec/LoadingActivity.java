/*
 * Shows the loading screen, saves server settings and then opens the next screen. onCreate starts
 * three jobs. When no regId is stored, it starts a worker thread that resets the Firebase instance
 * ID. It schedules the system-config request to run two seconds later. It also requests the app
 * config right away. When the system-config request returns, successful or not, its listener picks
 * HomeActivity or IntroActivity, forwards push extras and finishes this activity. The app-config
 * reply is stored under CONFIGDATA and then passed to checkAppUpdate, which can show a forced or
 * suggested update dialog.
 */
package com.valtatec;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.activity.HomeActivity;
import com.ss.fashion.model.Config;
import com.ss.fashion.model.SystemConfigModel;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.CustomDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class LoadingActivity extends BaseActivity {
    /**
     * Set in onCreate only when the stored regId is empty, so it can stay null; onPause checks for
     * that.
     */
    private HandlerThread workerThread;

    /**
     * Posted with a 2000 ms delay. It holds the activity only through a WeakReference, so the
     * queued task alone does not keep a finished activity from being garbage collected.
     */
    private static class DelayedConfigLoader implements Runnable {
        private WeakReference<LoadingActivity> activityRef;

        public DelayedConfigLoader(WeakReference<LoadingActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void run() {
            // Once the activity has been collected, the fetch is skipped and no navigation
            // happens.
            if(activityRef.get() != null) {
                activityRef.get().fetchSystemConfig(activityRef.get());
            }
        }
    }

    /**
     * Runs on workerThread because deleteInstanceId is a blocking call. It drops the current
     * instance ID and then asks for a new token.
     */
    private static class FirebaseRegistrationTask implements Runnable {
        @Override
        public void run() {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
                FirebaseInstanceId.getInstance().getToken();
            } catch (IOException e) {
                // An IOException is only printed and the task ends without retrying.
                e.printStackTrace();
            }
        }
    }

    /**
     * Created in onCreate with no looper argument, so it binds to the main thread's looper and its
     * delayed posts run there.
     */
    private static class DelayHandler extends Handler {
    }

    /**
     * The endpoint comes from NetworkConfig.getPrefixedString(260). Both listeners start a new
     * activity and finish this one, so the loading screen ends whether the request succeeds or
     * fails.
     */
    private void fetchSystemConfig(final LoadingActivity activity) {
        GsonRequest<SystemConfigModel> request = new GsonRequest<SystemConfigModel>(NetworkConfig.getPrefixedString(260), SystemConfigModel.class, new Response.Listener<SystemConfigModel>() {
            @Override
            public void onResponse(SystemConfigModel response) {
                // The response is cached only when its code is 200 and contents is non-null. The
                // navigation below runs either way.
                if (200 == response.getCode() && response.getContents() != null)
                    SharedPrefs.putString("systemConfig", new Gson().toJson(response));
                if (activity == null) return;
                Intent intent = null;
                // Either login flag equal to "YES", in any letter case, leads to HomeActivity.
                // Anything else leads to IntroActivity.
                if("YES".equalsIgnoreCase(SharedPrefs.getStringOrDefault("isLogin"))
                        || "YES".equalsIgnoreCase(SharedPrefs.getStringOrDefault("isLoginAsTempUser"))) {
                    Log.d("Activiti","From: "+getIntent().getExtras());
                    intent = new Intent(activity, HomeActivity.class);
                    if (getIntent().getExtras() != null) {
                        Log.d("Activiti", "From: " + getIntent().getExtras().get("title"));
                        // The launch extras are forwarded as DATA_PUSHFIREBASE only when they
                        // carry a non-null "title".
                        if (getIntent().getExtras().get("title") != null)
                            intent.putExtra("DATA_PUSHFIREBASE", getIntent().getExtras());
                    }
                }else{
                    intent = new Intent(activity, IntroActivity.class);
                }
                activity.startActivity(intent);
                activity.finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(error);
                if (activity == null) return;
                Log.d("Activiti","From: "+getIntent().getExtras());
                // On error the app goes straight to HomeActivity without checking the login flags.
                Intent intent = new Intent(activity, HomeActivity.class);
                if(getIntent().getExtras()!=null){
                    Log.d("Activiti","From: "+getIntent().getExtras().get("title") );
                    if(getIntent().getExtras().get("title")!=null)
                        intent.putExtra("DATA_PUSHFIREBASE",getIntent().getExtras());
                }
                activity.startActivity(intent);
                activity.finish();
            }
        });
        RequestManager.getInstance().add(request);
    }

    /**
     * The URL comes from the faby.configUrl system property, with a built-in default. It passes
     * true to checkAppUpdate, so suggested updates are also considered here.
     */
    public void fetchAppConfig() {

        GsonRequest<Config> request = new GsonRequest<Config>(System.getProperty("faby.configUrl", "https://config.example/config.json"), Config.class, new Response.Listener<Config>() {
            @Override
            public void onResponse(final Config response) {
                // A null response or a missing Android section leaves the earlier CONFIGDATA as it
                // was and shows no dialog.
                if (response == null || response.getConfigAndroid() == null)
                    return;
                SharedPrefs.putString("CONFIGDATA", new Gson().toJson(response.getConfigAndroid()));
                checkAppUpdate(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged. Appending "" makes a null message print as the text
                // "null".
                Log.e("VolleyError==>", error.getMessage() + "");
            }
        });

        RequestManager.getInstance().add(request);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(workerThread != null) {
            // The worker thread is stopped at every pause. quitSafely lets messages that are
            // already due finish first, then drops any later ones.
            workerThread.quitSafely();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLocationUpdated(double latitude, double longitude) {
    }

    /**
     * Reads CONFIGDATA and compares the installed version code with the configured range. Passing
     * false limits the check to forced updates.
     */
    public void checkAppUpdate(Boolean isSuggest) {
        Gson gson = new Gson();
        final Config.ConfigAndroid.InforDataConfig updateConfig = gson.fromJson(SharedPrefs.getStringOrDefault("CONFIGDATA"), Config.ConfigAndroid.InforDataConfig.class);
        // When nothing could be parsed, no dialog is shown.
        if (updateConfig != null) {
            int vercode = getVersionCode();
            // A forced update takes precedence. When forceUpdate is 1 but the installed build's
            // version code is outside the range, the suggest branch is not tried.
            if (updateConfig.getForceUpdate() == 1) {
                // The range is inclusive on both ends. For example, for version code 44, min 40 and
                // max 44 shows the dialog, while max 43 does not.
                if (vercode >= updateConfig.getMinVersion() && vercode <= updateConfig.getMaxVersion()) {
                    showAlert(updateConfig.getTitle(), updateConfig.getMessage(), new CustomDialog.ButtonClickListener() {
                        @Override
                        public void onClick() {
                            openStoreListing(updateConfig.getStoreUrl());
                        }
                    });
                }
            } else if (updateConfig.getSuggestUpdate() == 1 && isSuggest) {
                if (vercode >= updateConfig.getMinVersion() && vercode <= updateConfig.getMaxVersion()) {
                    // The second listener is empty, so declining the suggestion takes no action
                    // here.
                    showYesNoDialog(updateConfig.getTitle(), updateConfig.getMessage(), new CustomDialog.ButtonClickListener() {
                        @Override
                        public void onClick() {
                            openStoreListing(updateConfig.getStoreUrl());
                        }
                    }, new CustomDialog.ButtonClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });
                }
            }
        }
    }

    /**
     * Tries the market: scheme first. If no installed app handles it, the call throws
     * ActivityNotFoundException and the same id is opened as a web store page instead.
     */
    public void openStoreListing(String appId) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPrefs.putString("SHOWUPDATECACHE", "1");
        locationUpdatesPaused = false;
        setContentView(R.layout.faby_loading);
        String env = SharedPrefs.getStringOrDefault("env");
        if (!env.isEmpty() || !env.equalsIgnoreCase("NULL")) {
            SharedPrefs.remove("env");
        }
        // The registration reset runs only when regId is empty, with "" used as the default.
        if(SharedPrefs.getString("regId","").isEmpty()){
            workerThread = startHandlerThread("FirebaseHandler");
            new Handler(workerThread.getLooper()).post(new FirebaseRegistrationTask());
        }

        DelayHandler mDelayHandler = new DelayHandler();
        // The system-config request starts about two seconds after this point, while
        // fetchAppConfig below starts at once, so the two requests run independently.
        mDelayHandler.postDelayed(new DelayedConfigLoader(new WeakReference<>(this)), 2000L);
        fetchAppConfig();
    }
}
