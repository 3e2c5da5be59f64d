package com.valtatec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.activity.HomeActivity;
import com.ss.fashion.activity.ShopManagerActivity;
import com.ss.fashion.activity.TakeStoreOwnershipActivity;
import com.ss.fashion.model.login.LoginRequest;
import com.ss.fashion.model.login.LoginResponse;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen offering Facebook, phone (Account Kit) and Google sign-in. All three build a
 * LoginRequest and funnel into submitLogin.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout facebookButton;
    private LinearLayout phoneButton;
    private LinearLayout googleButton;
    private ImageView sloganImage;
    private CallbackManager callbackManager;
    private GoogleApiClient googleApiClient;
    /**
     * The two request codes must differ so onActivityResult can tell a phone result from a Google
     * one.
     */
    private int phoneRequestCode = 1001;
    private int googleRequestCode = 1002;
    private final CharSequence[] environmentNames = {"DEV", "QA"};

        /**
         * Must run after setContentView, because it looks up the Google button.
         */
        private void setupGoogleSignIn() {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
             googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            googleButton = (LinearLayout) findViewById(R.id.signin_with_google);
            googleButton.setOnClickListener(this);
        }

    /**
     * Sends the provider data to the server. On code 200 it saves the session to SharedPrefs,
     * opens the screen chosen by "redirectScreen" and finishes.
     */
    private void submitLogin(final LoginRequest request) {
        showProgress();
        request.setToken(SharedPrefs.getStringOrDefault("userToken"));
        request.setId(0);
        request.setTempUserId(SharedPrefs.getIntOrDefault("tmmpuserToken"));
        String requestBody = new Gson().toJson(request, LoginRequest.class);
        JsonObjectRequest jsonRequest = null;

        try {
            jsonRequest = new JsonObjectRequest(NetworkConfig.getPrefixedString(242), new JSONObject(requestBody), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideProgress();
                    try {
                        LoginResponse loginResponse = new Gson().fromJson(response.toString(), LoginResponse.class);
                        if (200 == loginResponse.getCode()) {
                            SharedPrefs.putString("isLogin", "YES");
                            // save user
                            SharedPrefs.putInt("userid", loginResponse.getContents().getId());
                            // display username, falling back to the phone number
                            if (!StringUtils.isBlank(loginResponse.getContents().getFirstName()) || !StringUtils.isBlank(loginResponse.getContents().getLastName())) {
                                SharedPrefs.putString("username", loginResponse.getContents().getFirstName() + " " + loginResponse.getContents().getLastName());
                                SharedPrefs.putString("fname", loginResponse.getContents().getFirstName());
                                SharedPrefs.putString("lname", loginResponse.getContents().getLastName());
                            } else if (!StringUtils.isBlank(request.getPhone())) {
                                SharedPrefs.putString("username", request.getPhone());
                            }
                            //Sex
                            SharedPrefs.putString("sex", loginResponse.getContents().getSex());
                            SharedPrefs.putInt("age", loginResponse.getContents().getAge());

                            // display user avatar, read from server 1st then from the login provider
                            if (!StringUtils.isBlank(loginResponse.getContents().getAvatarFaby())) {
                                // The server returns a path that is relative to baseUrl. The
                                // provider's avatar is already a full URL and is stored unchanged.
                                String imageUrl = NetworkConfig.baseUrl + loginResponse.getContents().getAvatarFaby();
                                SharedPrefs.putString("userAvatar", imageUrl);
                            } else if (!StringUtils.isBlank(request.getAvatar())) {
                                String imageUrl = request.getAvatar();
                                SharedPrefs.putString("userAvatar", imageUrl);
                            }
                            // save user token
                            SharedPrefs.putString("userToken", loginResponse.getContents().getToken());

                            // save user role
                            if (loginResponse.getContents().isSuperUser()) {
                                SharedPrefs.putBoolean("superUser", true);
                            } else {
                                SharedPrefs.putBoolean("superUser", false);
                            }
                            if (loginResponse.getContents().isAdminUser()) {
                                SharedPrefs.putBoolean("adminUser", true);
                            } else {
                                SharedPrefs.putBoolean("adminUser", false);
                            }
                            // The role is written only when non-blank. Otherwise any earlier
                            // stored role remains.
                            if (!StringUtils.isBlank(loginResponse.getContents().getRole())) {
                                SharedPrefs.putString("userRole", loginResponse.getContents().getRole());
                            }
                            // check for redirect screen
                            int redirectScreen = getIntent().getIntExtra("redirectScreen", 0);
                            // Values 0–3 choose the target screen. Any other value starts nothing,
                            // but the activity still finishes.
                            if (redirectScreen == 0) { // home page
                                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            } else if (1 == redirectScreen) { // shop manager page
                                startActivity(new Intent(LoginActivity.this, ShopManagerActivity.class));
                            } else if (2 == redirectScreen) { // store ownership page
                                Intent intent = new Intent(LoginActivity.this, TakeStoreOwnershipActivity.class);
                                intent.putExtra("storeId", getIntent().getIntExtra("storeId", 0));
                                intent.putExtra("storeName", getIntent().getStringExtra("storeName"));
                                startActivity(intent);
                            }else if(3 == redirectScreen) { // account info page
                                startActivity(new Intent(LoginActivity.this, MyAccountActivity.class));

                            }
                            finish();
                        } else {
                            showDialogRes(R.string.lb_error, R.string.msg_bussiness_error, R.string.lb_ok);
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    showVolleyError(error);
                    VolleyLog.c("Error: ", error.getMessage());
                }
            });
        } catch (JSONException e) {
        }
            // jsonRequest stays null only when building the JSON body threw. In that case nothing
            // is queued.
            if (jsonRequest != null) {
                RequestManager.getInstance().add(jsonRequest);
            }
    }

    private void setupPhoneLogin() {
        phoneButton = (LinearLayout) findViewById(R.id.btn_login_with_phone);
        phoneButton.setOnClickListener(this);
    }

    private void setupFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();

        facebookButton = (LinearLayout) findViewById(R.id.btn_login_with_facebook);
        facebookButton.setOnClickListener(this);

        // This callback fires only if onActivityResult passes results to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is read before the Graph request, and is then set on the
                        // LoginRequest inside the async callback.
                        final String token = AccessToken.getCurrentAccessToken().getToken();
                        GraphRequest request = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        try {
                                            Logger.info("user FB: " + object.toString());
                                            String imageUrl = "";
                                            // The picture URL is nested as picture.data.url. Any
                                            // missing level leaves it empty.
                                            if (object.has("picture")) {
                                                JSONObject picObject = object.getJSONObject("picture");
                                                if (picObject.has("data")) {
                                                    JSONObject dataObject = picObject.getJSONObject("data");
                                                    if (dataObject.has("url")) {
                                                        imageUrl = dataObject.getString("url");
                                                    }
                                                }
                                            }
                                            LoginRequest loginRequest = new LoginRequest();
                                            loginRequest.setToken(token);
                                            loginRequest.setAvatar(imageUrl);
                                            // Each missing profile field is sent as an empty
                                            // string instead of being left out.
                                            loginRequest.setFacebookId(object.has("id") ? object.getString("id") : "");
                                            loginRequest.setDateOfBirth(object.has("birthday") ? object.getString("birthday") : "");
                                            loginRequest.setEmail(object.has("email") ? object.getString("email") : "");
                                            loginRequest.setFirstName(object.has("first_name") ? object.getString("first_name") : "");
                                            loginRequest.setLastName(object.has("last_name") ? object.getString("last_name") : "");
                                            loginRequest.setSex(object.has("gender") ? object.getString("gender") : "");
                                            loginRequest.setSource("Facebook");
                                            submitLogin(loginRequest);
                                        } catch (Exception e) {
                                            Logger.error(e);
                                        }
                                    }
                                });

                        // profile fields requested from the Graph API
                        Bundle parameters = new Bundle();
                        // The field list must stay in step with the keys read in onCompleted
                        // above. picture.type(large) is what produces the nested picture object.
                        parameters.putString("fields", "id,name,email,first_name,last_name,picture.type(large),gender,birthday");
                        parameters.putString("limit", "5000");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.error(exception);
                    }
                });
    }

    @Override
    public void onLocationUpdated(double latitude, double longitude) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pass the result to the login manager
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Three outcomes: the first two only log a message, and the third fetches the account
        // before submitting.
        if (requestCode == phoneRequestCode) { // phone login through Account Kit
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            String toastMessage;
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();
            } else if (loginResult.wasCancelled()) {
                toastMessage = "Login Cancelled";
            } else {
                // token and source from the Account Kit result
                final LoginRequest loginRequest = new LoginRequest();
                String authorizationCode = loginResult.getAccessToken() == null ? loginResult.getAuthorizationCode() : loginResult.getAccessToken().getToken();
                loginRequest.setToken(authorizationCode);
                loginRequest.setSource("FacebookAccountKit");

                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {
                        account.getId();
                        String phoneNumberString = account.getPhoneNumber().toString();
                        String email = account.getEmail();

                        loginRequest.setEmail(email);
                        loginRequest.setPhone(phoneNumberString);

                        // send the account information to the server
                        submitLogin(loginRequest);
                    }

                    @Override
                    public void onError(AccountKitError accountKitError) {
                        Logger.debug(accountKitError.toString());
                    }
                });
                // This return is required because toastMessage is not assigned on this path. The
                // logging line below would not compile without it.
                return;
            }

            Logger.debug(toastMessage);
        }
        else if(requestCode == googleRequestCode)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A login is sent only when isSuccess() is true. Otherwise the Google result is dropped
            // without any message.
            if(result.isSuccess())
            {
                GoogleSignInAccount acct = result.getSignInAccount();
                LoginRequest loginRequest = new LoginRequest();
                loginRequest.setEmail(acct.getEmail());
                loginRequest.setFirstName(acct.getGivenName());
                loginRequest.setLastName(acct.getFamilyName());
                loginRequest.setSource("Google");
                // The avatar is optional, and it is left unset when absent.
                if(acct.getPhotoUrl() != null)
                {
                    loginRequest.setAvatar(acct.getPhotoUrl().toString());
                }
                loginRequest.setToken(acct.getIdToken());
                submitLogin(loginRequest);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to HomeActivity instead of returning to the previous screen.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signin_with_google:
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(signInIntent, googleRequestCode);
                break;
            case R.id.btn_login_with_facebook:
                // There is no break here. After these calls, control falls through and starts the
                // Facebook login exactly as tapping the slogan image would.
                AccountKit.logOut();
                LoginManager.getInstance().logOut();

            case R.id.iv_slogun:
                // Native login with fallback; only public_profile and email permissions are
                // requested.
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
            case R.id.btn_login_with_phone:
                AccountKit.logOut();
                LoginManager.getInstance().logOut();

                final Intent intent = new Intent(this, AccountKitActivity.class);
                AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
                intent.putExtra(
                        AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                        configurationBuilder.build());
                startActivityForResult(intent, phoneRequestCode);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since every setup method below calls findViewById.
        setContentView(R.layout.faby_activity_login);
        sloganImage = (ImageView) findViewById(R.id.iv_slogun);
        setupFacebookLogin();
        setupPhoneLogin();
        setupGoogleSignIn();
    }
}
