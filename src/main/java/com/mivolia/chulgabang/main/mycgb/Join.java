/*
 * Runs the sign-up screen, which registers a user by email and password, by Facebook or by Google,
 * and logs in social users who already have an account. Each path goes through callUserExists: the
 * email form after local checks, the Facebook profile tracker after a successful login, and the
 * Google activity result. The server's existence answer goes to resultUserExists, which calls
 * either callJoin for a new account or callAuth for an existing social account. Both store the
 * returned user and API token in shared preferences and set the refresh flags. A joined user who
 * is not certified is sent to PhoneVerification, and an OK result from that screen closes this one
 * with RESULT_OK too.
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
import com.mivolia.chulgabang.entity.user.Email;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.user.UserId;
import com.mivolia.chulgabang.entity.user.UserPushToken;
import com.mivolia.chulgabang.entity.value.ClientType;
import com.mivolia.chulgabang.entity.value.Device;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.service.AuthService;
import com.mivolia.chulgabang.network.service.UserService;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own focus listener for the three text fields and its own Google connection-failure
 * listener, so the registrations in init pass this.
 */
public class Join extends BaseAppCompatActivity implements View.OnFocusChangeListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * editText1 holds the email, editText2 the password and editText3 its confirmation, as goJoin
     * reads them; imageButton1 to imageButton3 are the matching clear buttons, visible only while
     * their field has focus.
     */
    private EditText editText1, editText2, editText3;
    private ImageButton imageButton1, imageButton2, imageButton3;
    private CallbackManager callbackManager;
    private LoginButton fbLoginButton;
    private GoogleApiClient mGoogleApiClient;

    private ProfileTracker profileTracker;
    /**
     * JSON of the last Facebook Profile taken by the tracker; resultUserExists sends it as join
     * params only for a new Facebook account, and the tracker sets it before calling
     * callUserExists.
     */
    private String profile;
    /**
     * True when the caller passed FROM_ORDER; it only decides whether resultJoin forwards
     * FROM_ORDER to PhoneVerification.
     */
    private boolean fromOrder = false;

    /**
     * Set only by the Facebook login callback; the profile tracker ignores profile changes unless
     * it is true, so a profile change without a successful login here starts no lookup.
     */
    private boolean islogin = false;

    private UserService userService;
    private AuthService authService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join);

        // A fresh start reads the flag from the launching intent, defaulting to false; a
        // recreation restores the value written by onSaveInstanceState.
        if (savedInstanceState == null) {
            fromOrder = getIntent().getBooleanExtra("FROM_ORDER", fromOrder);
        } else {
            fromOrder = savedInstanceState.getBoolean("FROM_ORDER");
        }

        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("FROM_ORDER", fromOrder);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void init() {
        // Both services come from the shared Retrofit instance and must exist before
        // callUserExists, callJoin or callAuth runs.
        userService = app.getRetrofit().create(UserService.class);
        authService = app.getRetrofit().create(AuthService.class);

        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.join_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editText1 = (EditText) findViewById(R.id.editText1);
        editText2 = (EditText) findViewById(R.id.editText2);
        editText3 = (EditText) findViewById(R.id.editText3);

        imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
        imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
        imageButton3 = (ImageButton) findViewById(R.id.imageButton3);

        editText1.setOnFocusChangeListener(this);
        editText2.setOnFocusChangeListener(this);
        editText3.setOnFocusChangeListener(this);


        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        //페이스북
        callbackManager = CallbackManager.Factory.create();
        fbLoginButton = (LoginButton) findViewById(R.id.bt_facebook);
        // Facebook login results reach this callback only after onActivityResult forwards them to
        // callbackManager. The callback just records success in islogin; the account lookup
        // happens when the profile tracker sees the new profile.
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
            public void onError(FacebookException error) {
                islogin = false;
            }
        });




        // Reacts when the current Facebook profile changes. After a successful login it stores the
        // Facebook id and name in the PREFERENCES file and keeps the whole profile as JSON for a
        // later join. It then checks whether an account with that Facebook id exists.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile) {


                    if (islogin && currentProfile != null) {
                        Logger.log(Log.DEBUG, "onCurrentProfileChanged id = " + currentProfile.getId() + " name = " + currentProfile.getName());



                        SharedPreferences.Editor editor = Join.this.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit();
                        editor.putString("USER_FACEBOOK_SEQ", currentProfile.getId());
                        editor.putString("USER_FACEBOOK_NAME", currentProfile.getName());
                        editor.apply();

                        profile = new Gson().toJson(currentProfile);

                        callUserExists(JoinType.FACEBOOK, currentProfile.getId());
                    }
            }
        };

        // Logging out first clears any remembered Facebook session and profile, so the next login
        // from this screen produces a new current profile for the tracker to react to.
        signoutFacebook();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Shows a field's clear button while it has focus and hides it with GONE, so it takes no
        // space, when focus leaves; views with other ids are ignored.
        switch (v.getId()) {
            case R.id.editText1:
                imageButton1.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                break;
            case R.id.editText2:
                imageButton2.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                break;
            case R.id.editText3:
                imageButton3.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(Log.DEBUG, "onActivityResult() requestCode = " + requestCode);

        // REQUEST_CODE_JOIN returns from the PhoneVerification screen started in resultJoin. On
        // RESULT_OK, success passes to this screen's caller and the screen closes; any other
        // result code leaves the user here.
        if (requestCode == Constants.REQUEST_CODE_JOIN && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestCode == Constants.REQUEST_CODE_FACEBOOK) {
            //페이스북
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Constants.REQUEST_CODE_GOOGLE) {
            //구글 로그인
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // The Google result is read from the returned intent whatever resultCode is;
            // handleGoogleSignInResult acts only on success.
            handleGoogleSignInResult(result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Facebook profile tracker so it no longer calls back into this destroyed
        // activity.
        profileTracker.stopTracking();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Called through enableAutoManage when the Google API client cannot connect; it only shows
        // an alert.
        SimpleAlertDialog.singleClick(Join.this, getString(R.string.login_google_error_msg));
    }

    private void signoutFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Click handler for the join button. The checks run in order and stop at the first failure:
     * blank email, invalid address, blank password or confirmation, then length and match. For
     * example, password abcd with confirmation abce passes the blank and length checks but fails
     * the match, so it shows the incorrect password message. Only a form that passes every check
     * reaches the existence lookup, keyed by the email.
     */
    public void goJoin(View view) {
        String email = editText1.getText().toString();
        String passwd = editText2.getText().toString();
        String passwdConfirm = editText3.getText().toString();

        if (StringUtils.isBlank(email)) {
            SimpleAlertDialog.singleClick(this, getString(R.string.join_empty_email_msg));
        } else if (!checkValidEmail(email)) {
            SimpleAlertDialog.singleClick(this, getString(R.string.join_incorrect_email_msg));
        } else if (StringUtils.isBlank(passwd) || StringUtils.isBlank(passwdConfirm)) {
            SimpleAlertDialog.singleClick(this, getString(R.string.join_empty_passwd_msg));
        } else if (!checkPasswd(passwd) || !checkPasswdConfirm(passwd, passwdConfirm)) {
            SimpleAlertDialog.singleClick(this, getString(R.string.join_incorrect_passwd_msg));
        } else {
            callUserExists(JoinType.EMAIL, email);
        }
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Logger.log(Log.DEBUG, "handleGoogleSignInResult() result = " + result.isSuccess());
        // A failed or cancelled Google sign-in is only logged; a success looks up the account by
        // its email address.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            callUserExists(JoinType.GOOGLE, acct.getEmail());
        }
    }


    /**
     * Starts the Facebook login by clicking the LoginButton in code, so the callback registered in
     * init receives the result.
     */
    public void goLoginFb(View view) {
        fbLoginButton.performClick();
    }

    /**
     * Opens the Google sign-in screen; its result returns through onActivityResult under
     * REQUEST_CODE_GOOGLE.
     */
    public void goLoginGoogle(View view) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, Constants.REQUEST_CODE_GOOGLE);
    }

    /**
     * Clear-button handler: empties the text field that matches the tapped button's id.
     */
    public void goDelete(View view) {
        switch (view.getId()) {
            case R.id.imageButton1:
                editText1.setText("");
                break;
            case R.id.imageButton2:
                editText2.setText("");
                break;
            case R.id.imageButton3:
                editText3.setText("");
                break;
        }
    }

    private boolean checkValidEmail(String emailStr) {
        Email email = new Email(emailStr);
        return email.verifyValidAddress();
    }

    /**
     * Accepts lengths 4 to 10 inclusive: abc (3) fails, abcd (4) and any 10-character password
     * pass, and 11 characters fail. The characters themselves are not checked.
     */
    private boolean checkPasswd(String passwd) {
        int length = passwd.length();
        return length >= 4 && length <= 10;
    }

    /**
     * Exact, case-sensitive comparison, so Abcd and abcd do not match.
     */
    private boolean checkPasswdConfirm(String passwd, String passwdConfirm) {
        return passwdConfirm.equals(passwd);
    }

    /**
     * 비회원 장바구니 정보 있는지 여부.
     *
     * @return boolean
     */
    private boolean hasGuestCart() {
        // A missing key reads as 0 and means no guest cart. For example, a stored 0 gives false
        // and a stored 15 gives true.
        long storeSeq = sharedPreferences.getLong("STORE_SEQ", 0L);
        return storeSeq > 0L;
    }

    /**
     * 계정 중복검사 조회
     *
     * @param joinType Email, Facebook, Google
     * @param key      이메일 주소 or 페이스북 고유번호 or 구글아이디
     */
    private void callUserExists(final JoinType joinType, final String key) {
        // This progress indicator is dismissed first in both callbacks, before any chained
        // callJoin or callAuth shows its own.
        showProgress();
        Call<ApiResult<Boolean>> resultCall = userService.exists(joinType, key);
        resultCall.enqueue(new retrofit2.Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                // Only a 2xx response reaches resultUserExists, with the boolean unwrapped from
                // ApiResult. Other codes show a server error, and network failures show a
                // connection error.
                if (response.isSuccessful()) {
                    resultUserExists(joinType, key, response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(Join.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(Join.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * 사용자 가입 여부에 따른 처리.
     *
     * @param joinType Email, Facebook, Google
     * @param key      이메일 주소 or 페이스북 고유번호 or 구글아이디
     * @param isExists 가입 유무
     */
    private void resultUserExists(final JoinType joinType, final String key, final Boolean isExists) {
        // A null answer does nothing and leaves the user on this screen with no message.
        if (isExists != null) {
            if (isExists) {
                // 이미 가입된 경우
                if (joinType == JoinType.EMAIL) {
                    SimpleAlertDialog.singleClick(this, getString(R.string.join_exist_email_msg));
                } else {
                    // 로그인
                    final AuthenticationRequest authenticationRequest = new AuthenticationRequest();
                    authenticationRequest.setJoinType(joinType);
                    authenticationRequest.setPrincipal(key);
                    authenticationRequest.setDevice(new Device(context));
                    // The device is identified by ANDROID_ID, and the current Firebase push token
                    // is sent with the Android client type.
                    authenticationRequest.setUuid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    authenticationRequest.setUserPushToken(new UserPushToken(ClientType.ANDROID, FirebaseInstanceId.getInstance().getToken()));

                    // 비회원 장바구니 정보 있는 경우, 장바구니 동기화 ON
                    if (hasGuestCart()) {
                        // With a guest cart present, sync is switched on and the stored store id
                        // and the stored user's seq are sent as the cart's source.
                        OrderBasketSyncRequest orderBasketSyncRequest = new OrderBasketSyncRequest();
                        orderBasketSyncRequest.setSync(true);
                        orderBasketSyncRequest.setSourceStoreId(new StoreId(sharedPreferences.getLong("STORE_SEQ", 0L)));
                        orderBasketSyncRequest.setSourceUserId(new UserId(getStoredUser().getSeq()));
                        authenticationRequest.setOrderBasketSyncRequest(orderBasketSyncRequest);
                    }

                    callAuth(authenticationRequest);
                }
            } else {
                // 처음 가입되는 경우
                if (joinType == JoinType.EMAIL) {
                    // For email, the principal and password are read again from the fields rather
                    // than taken from key.
                    String principal = editText1.getText().toString();
                    String credentials = editText2.getText().toString();

                    JoinRequest joinRequest = new JoinRequest();
                    joinRequest.setPrincipal(principal);
                    joinRequest.setCredentials(credentials);
                    joinRequest.setJoinType(joinType);
                    joinRequest.setUuid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    joinRequest.setUserPushToken(new UserPushToken(ClientType.ANDROID, FirebaseInstanceId.getInstance().getToken()));

                    callJoin(joinType, joinRequest);
                } else {
                    JoinRequest joinRequest = new JoinRequest();
                    joinRequest.setPrincipal(key);
                    // Only Facebook joins carry the profile JSON as params; Google joins send only
                    // the email as principal.
                    if (joinType ==JoinType.FACEBOOK) {
                        joinRequest.setParams(profile);
                    }
                    joinRequest.setJoinType(joinType);
                    joinRequest.setUuid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    joinRequest.setUserPushToken(new UserPushToken(ClientType.ANDROID, FirebaseInstanceId.getInstance().getToken()));
                    callJoin(joinType, joinRequest);
                }
            }
        }
    }

    /**
     * 사용자 가입 창구.
     *
     * @param joinType Email, Facebook, Google
     */
    private void callJoin(final JoinType joinType, final JoinRequest joinRequest) {
        showProgress();
        Call<ApiResult<User>> resultCall = userService.join(joinRequest);
        resultCall.enqueue(new retrofit2.Callback<ApiResult<User>>() {
            @Override
            public void onResponse(Call<ApiResult<User>> call, Response<ApiResult<User>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultJoin(joinType, response.body().getResponse(), joinRequest);
                } else {
                    // A 400 shows the incorrect email message; any other non-2xx code shows the
                    // general server error.
                    if (response.code() == 400) {
                        SimpleAlertDialog.singleClick(Join.this, getString(R.string.join_incorrect_email_msg));
                    } else {
                        SimpleAlertDialog.singleClick(Join.this, getString(R.string.app_server_error_message));
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<User>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(Join.this, getString(R.string.app_connect_error_message));
            }
        });
    }


    /**
     * 사용자 가입 후 처리.
     * <p>
     * 1. 신규 가입된 사용자의 사용자 정보 및 API 토큰 값을 저장<br>
     * 2. 1 depth 화면으로 이동<br>
     * 3. 인증되지 않은 사용자의 경우 핸드폰 인증 화면으로 이동
     *
     * @param joinType Email, Facebook, Google
     * @param user     사용자 가입 이후 받은 값
     */
    private void resultJoin(final JoinType joinType, final User user, JoinRequest joinRequest) {
        // A null user leaves the stored state and the screen unchanged.
        if (user != null) {
            writeJoinLog(joinType);
            // 필수값 저장
            editor.putString("API_KEY", user.getApiToken());
            // The API token and the user as JSON make up the stored login state. The password is
            // kept only for email joins, and six REFRESH flags are set to true.
            editor.putString("USER_INFO", new Gson().toJson(user));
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

            Logger.log(Log.DEBUG, "resultJoin() user = " + user.toString());
            Logger.log(Log.DEBUG, "resultJoin() user.isCertified() = " + user.isCertified());
            // A certified user is done. Otherwise PhoneVerification opens with REQUEST_CODE_JOIN,
            // and onActivityResult finishes this screen only if it returns RESULT_OK. FROM_ORDER
            // is forwarded only when it is true here.
            if (user.isCertified()) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // 인증페이지 이동
                if (fromOrder) {
                    startActivityForResult(new Intent(context, PhoneVerification.class).putExtra("FROM_ORDER", true), Constants.REQUEST_CODE_JOIN);
                } else {
                    startActivityForResult(new Intent(context, PhoneVerification.class), Constants.REQUEST_CODE_JOIN);
                }
            }
        }
    }

    /**
     * Writes one Firebase event for each join type; any other type logs nothing.
     */
    private void writeJoinLog(JoinType joinType) {
        // 가입
        if (joinType == JoinType.EMAIL) {
            app.writeFirebaseLog("join_email", null);
        } else if (joinType == JoinType.FACEBOOK) {
            app.writeFirebaseLog("join_fb", null);
        } else if (joinType == JoinType.GOOGLE) {
            app.writeFirebaseLog("join_google", null);
        }
    }

    /**
     * Uses the same progress and failure handling as callJoin, except that every non-2xx code, 400
     * included, shows the server error.
     */
    private void callAuth(final AuthenticationRequest authenticationRequest) {
        showProgress();
        Call<ApiResult<User>> resultCall = authService.authentication(authenticationRequest);
        resultCall.enqueue(new retrofit2.Callback<ApiResult<User>>() {
            @Override
            public void onResponse(Call<ApiResult<User>> call, Response<ApiResult<User>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultAuth(response.body().getResponse(), authenticationRequest);
                } else {
                    SimpleAlertDialog.singleClick(Join.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<User>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(Join.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * Stores the same state as resultJoin, with USER_PASSWORD taken from the request, then ends
     * with RESULT_OK and no phone verification; a null user does nothing.
     */
    private void resultAuth(User user, AuthenticationRequest authenticationRequest) {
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

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Login counterpart of writeJoinLog, using the login_ event names.
     */
    private void writeLoginLog(JoinType joinType) {
        if (joinType == JoinType.EMAIL) {
            app.writeFirebaseLog("login_email", null);
        } else if (joinType == JoinType.FACEBOOK) {
            app.writeFirebaseLog("login_fb", null);
        } else if (joinType == JoinType.GOOGLE) {
            app.writeFirebaseLog("login_google", null);
        }
    }


}
