/*
 * Runs the account-settings screen where a signed-in user certifies a new cellphone number by SMS
 * code, changes the password of an email account, logs out, or opens the unsubscribe screen. init
 * fills the form from the stored user. A number change runs goSend, then the permission prompt,
 * createCertify, callCreateCertify and resultCreateCertify, which starts the countdown and shows
 * the code row. A typed or SMS-filled code then runs goVerify, callConfirmCertify and
 * resultConfirmCertify. Every server call shows progress, is queued through Retrofit and passes
 * its response body to a matching result* method. State lives in the shared preferences editor and
 * the stored user JSON.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.request.user.ResetPasswordRequest;
import com.mivolia.chulgabang.entity.request.user.UserNewerRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.user.UserPushToken;
import com.mivolia.chulgabang.entity.user.certify.UserCertify;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.entity.value.ClientType;
import com.mivolia.chulgabang.entity.value.Device;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.service.UserService;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the Google API client's connection-failure listener, because enableAutoManage in
 * init is given this activity.
 */
public class ModifyInfo extends BaseAppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    private TableRow authRow;
    private TextView accountTextView, timerTextView, passwordHintTextView;
    private EditText cellphoneEditText, authNumEditText, passwordEditText;
    private Button sendAuthButton, verifyButton, changePasswordButton;
    /**
     * Only one countdown is kept at a time; timerStart cancels the previous one before replacing
     * it.
     */
    private CountDownTimer countDownTimer;
    private UserService userService;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Intent action for incoming SMS; the receiver filters on it and checks it again before
     * reading the PDUs.
     */
    private final String BROADCAST_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Used only by signoutGoogle; enableAutoManage ties its connect and disconnect to this
     * activity's lifecycle.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_info);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Safe to run on every resume: registerReceiver builds and registers the receiver only
        // while the field is null. The receiver stays registered across pauses until onDestroy.
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and cancelling here stops an SMS or a timer tick from touching views after
        // the activity is gone.
        unregisterReceiver();
        timerCancel();
    }

    @Override
    public void init() {
        userService = app.getRetrofit().create(UserService.class);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.modify_info_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        authRow = (TableRow) findViewById(R.id.tableRow2);
        accountTextView = (TextView) findViewById(R.id.textView1);
        timerTextView = (TextView) findViewById(R.id.textView4);
        passwordHintTextView = (TextView) findViewById(R.id.textView5);
        cellphoneEditText = (EditText) findViewById(R.id.editText1);
        authNumEditText = (EditText) findViewById(R.id.editText2);
        passwordEditText = (EditText) findViewById(R.id.editText3);
        sendAuthButton = (Button) findViewById(R.id.button1);
        verifyButton = (Button) findViewById(R.id.button2);
        changePasswordButton = (Button) findViewById(R.id.button3);

        // The join type decides what identifies the account. Only EMAIL accounts get the two extra
        // rows and a prefilled password, so the password controls are shown only for them.
        JoinType joinType = this.getStoredUser().getJoinType();
        if (joinType == JoinType.EMAIL) {
            String email = this.getStoredUser().getEmail().getAddress();

            accountTextView.setText(this.getStoredUser().getEmail().getAddress());
            findViewById(R.id.tableRow1).setVisibility(View.VISIBLE);
            findViewById(R.id.tableRow3).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.textView3)).setText(email);
            // Prefills the password saved locally by resultResetPassword after a successful
            // change; it is empty if none was saved.
            passwordEditText.setText(sharedPreferences.getString("USER_PASSWORD", ""));
        } else if (joinType == JoinType.FACEBOOK) {
            accountTextView.setText(sharedPreferences.getString("USER_FACEBOOK_NAME", ""));
        } else if (joinType == JoinType.GOOGLE) {
            accountTextView.setText(this.getStoredUser().getGoogleId().getAddress());
        }

        // For a certified user the number is shown locked and the send button switches to its
        // "change" label (text2). goSend reads that label to decide what a press does.
        if (this.getStoredUser().isCertified()) {
            cellphoneEditText.setText(this.getStoredUser().getCellphone().getCn());
            cellphoneEditText.setEnabled(false);
            sendAuthButton.setText(R.string.modify_info_button_text2);
            accountTextView.requestFocus();
            // Enabled by hand because the text watcher below is attached after setText, so setting
            // the number here does not trigger it.
            sendAuthButton.setEnabled(true);
        }

        cellphoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Cellphone cellphone = new Cellphone(charSequence.toString());
                // The send button is enabled only while the typed text passes the Cellphone
                // validity check, so each keystroke re-evaluates it.
                sendAuthButton.setEnabled(cellphone.verifyValidCellphone());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful unsubscribe passes RESULT_OK back to this screen's caller and closes it.
        // Any other request code or result is ignored.
        if (requestCode == Constants.REQUEST_CODE_UNSUBSCRIBE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void showPermission() {
        // Asks for RECEIVE_SMS so the receiver can auto-fill the code. TedPermission reports the
        // outcome through permissionlistener.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.RECEIVE_SMS)
                .check();
    }

    /**
     * Both outcomes go on to createCertify, so certification never depends on the grant. When the
     * permission is denied, the code has to be typed in by hand.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            createCertify();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            createCertify();
        }
    };

    /**
     * The button label acts as the mode. With the text2 label, a press only unlocks the number
     * field, puts the cursor at its end and switches to text1. With any other label, a press
     * requests the SMS permission and then sends a code.
     */
    public void goSend(View view) {
        if (sendAuthButton.getText().equals(getString(R.string.modify_info_button_text2))) {
            cellphoneEditText.setEnabled(true);
            cellphoneEditText.requestFocus();
            cellphoneEditText.setSelection(cellphoneEditText.getText().length());
            sendAuthButton.setText(R.string.modify_info_button_text1);
        } else {
            showPermission();
        }
    }

    private void createCertify() {
        // Sending a code to the number already on the account is refused with a dialog, so only a
        // different number reaches the server.
        final String cellphoneNum = cellphoneEditText.getText().toString();
        if (cellphoneNum.equals(this.getStoredUser().getCellphone().getCn())) {
            SimpleAlertDialog.singleClick(this,
                    getString(R.string.modify_info_certify_already_msg));
        } else {
            callCreateCertify(new Cellphone(cellphoneNum));
        }
    }

    public void goVerify(View view) {
        final String authNum = authNumEditText.getText().toString();
        // A blank or whitespace-only code is rejected locally and makes no server call.
        if (StringUtils.isBlank(authNum)) {
            SimpleAlertDialog.singleClick(this,
                    getString(R.string.phone_verification_empty_auth_num_msg));
        } else {
            final UserCertify userCertify = new UserCertify();
            // The number is read from the field again at verify time, so the certify request
            // carries whatever the field holds now.
            final Cellphone cellphone = new Cellphone(cellphoneEditText.getText().toString());
            userCertify.setCellphone(cellphone);
            // The code is sent as a long, so it is parsed from the text field here.
            userCertify.setAuthNum(Long.parseLong(authNum));
            callConfirmCertify(userCertify);
        }
    }

    public void goChange(View view) {
        // Works as a two-step toggle. The first press (text5 label) unlocks the password field and
        // shows the hint. The second press (text6 label) checks the length and submits.
        if (changePasswordButton.getText().equals(getString(R.string.modify_info_button_text5))) {
            changePasswordButton.setText(getString(R.string.modify_info_button_text6));
            passwordEditText.setEnabled(true);
            passwordEditText.requestFocus();
            passwordEditText.setSelection(passwordEditText.getText().length());
            passwordHintTextView.setVisibility(View.VISIBLE);
        } else {
            final String passwd = passwordEditText.getText().toString();
            final int length = passwd.length();
            // Accepts 4 to 10 characters inclusive: "abc" (3) is rejected, "abcd" (4) and a
            // 10-character password are sent.
            if (length < 4 || length > 10) {
                SimpleAlertDialog.singleClick(this,
                        getString(R.string.modify_info_incorrect_passwd_msg));
            } else {
                callResetPassword(new ResetPasswordRequest(passwd));
            }
        }
    }

    public void goLogout(View view) {
        // A second confirmation button is passed as null, so only the confirming choice logs out.
        SimpleAlertDialog.doubleClick(this, getString(R.string.modify_info_logout_msg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogDismisser.dismiss(dialog);
                // Provider sign-out runs first. callUserNewer then fetches fresh user data for the
                // device, and its result resets stored preferences and closes this screen.
                signout();
                callUserNewer();
            }
        }, null);
    }

    private void signout() {
        // Every logout is recorded as a Firebase event, whatever the join type. EMAIL accounts
        // have no provider session, so they get nothing more.
        app.writeFirebaseLog("logout", null);

        if (this.getStoredUser().getJoinType() == JoinType.GOOGLE) {
            signoutGoogle();
        } else if (this.getStoredUser().getJoinType() == JoinType.FACEBOOK) {
            LoginManager.getInstance().logOut();
        }
    }

    private void signoutGoogle() {
        // Asynchronous: the result is only logged, and callUserNewer starts without waiting for
        // it.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        Logger.log(Log.DEBUG, status + "\n" + status.getStatusMessage());
                    }
                });
    }

    public void goUnsubscribe(View view) {
        // The result comes back in onActivityResult under REQUEST_CODE_UNSUBSCRIBE.
        startActivityForResult(new Intent(this, Unsubscribe.class), Constants.REQUEST_CODE_UNSUBSCRIBE);
    }

    private void timerStart() {
        if (this.countDownTimer != null) {
            timerCancel();

        }
        // The timer runs 190 s at 1 s ticks, but the display counts its own 180-second budget in
        // num. The 181st tick hits num == 0, shows the expiry text and cancels, so onFinish
        // normally never fires. The extra 10 s give the ticks slack.
        this.countDownTimer = new CountDownTimer(190000, 1000) {
            private int num = 180;

            @Override
            public void onTick(long millisUntilFinished) {
                if (num > 0) {
                    // Formats num as minutes and seconds: num = 125 gives 2 and 5, num = 59 gives
                    // 0 and 59.
                    timerTextView.setText(String.format(getString(R.string.phone_verification_text6), (num / 60), (num % 60)));
                    num -= 1;
                } else {
                    timerTextView.setText(R.string.phone_verification_text7);
                    timerTextView.setEnabled(false);
                    // Once time runs out, the send button is enabled again so a new code can be
                    // requested. resultCreateCertify disabled it.
                    sendAuthButton.setEnabled(true);
                    timerCancel();
                }
            }

            @Override
            public void onFinish() {
                timerCancel();
            }
        }.start();
    }

    private void timerCancel() {
        // Only stops the ticks; the field keeps the stopped timer object, and the next timerStart
        // replaces it.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    private void registerReceiver() {
        // The null check makes this idempotent. The receiver is created once and reused for the
        // activity's lifetime.
        if (broadcastReceiver == null) {
            IntentFilter theFilter = new IntentFilter();
            theFilter.addAction(BROADCAST_MESSAGE);

            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals(BROADCAST_MESSAGE)) {
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            // "pdus" holds one raw PDU per message part; a long SMS comes in
                            // several parts.
                            Object[] pdusObject = (Object[]) bundle.get("pdus");
                            if (pdusObject != null) {
                                SmsMessage[] smsMessages = new SmsMessage[pdusObject.length];
                                String message = "";
                                for (int i = 0; i < smsMessages.length; i++) {
                                    // From API 23 (M) on, the PDU format string from the intent is
                                    // passed to createFromPdu. Older platforms use the
                                    // one-argument overload.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        String format = bundle.getString("format");
                                        smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdusObject[i], format);
                                    } else {
                                        smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdusObject[i]);
                                    }
                                    // The bodies of all parts are joined in order, so the parsing
                                    // below sees the whole text even if it was split.
                                    message += smsMessages[i].getMessageBody().toString();
                                }

                                // 수신문자 파싱해서 넣기
                                if (message.contains(getString(R.string.app_sms_text1))) {
                                    // Splitting with limit -1 keeps trailing empty strings.
                                    // parts[1] is the text after the first occurrence of the
                                    // marker, which the contains check guarantees exists.
                                    String[] parts = message.split(getString(R.string.app_sms_text1), -1);
                                    int first = parts[1].indexOf(getString(R.string.app_sms_text2));
                                    int last = parts[1].indexOf(getString(R.string.app_sms_text3));
                                    // A code is taken only when the start marker is found and the
                                    // end marker comes after it. Otherwise the SMS is ignored.
                                    if (first >= 0 && last > first) {
                                        // Takes the text between the markers, skipping one
                                        // character at the start index. With first = 3 and last =
                                        // 10 it returns characters 4 to 9.
                                        message = parts[1].substring(first + 1, last);

                                        if (authNumEditText != null) {
                                            authNumEditText.setText(message);
                                            // Submitting the filled code by clicking verify runs
                                            // the same goVerify path as a manual tap.
                                            verifyButton.performClick();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };
            registerReceiver(broadcastReceiver, theFilter);
        }
    }

    private void unregisterReceiver() {
        if (broadcastReceiver != null) {
            // The field is not cleared afterwards; this is called only from onDestroy.
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Required by the interface; connection failures are ignored here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * 유저 정보 재요청
     */
    private void callUserNewer() {
        showProgress();

        UserNewerRequest userNewerRequest = new UserNewerRequest();
        userNewerRequest.setDevice(new Device(context));
        // A push token is attached only when Firebase returns a non-null, non-empty one. Otherwise
        // the request carries just the device.
        if (FirebaseInstanceId.getInstance().getToken() != null && !FirebaseInstanceId.getInstance().getToken().isEmpty()) {
            userNewerRequest.setUserPushToken(new UserPushToken(ClientType.ANDROID, FirebaseInstanceId.getInstance().getToken()));
        }

        Call<ApiResult<User>> resultCall = userService.newerWithDeviceToken(userNewerRequest);
        resultCall.enqueue(new Callback<ApiResult<User>>() {
            @Override
            public void onResponse(Call<ApiResult<User>> call, Response<ApiResult<User>> response) {
                dismissProgress();

                // A successful HTTP response goes to resultUserNewer, while an error status shows
                // the server-error dialog. A network failure (onFailure) shows the
                // connection-error dialog. Progress is dismissed in both branches.
                if (response.isSuccessful()) {
                    resultUserNewer(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(ModifyInfo.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<User>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ModifyInfo.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * 유저 정보 재요청 결과 처리
     *
     * @param user 재요청으로 받은 유저 정보
     */
    private void resultUserNewer(User user) {
        // A null user leaves preferences untouched and the screen open, so the logout does not
        // complete on this path.
        if (user != null) {
            String lat = sharedPreferences.getString("LAT", "0.0");
            String lng = sharedPreferences.getString("LNG", "0.0");

            // If either coordinate is blank, both go back to 0.0, so a lat/lng pair is never
            // half-filled.
            if (lat.equals("") || lng.equals("")) {
                lat = "0.0";
                lng = "0.0";
            }

            String address = sharedPreferences.getString("ADDRESS", "");

            // clear() drops every key, including the saved password and Facebook name. It then
            // rewrites only the listed keys: location and address carried over, the agreement
            // flag, the new user JSON and API key from the response, and three refresh flags set
            // to true.
            editor.clear()
                    .putBoolean("USER_AGREEMENT", true)
                    .putString("API_KEY", user.getApiToken())
                    .putString("USER_INFO", new Gson().toJson(user))
                    .putString("LAT", lat)
                    .putString("LNG", lng)
                    .putString("ADDRESS", address)
                    .putBoolean("REFRESH_FAVORITE_HISTORY_APP", true)
                    .putBoolean("REFRESH_FAVORITE_HISTORY_CALL", true)
                    .putBoolean("REFRESH_FAVORITE", true)
                    .apply();

            // RESULT_OK tells the caller the stored user changed.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * 인증번호 생성 API 호출
     *
     * @param cellphone 휴대폰 번호
     */
    private void callCreateCertify(Cellphone cellphone) {
        showProgress();

        Call<ApiResult<String>> resultCall = userService.create(cellphone);
        resultCall.enqueue(new Callback<ApiResult<String>>() {
            @Override
            public void onResponse(Call<ApiResult<String>> call, Response<ApiResult<String>> response) {
                dismissProgress();
                // The body's response string is the request state, handled by resultCreateCertify.
                // Error and failure handling match callUserNewer.
                if (response.isSuccessful()) {
                    resultCreateCertify(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(ModifyInfo.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<String>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ModifyInfo.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * 인증번호 생성 API 호출 결과 처리
     *
     * @param requestState 생성 결과 상태
     */
    private void resultCreateCertify(String requestState) {
        // Only the OK, EXCEED and ERROR states are handled. A null or any other value changes
        // nothing.
        if (requestState != null) {
            if (requestState.equals(UserCertify.RequestState.OK.toString())) {
                // On OK the countdown starts and the code row appears. The send button is disabled
                // until the timer reaches zero or the code is confirmed.
                timerStart();
                authRow.setVisibility(View.VISIBLE);
                authNumEditText.requestFocus();
                sendAuthButton.setText(R.string.modify_info_button_text3);
                sendAuthButton.setEnabled(false);
                timerTextView.setVisibility(View.VISIBLE);
                timerTextView.setEnabled(true);
            } else if (requestState.equals(UserCertify.RequestState.EXCEED.toString())) {
                SimpleAlertDialog.singleClick(ModifyInfo.this,
                        getString(R.string.phone_verification_create_exceed_msg));
            } else if (requestState.equals(UserCertify.RequestState.ERROR.toString())) {
                SimpleAlertDialog.singleClick(ModifyInfo.this,
                        getString(R.string.phone_verification_create_error_msg));
            }
        }
    }

    /**
     * 인증번호 확인
     *
     * @param userCertify 변경 할 휴대폰 번호 정보를 담음
     */
    private void callConfirmCertify(final UserCertify userCertify) {
        showProgress();

        Call<ApiResult<String>> resultCall = userService.certify(userCertify);
        resultCall.enqueue(new Callback<ApiResult<String>>() {
            @Override
            public void onResponse(Call<ApiResult<String>> call, Response<ApiResult<String>> response) {
                dismissProgress();
                // The same UserCertify sent to the server is passed on, so on success the stored
                // cellphone is exactly the one that was verified.
                if (response.isSuccessful()) {
                    resultConfirmCertify(userCertify, response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(ModifyInfo.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<String>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ModifyInfo.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * 인증번호 확인 결과 처리
     *
     * @param userCertify  변경 할 휴대폰 번호 정보를 담음
     * @param confirmState 확인 결과 상태
     */
    private void resultConfirmCertify(final UserCertify userCertify, String confirmState) {
        if (confirmState != null) {
            // On OK only the stored user's cellphone and certified flag change; the rest of the
            // cached user JSON is rewritten as it was.
            if (confirmState.equals(UserCertify.ConfirmState.OK.toString())) {
                final User user = getStoredUser();
                user.setCellphone(userCertify.getCellphone());
                user.setCertified(true);

                editor.putString("USER_INFO", new Gson().toJson(user)).apply();

                // Puts the UI back into the certified state init shows: timer stopped, code row
                // hidden, number locked, and the button showing its "change" label again (text2).
                timerCancel();
                authRow.setVisibility(View.GONE);
                sendAuthButton.setText(R.string.modify_info_button_text2);
                sendAuthButton.setEnabled(true);
                cellphoneEditText.setEnabled(false);
                authNumEditText.setText("");
                timerTextView.setVisibility(View.GONE);
                timerTextView.setText("");
                timerTextView.setEnabled(false);
                accountTextView.requestFocus();

                Toast.makeText(context, getString(R.string.modify_info_certify_success_msg), Toast.LENGTH_SHORT).show();
            } else if (confirmState.equals(UserCertify.ConfirmState.EXCEED.toString())) {
                SimpleAlertDialog.singleClick(ModifyInfo.this,
                        getString(R.string.phone_verification_confirm_exceed_msg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DialogDismisser.dismiss(dialogInterface);
                                timerCancel();
                                timerTextView.setText("");
                                cellphoneEditText.requestFocus();
                                cellphoneEditText.setSelection(cellphoneEditText.getText().length());
                            }
                        });
            } else if (confirmState.equals(UserCertify.ConfirmState.INVALID.toString())) {
                SimpleAlertDialog.singleClick(ModifyInfo.this,
                        getString(R.string.phone_verification_confirm_invalid_msg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DialogDismisser.dismiss(dialogInterface);
                                timerCancel();
                                timerTextView.setText("");
                                authNumEditText.setText("");
                                sendAuthButton.setEnabled(true);
                            }
                        });
            } else if (confirmState.equals(UserCertify.ConfirmState.EXPIRED.toString())) {
                SimpleAlertDialog.singleClick(ModifyInfo.this,
                        getString(R.string.phone_verification_confirm_expired_msg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DialogDismisser.dismiss(dialogInterface);
                                timerCancel();
                                timerTextView.setText("");
                                authNumEditText.setText("");
                                sendAuthButton.setEnabled(true);
                            }
                        });
            } else if (confirmState.equals(UserCertify.ConfirmState.NOTFOUND.toString())) {
                SimpleAlertDialog.singleClick(ModifyInfo.this,
                        getString(R.string.phone_verification_confirm_notfound_msg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DialogDismisser.dismiss(dialogInterface);
                                authNumEditText.requestFocus();
                                authNumEditText.setSelection(authNumEditText.getText().length());
                            }
                        });
            }
        }
    }

    /**
     * 비밀번호 재설정 API 호출
     *
     * @param resetPasswordRequest 새로운 비밀번호를 담음
     */
    private void callResetPassword(ResetPasswordRequest resetPasswordRequest) {
        showProgress();

        Call<ApiResult<Boolean>> resultCall = userService.resetPassword(resetPasswordRequest);
        resultCall.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                // The body's response is a Boolean result handled by resultResetPassword. Error
                // and failure handling match callUserNewer.
                if (response.isSuccessful()) {
                    resultResetPassword(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(ModifyInfo.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(ModifyInfo.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * 비밀번호 재설정 결과 처리
     *
     * @param isChangePassword 비밀번호 재설정 완료 측정
     */
    private void resultResetPassword(Boolean isChangePassword) {
        // Only an explicit true counts. On null or false nothing is saved and the field stays
        // editable for another try.
        if (isChangePassword != null && isChangePassword) {
            // Saves the new password locally so init can prefill it the next time the screen
            // opens.
            editor.putString("USER_PASSWORD", passwordEditText.getText().toString()).apply();
            // Puts the button back to its text5 label so the next press unlocks the field again.
            changePasswordButton.setText(getString(R.string.modify_info_button_text5));
            passwordEditText.setEnabled(false);
            passwordHintTextView.setVisibility(View.GONE);

            Toast.makeText(context, getString(R.string.modify_info_reset_passwd_success_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
