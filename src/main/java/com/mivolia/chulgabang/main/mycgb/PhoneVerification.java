/*
 * Runs cellphone verification by SMS code. A valid number enables button1, which asks for the
 * RECEIVE_SMS permission and then requests a code from the server through UserService, whether or
 * not the permission is granted. When the server accepts, a 180-step countdown and the code row
 * appear. An SMS receiver registered from onResume can fill in the code and tap button2 by itself.
 * Confirming posts the number and the code; on success the stored user is marked certified and
 * saved to preferences, and the activity finishes with RESULT_OK. The fromOrder flag changes what
 * back does and hides textView1 and button3.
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
import android.support.v7.widget.Toolbar;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.user.certify.UserCertify;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.network.service.UserService;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneVerification extends BaseAppCompatActivity {

    private EditText editText1;
    private EditText editText2;
    private Button button1;
    private TableRow tableRow;
    private TextView textView2;

    /**
     * True when the activity was opened with the FROM_ORDER extra set. It is kept across
     * recreation through onSaveInstanceState, so back handling and the hidden views stay
     * consistent.
     */
    private boolean fromOrder = false;
    private CountDownTimer countDownTimer; // 3분 타이머
    /**
     * Created and registered on the first onResume only; the null check in registerReceiver stops
     * later resumes from registering a second copy.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * The system action for incoming SMS. It is used both to build the intent filter and to check
     * the action again in onReceive.
     */
    private final String BROADCAST_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";

    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_verification);

        // On first creation the flag comes from the launch intent; after recreation it comes from
        // the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra("FROM_ORDER", fromOrder)) {
                fromOrder = true;
            }
        } else {
            fromOrder = savedInstanceState.getBoolean("FROM_ORDER");
        }

        init();
    }

    @Override
    public void init() {
        // Built from the app's shared Retrofit instance; both callCreateCertify and
        // callConfirmCertify send their requests through it.
        userService = app.getRetrofit().create(UserService.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.phone_verification_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editText1 = (EditText) findViewById(R.id.editText1);
        editText2 = (EditText) findViewById(R.id.editText2);
        button1 = (Button) findViewById(R.id.button1);
        tableRow = (TableRow) findViewById(R.id.tableRow);
        textView2 = (TextView) findViewById(R.id.textView2);

        // Keeps button1 enabled only while the typed text passes Cellphone.verifyValidCellphone.
        // This runs on every edit, including edits made while a countdown has button1 disabled.
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Cellphone cellphone = new Cellphone(charSequence.toString());
                button1.setEnabled(cellphone.verifyValidCellphone());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // In the order flow textView1 and button3 are hidden, and onBackPressed does not use
        // button3 there.
        if (fromOrder) {
            findViewById(R.id.textView1).setVisibility(View.GONE);
            findViewById(R.id.button3).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the SMS receiver and stops any running countdown, so neither one touches
        // views after the activity is destroyed.
        unregisterReceiver();
        if (countDownTimer != null) {
            timerCancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Coming from an order, back returns RESULT_OK at once. Otherwise it simulates a tap on
        // button3 and leaves the decision to that button's handler.
        if (fromOrder) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            findViewById(R.id.button3).performClick();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before calling super, so the flag is in the bundle that onCreate reads when the
        // activity is recreated.
        outState.putBoolean("FROM_ORDER", fromOrder);
        super.onSaveInstanceState(outState);
    }

    /**
     * Both outcomes request the code. Without the permission no SMS broadcast arrives, so the code
     * must be typed into editText2 by hand.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            callCreateCertify(editText1.getText().toString());
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            callCreateCertify(editText1.getText().toString());
        }
    };

    private void showPermission() {
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.RECEIVE_SMS)
                .check();
    }

    /**
     * Click handler for sending: the code request is made only after the permission check returns.
     */
    public void goSend(View view) {
        showPermission();
    }

    /**
     * Confirms the typed code against the number currently in editText1. The code must be digits
     * that fit in a long, because it is parsed with Long.parseLong.
     */
    public void goVerify(View view) {
        String authNum = editText2.getText().toString();

        if (StringUtils.isBlank(authNum)) {
            SimpleAlertDialog.singleClick(this, getString(R.string.phone_verification_empty_auth_num_msg));
        } else {
            UserCertify userCertify = new UserCertify();
            Cellphone cellphone = new Cellphone(editText1.getText().toString());
            userCertify.setCellphone(cellphone);
            userCertify.setAuthNum(Long.parseLong(authNum));

            callConfirmCertify(userCertify);
        }
    }

    /**
     * After the user acknowledges the dialog, the activity finishes with RESULT_OK without
     * verifying, the same result a successful check returns.
     */
    public void goSkip(View view) {
        SimpleAlertDialog.singleClick(this, getString(R.string.phone_verification_later_msg),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                DialogDismisser.dismiss(dialog);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Restarts the countdown. Any earlier timer is cancelled first, so two timers never write to
     * textView2 at the same time.
     */
    private void timerStart() {
        if (countDownTimer != null) {
            timerCancel();
        }
        // Ticks once a second for up to 190 seconds. The display is driven by num, so the expiry
        // branch runs on the tick after num reaches 0.
        countDownTimer = new CountDownTimer(1000 * 190, 1000) {

            // Seconds left to show. Each tick formats it as minutes and seconds, for example 125
            // gives 2 and 5, then decrements it.
            private int num = 180;

            @Override
            public void onTick(long millisUntilFinished) {
                if (num > 0) {
                    textView2.setText(String.format(getString(R.string.phone_verification_text6),num / 60, num % 60));
                    num--;
                } else {
                    // At zero the code is shown as expired, textView2 is disabled and button1 is
                    // enabled again so a new code can be requested.
                    textView2.setText(R.string.phone_verification_text7);
                    textView2.setEnabled(false);

                    button1.setEnabled(true);

                    timerCancel();
                }
            }

            @Override
            public void onFinish() {
                timerCancel();
            }
        };
        countDownTimer.start();
    }

    /**
     * Requires countDownTimer to have been created; onDestroy and timerStart both check for null
     * before calling this.
     */
    private void timerCancel() {
        countDownTimer.cancel();
    }

    private void registerReceiver() {
        if (broadcastReceiver == null) {
            IntentFilter theFilter = new IntentFilter();
            theFilter.addAction(BROADCAST_MESSAGE);

            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if(action.equals(BROADCAST_MESSAGE)){
                        Bundle bundle = intent.getExtras();

                        String message = "";

                        if(bundle != null){
                            // The pdus extra holds one raw PDU per message part. The bodies of the
                            // parts are joined in order into message, so a code split across parts
                            // can still be found.
                            Object[] pdusObject = (Object[]) bundle.get("pdus");

                            if(pdusObject != null){
                                SmsMessage[] smsMessages = new SmsMessage[pdusObject.length];

                                for (int i=0; i<smsMessages.length; i++) {
                                    // From Android M on, the format extra is passed to
                                    // createFromPdu, because the single-argument overload is
                                    // deprecated there.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        String format = bundle.getString("format");
                                        smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdusObject[i], format);
                                    } else {
                                        smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdusObject[i]);
                                    }
                                    message += smsMessages[i].getMessageBody().toString();
                                }

                                // The code is taken from the text after the app_sms_text1 marker,
                                // between the first app_sms_text2 and the first app_sms_text3 in
                                // that remainder; a message without them there, in that order, is
                                // ignored. split reads app_sms_text1 as a regular expression, and
                                // first + 1 skips exactly one character of the opening marker.
                                if (message.contains(context.getString(R.string.app_sms_text1))) {
                                    String[] temp = message.split(context.getString(R.string.app_sms_text1), -1);
                                    int first = temp[1].indexOf(context.getString(R.string.app_sms_text2));
                                    int last = temp[1].indexOf(context.getString(R.string.app_sms_text3));
                                    if (first >= 0 && last > first) {
                                        message = temp[1].substring(first + 1, last);

                                        // Puts the extracted code into the field and taps button2,
                                        // so the code is submitted without any user input.
                                        if (editText2 != null) {
                                            editText2.setText(message);
                                            findViewById(R.id.button2).performClick();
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
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Shows progress until the call ends. A successful HTTP response passes the body's response
     * string to resultCallCreateCertify; an HTTP error and a network failure each show their own
     * alert.
     */
    private void callCreateCertify(String cellphoneNumber) {

        showProgress();

        Call<ApiResult<String>> call = userService.create(new Cellphone(cellphoneNumber));

        call.enqueue(new Callback<ApiResult<String>>() {
            @Override
            public void onResponse(Call<ApiResult<String>> call, Response<ApiResult<String>> response) {

                dismissProgress();

                if (response.isSuccessful()) {
                    resultCallCreateCertify(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(PhoneVerification.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<String>> call, Throwable t) {

                dismissProgress();

                SimpleAlertDialog.singleClick(PhoneVerification.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * Only the OK state opens code entry. EXCEED and ERROR show alerts, and null or any other
     * value leaves the screen unchanged.
     */
    private void resultCallCreateCertify(String requestState) {

        if (requestState != null) {
            if (requestState.equals(UserCertify.RequestState.OK.toString())) {

                timerStart();

                tableRow.setVisibility(View.VISIBLE);
                editText2.requestFocus();
                button1.setText(R.string.phone_verification_button_text2);
                // button1 stays disabled until the countdown runs out or an INVALID or EXPIRED
                // result re-enables it. Editing editText1 can also re-enable it through the text
                // watcher.
                button1.setEnabled(false);
                textView2.setEnabled(true);

            } else if (requestState.equals(UserCertify.RequestState.EXCEED.toString())) {

                SimpleAlertDialog.singleClick(PhoneVerification.this, getString(R.string.phone_verification_create_exceed_msg));

            } else if (requestState.equals(UserCertify.RequestState.ERROR.toString())) {

                SimpleAlertDialog.singleClick(PhoneVerification.this, getString(R.string.phone_verification_create_error_msg));
            }
        }
    }

    /**
     * Same progress and error handling as callCreateCertify. userCertify is final so the callback
     * can pass it on to resultConfirmCertify.
     */
    private void callConfirmCertify(final UserCertify userCertify) {

        showProgress();

        Call<ApiResult<String>> call = userService.certify(userCertify);

        call.enqueue(new Callback<ApiResult<String>>() {
            @Override
            public void onResponse(Call<ApiResult<String>> call, Response<ApiResult<String>> response) {

                dismissProgress();

                if (response.isSuccessful()) {
                    resultConfirmCertify(userCertify, response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(PhoneVerification.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<String>> call, Throwable t) {

                dismissProgress();

                SimpleAlertDialog.singleClick(PhoneVerification.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * Maps the server's confirm state to the next step; null or an unlisted value does nothing.
     */
    private void resultConfirmCertify(UserCertify userCertify, String confirmState) {

        if (confirmState != null) {
            if (confirmState.equals(UserCertify.ConfirmState.OK.toString())) {

                // The verified number and the certified flag are copied onto the stored user,
                // which is written back as JSON under USER_INFO, so any screen that reads that key
                // sees the change.
                User user = getStoredUser();
                user.setCellphone(userCertify.getCellphone());
                user.setCertified(true);

                editor.putString("USER_INFO", new Gson().toJson(user));
                editor.apply();

                setResult(Activity.RESULT_OK);
                finish();

            } else if (confirmState.equals(UserCertify.ConfirmState.EXCEED.toString())) {

                // Too many attempts: the countdown is stopped and focus goes back to the number
                // field with the cursor at its end.
                SimpleAlertDialog.singleClick(PhoneVerification.this, getString(R.string.phone_verification_confirm_exceed_msg),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        DialogDismisser.dismiss(dialog);
                        timerCancel();
                        textView2.setText("");
                        editText1.requestFocus();
                        editText1.setSelection(editText1.getText().length());
                    }
                });

            } else if (confirmState.equals(UserCertify.ConfirmState.INVALID.toString())) {

                // Wrong code: the countdown is stopped, the code is cleared and button1 is enabled
                // again so a fresh code can be requested.
                SimpleAlertDialog.singleClick(PhoneVerification.this, getString(R.string.phone_verification_confirm_invalid_msg),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        DialogDismisser.dismiss(dialog);
                        timerCancel();
                        textView2.setText("");
                        editText2.setText("");
                        button1.setEnabled(true);
                    }
                });

            } else if (confirmState.equals(UserCertify.ConfirmState.EXPIRED.toString())) {

                // An expired code is handled the same way as an invalid one.
                SimpleAlertDialog.singleClick(PhoneVerification.this, getString(R.string.phone_verification_confirm_expired_msg),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        DialogDismisser.dismiss(dialog);
                        timerCancel();
                        textView2.setText("");
                        editText2.setText("");
                        button1.setEnabled(true);
                    }
                });

            } else if (confirmState.equals(UserCertify.ConfirmState.NOTFOUND.toString())) {

                // A not-found code keeps the countdown running and returns focus to the code field
                // for another try.
                SimpleAlertDialog.singleClick(PhoneVerification.this, getString(R.string.phone_verification_confirm_notfound_msg),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        DialogDismisser.dismiss(dialog);
                        editText2.requestFocus();
                        editText2.setSelection(editText2.getText().length());
                    }
                });
            }
        }
    }
}
