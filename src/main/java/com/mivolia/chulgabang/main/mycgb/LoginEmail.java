/*
 * Signs a user in by email and password, Facebook or Google, and creates an account when a social
 * identity is not yet registered. Email input goes straight to callAuth. Facebook results pass
 * through callbackManager into the profile tracker, and Google results arrive in onActivityResult;
 * both paths end in callUserExists, which calls callAuth for known users or callJoin for new ones.
 * A successful authentication stores the API token, user JSON and refresh flags through the shared
 * editor and finishes with RESULT_OK. A successful join stores the same data and opens
 * PhoneVerification, and an OK result from that screen closes this one too.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.entity.request.security.AuthenticationRequest;
import com.mivolia.chulgabang.entity.request.security.OrderBasketSyncRequest;
import com.mivolia.chulgabang.entity.request.user.JoinRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.store.StoreId;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.user.UserId;
import com.mivolia.chulgabang.entity.user.UserPushToken;
import com.mivolia.chulgabang.entity.value.ClientType;
import com.mivolia.chulgabang.entity.value.Device;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.service.AuthService;
import com.mivolia.chulgabang.network.service.UserService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginEmail extends BaseAppCompatActivity implements View.OnFocusChangeListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Read from the "FROM_ORDER" extra on first launch and restored from the saved bundle after
     * recreation; it is used only when starting PhoneVerification after a join.
     */
    private boolean fromOrder = false;
    /**
     * editText1 holds the email principal and editText2 the password; imageButton1 and
     * imageButton2 are their clear buttons, shown only while the matching field has focus.
     */
    private EditText editText1, editText2;
    private ImageButton imageButton1, imageButton2;
    private GoogleApiClient mGoogleApiClient;
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private LoginButton fbLoginButton;
    /**
     * Becomes true only after the Facebook callback reports success, and false on cancel or error;
     * the profile tracker checks it so that profile changes after a failed or cancelled attempt
     * start no lookup.
     */
    private boolean islogin = false;
    private UserService userService;
    private AuthService authService;
    /**
     * Gson JSON of the latest Facebook profile, written by the tracker just before callUserExists;
     * resultUserExists sends it as join params only for Facebook.
     */
    private String profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_email);
        // On first creation the intent extra is read, with the field's current false as the
        // default; after recreation the value saved in onSaveInstanceState is used instead.
        if (savedInstanceState == null) {
            fromOrder = getIntent().getBooleanExtra("FROM_ORDER", fromOrder);
        } else {
            fromOrder = savedInstanceState.getBoolean("FROM_ORDER");
        }
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the flag across recreation, so a join that finishes after a configuration change
        // still forwards FROM_ORDER.
        outState.putBoolean("FROM_ORDER", fromOrder);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void init(){
        //SET RETROFIT
        userService = app.getRetrofit().create(UserService.class);
        authService = app.getRetrofit().create(AuthService.class);
        //SET TOOLBAR
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The support action bar is set by the previous line, so the title and up button apply to
        // the layout's toolbar.
        getSupportActionBar().setTitle(R.string.login_email_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        editText1 = findViewById(R.id.editText1);
        editText2 = findViewById(R.id.editText2);
        imageButton1 = findViewById(R.id.imageButton1);
        imageButton2 = findViewById(R.id.imageButton2);
        // Both fields share onFocusChange, which picks the clear button by view id.
        editText1.setOnFocusChangeListener(this);
        editText2.setOnFocusChangeListener(this);
        // requestEmail is required because the Google path uses the account email as the key for
        // callUserExists.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

        // enableAutoManage ties connect and disconnect to this activity's lifecycle and sends
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this,this)
                .addApi(Auth.GOOGLE_SIGN_IN_API,gso)
                .build();

        // onActivityResult forwards results to this manager when the request code equals
        // Constants.REQUEST_CODE_FACEBOOK.
        callbackManager = CallbackManager.Factory.create();
        fbLoginButton = findViewById(R.id.bt_facebook);
        // The callback only records the outcome; the existence lookup runs from the profile
        // tracker once the current profile changes.
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                islogin = true;
            }

            @Override
            public void onCancel() {
                islogin = false;
            }

            @Override
            public void onError(FacebookException exception) {
                islogin = false;
            }
        });
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // Both checks are needed: logging out sets the current profile to null, and
                // islogin filters out changes not caused by a successful login here.
                if (islogin && currentProfile != null) {
                    Logger.log(Log.DEBUG
                            , "onCurrentProfileChanged id = "+currentProfile.getId()+" name = "+currentProfile.getName());
                    // These values go to the "PREFERENCES" file with apply, so the write completes
                    // in the background.
                    SharedPreferences.Editor editor = getSharedPreferences("PREFERENCES" , Context.MODE_PRIVATE).edit();
                    editor.putString("USER_FACEBOOK_SEQ", currentProfile.getId());
                    editor.putString("USER_FACEBOOK_NAME", currentProfile.getName());
                    editor.apply();
                    profile = new Gson().toJson(currentProfile);
                    // For Facebook the key sent to the server is the profile id, not an email.
                    callUserExists(JoinType.FACEBOOK, currentProfile.getId());
                }
            }
        };
        // Logs out any earlier Facebook session at startup, so a later login on this screen
        // produces a fresh profile change for the tracker.
        signoutFacebook();
    }

    private void signoutFacebook() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Views other than the two fields are ignored.
        switch (v.getId()) {
            case R.id.editText1:
                imageButton1.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                break;
            case R.id.editText2:
                imageButton2.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the join flow means the account now exists, so this screen passes OK to its
        // caller and closes; a cancelled join leaves it open.
        if(requestCode == Constants.REQUEST_CODE_JOIN && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if(requestCode == Constants.REQUEST_CODE_FACEBOOK) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Constants.REQUEST_CODE_GOOGLE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Logger.log(Log.DEBUG
                    , "onActivityResult() result = "+result.isSuccess());
            handleGoogleSignInResult(result);
        } else if (requestCode == Constants.REQUEST_CODE_FIND_MAIL && resultCode == Activity.RESULT_OK) {
            editText1.setText(data.getStringExtra("EMAIL"));
            editText1.setSelection(editText1.length());
        }
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Logger.log(Log.DEBUG
                , "handleGoogleSignInResult() result = "+result.isSuccess());
        // A failed or cancelled Google sign-in shows nothing; only success continues, with the
        // account email as the existence key.
        if (result.isSuccess()) {
            // 로그인 정보를 불러오는데 성공할 경우
            GoogleSignInAccount acct = result.getSignInAccount();
            callUserExists(JoinType.GOOGLE, acct.getEmail());
        }
    }

    /**
     * Email login skips the existence check and authenticates directly; a wrong email or password
     * comes back as HTTP 401 in callAuth. This is the only place where credentials are set on an
     * authentication request.
     */
    public void goLogin(View view) {
        String principal = editText1.getText().toString();
        String credentials = editText2.getText().toString();
        AuthenticationRequest authenticationRequest = new AuthenticationRequest();
        authenticationRequest.setJoinType(JoinType.EMAIL);
        authenticationRequest.setPrincipal(principal);
        authenticationRequest.setCredentials(credentials);
        authenticationRequest.setDevice(new Device(context));
        authenticationRequest.setUuid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        authenticationRequest.setUserPushToken(new UserPushToken(ClientType.ANDROID, FirebaseInstanceId.getInstance().getToken()));
        // When a cart exists, the request asks the server to sync it. The source store comes from
        // "STORE_SEQ" and the source user from the stored user's seq.
        if (hasGuestCart()) {
            OrderBasketSyncRequest orderBasketSyncRequest = new OrderBasketSyncRequest();
            orderBasketSyncRequest.setSync(true);
            orderBasketSyncRequest.setSourceStoreId(new StoreId(sharedPreferences.getLong("STORE_SEQ", 0L)));
            orderBasketSyncRequest.setSourceUserId(new UserId(getStoredUser().getSeq()));
            authenticationRequest.setOrderBasketSyncRequest(orderBasketSyncRequest);
        }
        callAuth(authenticationRequest);
    }

    public void goFindPasswd(View view){
        startActivity(new Intent(this, FindPasswd.class));
    }

    public void goFindMail(View view){
        // The result returns to onActivityResult, which fills the email field.
        startActivityForResult(new Intent(this, FindMail.class), Constants.REQUEST_CODE_FIND_MAIL);
    }

    public void goJoin(View view) {
        // Uses REQUEST_CODE_JOIN, the same code resultJoin uses for PhoneVerification, so both
        // paths end in the same OK-and-finish branch.
        startActivityForResult(new Intent(context, Join.class), Constants.REQUEST_CODE_JOIN);
    }

    public void goLoginFb(View view) {
        // Delegates to the Facebook SDK button, so its registered callback and callbackManager
        // handle the result.
        fbLoginButton.performClick();
    }

    public void goLoginGoogle(View view) {
        // The chosen account comes back through onActivityResult with REQUEST_CODE_GOOGLE.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, Constants.REQUEST_CODE_GOOGLE);
    }

    public void goDelete(View view) {
        // Each clear button empties only its own field, matched by view id.
        switch (view.getId()) {
            case R.id.imageButton1:
                editText1.setText("");
                break;
            case R.id.imageButton2:
                editText2.setText("");
                break;
        }
    }

    /**
     * A stored store sequence above 0 counts as a cart, and 0 is the default when the key is
     * missing. For example, STORE_SEQ 12 returns true, and the sync request then carries
     * StoreId(12).
     */
    private boolean hasGuestCart() {
        return sharedPreferences.getLong("STORE_SEQ", 0L) > 0L;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tracker after the activity is gone, so it no longer receives profile changes.
        profileTracker.stopTracking();
    }

    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
        // The auto-managed Google client calls this when it cannot connect; the user only sees an
        // alert, and the other login paths stay usable.
        SimpleAlertDialog.singleClick(this, getString(R.string.login_google_error_msg));
    }

    //REST===========================================================================================
    private void callUserExists(JoinType joinType, String key) {
        // A progress indicator shows until the response or failure arrives. A non-2xx reply shows
        // the server error and a network failure shows the connection error; neither continues the
        // flow.
        showProgress();
        Call<ApiResult<Boolean>> resultCall = userService.exists(joinType, key);
        resultCall.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // The Boolean payload decides between login and join for the same joinType and
                    // key.
                    resultUserExists(joinType, key, response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(LoginEmail.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(LoginEmail.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultUserExists(JoinType joinType, String key, Boolean isExists) {
        // A null payload ends the flow without a dialog.
        if (isExists != null) {
            if (isExists) { // true
                // For a known social user the key becomes the principal, and no credentials are
                // set. Cart sync is added exactly as in goLogin.
                AuthenticationRequest authenticationRequest = new AuthenticationRequest();
                authenticationRequest.setJoinType(joinType);
                authenticationRequest.setPrincipal(key);
                authenticationRequest.setDevice(new Device(context));
                authenticationRequest.setUuid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                authenticationRequest.setUserPushToken(new UserPushToken(ClientType.ANDROID, FirebaseInstanceId.getInstance().getToken()));
                if (hasGuestCart()) {
                    OrderBasketSyncRequest orderBasketSyncRequest = new OrderBasketSyncRequest();
                    orderBasketSyncRequest.setSync(true);
                    orderBasketSyncRequest.setSourceStoreId(new StoreId(sharedPreferences.getLong("STORE_SEQ", 0L)));
                    orderBasketSyncRequest.setSourceUserId(new UserId(getStoredUser().getSeq()));
                    authenticationRequest.setOrderBasketSyncRequest(orderBasketSyncRequest);
                }
                callAuth(authenticationRequest);
            } else { // false
                // For an unknown user an account is created with the same key. Only the Facebook
                // path adds params, the profile JSON; Google sends just the email.
                JoinRequest joinRequest = new JoinRequest();
                joinRequest.setPrincipal(key);
                if (joinType == JoinType.FACEBOOK) {
                    joinRequest.setParams(profile);
                }
                joinRequest.setJoinType(joinType);
                joinRequest.setUuid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                joinRequest.setUserPushToken(new UserPushToken(ClientType.ANDROID, FirebaseInstanceId.getInstance().getToken()));
                callJoin(joinType, joinRequest);
            }
        }
    }

    private void callJoin(JoinType joinType, JoinRequest joinRequest) {
        // HTTP 400 is shown as an incorrect-email message, other non-2xx replies as a server
        // error, and network failures as a connection error.
        showProgress();
        Call<ApiResult<User>> resultCall = userService.join(joinRequest);
        resultCall.enqueue(new Callback<ApiResult<User>>() {
            @Override
            public void onResponse(Call<ApiResult<User>> call, Response<ApiResult<User>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultJoin(joinType, response.body().getResponse(), joinRequest);
                } else if (response.code() == 400) { // Bad Request
                    SimpleAlertDialog.singleClick(LoginEmail.this, getString(R.string.join_incorrect_email_msg));
                } else {
                    SimpleAlertDialog.singleClick(LoginEmail.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<User>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(LoginEmail.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultJoin(JoinType joinType, User user, JoinRequest joinRequest) {
        // A null user ends the flow silently. Otherwise the join is logged, and the token, user
        // JSON and refresh flags are written with a single apply.
        if (user != null) {
            writeJoinLog(joinType);
            editor.putString("API_KEY", user.getApiToken());
            editor.putString("USER_INFO", new Gson().toJson(user));
            // Only email joins carry credentials, so USER_PASSWORD is written only for them;
            // social joins leave any earlier value in place.
            if (joinType == JoinType.EMAIL) {
                editor.putString("USER_PASSWORD", joinRequest.getCredentials());
            }
            editor.putBoolean("REFRESH_MYCGB", true);
            editor.putBoolean("REFRESH_FAVORITE_HISTORY_APP", true);
            editor.putBoolean("REFRESH_FAVORITE_HISTORY_CALL", true);
            editor.putBoolean("REFRESH_FAVORITE", true);
            editor.putBoolean("REFRESH_HISTORY_APP", true);
            editor.putBoolean("REFRESH_HISTORY_CALL", true);
            editor.apply();
            // Both branches use REQUEST_CODE_JOIN, so an OK from PhoneVerification closes this
            // screen through onActivityResult; they differ only in the FROM_ORDER extra.
            if (fromOrder) {
                startActivityForResult(new Intent(context, PhoneVerification.class).putExtra("FROM_ORDER", true), Constants.REQUEST_CODE_JOIN);
            } else {
                startActivityForResult(new Intent(context, PhoneVerification.class), Constants.REQUEST_CODE_JOIN);
            }
        }
    }

    private void writeJoinLog(JoinType joinType) {
        // The event name depends on the join type; any other type logs nothing.
        if (joinType == JoinType.EMAIL) {
            app.writeFirebaseLog("join_email", null);
        } else if (joinType == JoinType.FACEBOOK) {
            app.writeFirebaseLog("join_fb", null);
        } else if (joinType == JoinType.GOOGLE) {
            app.writeFirebaseLog("join_google", null);
        }
    }

    private void callAuth(AuthenticationRequest authenticationRequest) {
        // HTTP 401 means the server rejected the login and shows the login error; other non-2xx
        // replies get the generic server error, and network failures the connection error.
        showProgress();
        Call<ApiResult<User>> resultCall = authService.authentication(authenticationRequest);
        resultCall.enqueue(new Callback<ApiResult<User>>() {
            @Override
            public void onResponse(Call<ApiResult<User>> call, Response<ApiResult<User>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultAuth(response.body().getResponse(), authenticationRequest);
                } else if (response.code() == 401) { // Unauthorized
                    SimpleAlertDialog.singleClick(LoginEmail.this, getString(R.string.login_email_error_msg));
                } else {
                    SimpleAlertDialog.singleClick(LoginEmail.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<User>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(LoginEmail.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    private void resultAuth(User user, AuthenticationRequest authenticationRequest) {
        // Unlike resultJoin, this writes USER_PASSWORD for every join type, taking whatever
        // credentials the request holds; only goLogin sets them.
        if (user != null) {
            writeLoginLog(authenticationRequest.getJoinType());
            editor.putString("API_KEY", user.getApiToken());
            editor.putString("USER_INFO", new Gson().toJson(user));
            editor.putString("USER_PASSWORD", authenticationRequest.getCredentials());
            editor.putBoolean("REFRESH_MYCGB", true);
            editor.putBoolean("REFRESH_FAVORITE_HISTORY_APP", true);
            editor.putBoolean("REFRESH_FAVORITE_HISTORY_CALL", true);
            editor.putBoolean("REFRESH_FAVORITE", true);
            editor.putBoolean("REFRESH_HISTORY_APP", true);
            editor.putBoolean("REFRESH_HISTORY_CALL", true);
            editor.apply();

            // The caller gets RESULT_OK and this screen closes at once, unlike a join, which
            // continues to phone verification first.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void writeLoginLog(JoinType joinType) {
        // Mirrors writeJoinLog with login event names; unknown join types log nothing.
        if (joinType == JoinType.EMAIL) {
            app.writeFirebaseLog("login_email", null);
        } else if (joinType == JoinType.FACEBOOK) {
            app.writeFirebaseLog("login_fb", null);
        } else if (joinType == JoinType.GOOGLE) {
            app.writeFirebaseLog("login_google", null);
        }
    }


}
