/*
 * Looks up the email addresses tied to a cellphone number once the user proves they hold that
 * phone with an SMS code. A valid number enables button1, and goSend asks UserService.create to
 * send a code. An OK reply starts a countdown in textView2 and enables button2. The code can be
 * typed or filled in from an incoming SMS by the receiver registered in onResume, and goVerify
 * then sends number and code to searchEmails. The returned ConfirmState decides between listing
 * the emails in recyclerView and showing a retry dialog, and onDestroy tears down the receiver and
 * the timer.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterMailList;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.custom.DividerItemDecoration;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.request.user.SearchEmailRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.user.Email;
import com.mivolia.chulgabang.entity.user.SearchEmailsResult;
import com.mivolia.chulgabang.entity.user.certify.UserCertify;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.network.service.UserService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindMail extends BaseAppCompatActivity {

    /**
     * editText1 holds the cellphone number and editText2 the verification code; textView2 shows
     * the remaining time and is enabled and disabled along with the countdown.
     */
    private EditText editText1, editText2;
    private Button button1, button2;
    private TextView textView2;

    private RecyclerView recyclerView;

    /**
     * Stays null until the first OK reply to a code request; timerStart replaces it each time a
     * new code is sent.
     */
    private CountDownTimer countDownTimer;
    private UserService userService;
    /**
     * Created lazily by registerReceiver; the null check there means repeated onResume calls
     * register only one instance.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Action of the system SMS-received broadcast; used both for the IntentFilter and to recheck
     * the action inside onReceive.
     */
    private final String BROADCAST_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_mail);

        // init looks up views by id, so it has to run after setContentView has inflated the
        // layout.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, but only the first call registers, because registerReceiver skips
        // the work once broadcastReceiver is set.
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering and cancelling here stops SMS and timer callbacks from touching views
        // after the activity is gone.
        unregisterReceiver();
        timerCancel();
    }

    @Override
    public void init() {
        // Both network calls on this screen, code creation and email search, go through this one
        // service instance.
        userService = app.getRetrofit().create(UserService.class);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.find_mail_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editText1 = (EditText) findViewById(R.id.editText1);
        editText2 = (EditText) findViewById(R.id.editText2);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        textView2 = (TextView) findViewById(R.id.textView2);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Revalidates the whole text on every edit, building a new Cellphone each time, so button1
        // is enabled only while the current number passes verifyValidCellphone.
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Cellphone cellphone = new Cellphone(charSequence.toString());
                button1.setEnabled( cellphone.verifyValidCellphone() );
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.list_divider));
    }

    /**
     * Sends the raw text of editText1; no check is made here beyond what the text watcher already
     * did to button1.
     */
    public void goSend(View view) {
        callCreateCertify(editText1.getText().toString());
    }

    /**
     * Checks run in order: a blank code, then a blank number, then an invalid number each stop
     * with their own dialog. Example: code "1234" with an empty number field shows
     * find_mail_empty_msg and sends nothing.
     */
    public void goVerify(View view) {
        String authNum = editText2.getText().toString();
        if (StringUtils.isBlank(authNum)) {
            SimpleAlertDialog.singleClick(this, getString(R.string.phone_verification_empty_auth_num_msg));
        } else {
            String cn = editText1.getText().toString();
            if (StringUtils.isNotBlank(cn)) {
                Cellphone cellphone = new Cellphone(cn);
                if (cellphone.verifyValidCellphone()) {
                    // The countdown is cleared and stopped before the request, so it does not keep
                    // ticking while the search result is pending.
                    textView2.setText("");
                    timerCancel();
                    callSearchEmail(editText1.getText().toString(), authNum);
                } else {
                    SimpleAlertDialog.singleClick(this, getString(R.string.find_mail_incorrect_msg));
                }
            } else {
                SimpleAlertDialog.singleClick(this, getString(R.string.find_mail_empty_msg));
            }
        }
    }

    /**
     * Any earlier countdown is cancelled first so that only one timer writes to textView2 after a
     * code is sent again.
     */
    private void timerStart() {
        if (countDownTimer != null) {
            timerCancel();
        }
        // Example: num 180 shows 3 minutes 0 seconds (180/60=3, 180%60=0), then 179 shows 2:59.
        // Once num reaches 0, the next tick shows phone_verification_text7, disables textView2 and
        // cancels. The 190000 ms limit leaves room past those 180 ticks, so this branch normally
        // ends the countdown before onFinish.
        countDownTimer = new CountDownTimer(190000, 1000) {
            private int num = 180;
            @Override
            public void onTick(long millisUntilFinished) {
                if (num > 0) {
                    textView2.setText(String.format(getString(R.string.phone_verification_text6), (num/60), (num%60)));
                    num--;
                } else {
                    textView2.setText(R.string.phone_verification_text7);
                    textView2.setEnabled(false);
                    timerCancel();
                }
            }
            @Override
            public void onFinish() {
                timerCancel();
            }
        }.start();
    }

    /**
     * Does nothing when no timer has been created; the field keeps its reference after cancel.
     */
    private void timerCancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void registerReceiver() {
        if (broadcastReceiver == null) {
            IntentFilter theFilter = new IntentFilter();
            theFilter.addAction(BROADCAST_MESSAGE);

            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(BROADCAST_MESSAGE)) {
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            // The "pdus" extra holds one raw PDU per SMS part; the bodies are
                            // joined in order, so a multipart message is parsed as a single
                            // string.
                            Object[] pdusObject = (Object[]) bundle.get("pdus");
                            if (pdusObject != null) {
                                SmsMessage[] msgs = new SmsMessage[pdusObject.length];
                                String strMessage = "";
                                for (int i = 0; i < msgs.length; i++) {
                                    // From API 23 the two-argument createFromPdu is used with the
                                    // broadcast's "format" extra; older versions use the
                                    // single-argument form.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        String format = bundle.getString("format");
                                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObject[i], format);
                                    } else {
                                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObject[i]);
                                    }
                                    strMessage += msgs[i].getMessageBody().toString();
                                }
                                // The code is taken from the text after the first app_sms_text1
                                // marker. It runs from one character past the start of
                                // app_sms_text2 up to app_sms_text3. Messages without
                                // app_sms_text1, or without app_sms_text2 and app_sms_text3 after
                                // it in that order, are ignored.
                                if (strMessage.contains(getString(R.string.app_sms_text1))) {
                                    // split treats the marker as a regular expression, and the -1
                                    // limit keeps a trailing empty piece, so text[1] exists even
                                    // when the marker ends the message. Example with markers "A",
                                    // "[", "]": "A[7]" gives text[1] "[7]", first 0, last 2,
                                    // substring(1, 2) "7".
                                    String text[] = strMessage.split(getString(R.string.app_sms_text1), -1);
                                    int first = text[1].indexOf(getString(R.string.app_sms_text2));
                                    int last = text[1].indexOf(getString(R.string.app_sms_text3));
                                    if (first >= 0 && last > first) {
                                        strMessage = text[1].substring(first + 1, last);
                                        // The code is written into editText2 and button2 is
                                        // clicked in code, so verification proceeds without the
                                        // user tapping.
                                        if (editText2 != null) {
                                            editText2.setText(strMessage);
                                            button2.performClick();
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

    /**
     * Only a receiver that was actually created is unregistered.
     */
    private void unregisterReceiver() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /* 인증번호 생성및 전송 */
    private void callCreateCertify(String cn) {
        // The progress dialog is shown before enqueueing, and both callbacks dismiss it before
        // handling the result.
        showProgress();
        Call<ApiResult<String>> resultCall = userService.create(new Cellphone(cn));
        resultCall.enqueue(new Callback<ApiResult<String>>() {
            @Override
            public void onResponse(Call<ApiResult<String>> call, Response<ApiResult<String>> response) {
                dismissProgress();
                // A non-2xx reply gives the server-error dialog; onFailure, where no reply arrived
                // at all, gives the connection-error dialog.
                if (response.isSuccessful()) {
                    resultCallCreateCertify(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(FindMail.this, getString(R.string.app_server_error_message));
                }
            }
            @Override
            public void onFailure(Call<ApiResult<String>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(FindMail.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * The server's string is compared with toString() of UserCertify.RequestState values. OK
     * starts the countdown, moves focus to the code field, relabels both buttons and enables
     * textView2 and button2. EXCEED and ERROR only show a dialog, and a null or unmatched value
     * changes nothing.
     */
    private void resultCallCreateCertify(String requestState) {
        if (requestState != null) {
            if (requestState.equals(UserCertify.RequestState.OK.toString())) {
                timerStart();
                editText2.requestFocus();
                button1.setText(R.string.phone_verification_button_text2);
                textView2.setEnabled(true);
                button2.setText(R.string.phone_verification_button_text3);
                button2.setEnabled(true);
            } else if (requestState.equals(UserCertify.RequestState.EXCEED.toString())) {
                SimpleAlertDialog.singleClick(this, getString(R.string.phone_verification_create_exceed_msg));
            } else if (requestState.equals(UserCertify.RequestState.ERROR.toString())) {
                SimpleAlertDialog.singleClick(this, getString(R.string.phone_verification_create_error_msg));
            }
        }
    }

    /* 인증코드 확인 및 이메일 가져오기*/
    private void callSearchEmail(String cn, String authNum) {
        // The request carries the number and the code parsed to a long.
        SearchEmailRequest searchEmailRequest = new SearchEmailRequest();
        Cellphone cellphone = new Cellphone(cn);
        searchEmailRequest.setAuthNum(Long.parseLong(authNum));
        searchEmailRequest.setCellphone(cellphone);

        showProgress();
        Call<ApiResult<SearchEmailsResult>> resultCall = userService.searchEmails(searchEmailRequest);
        resultCall.enqueue(new Callback<ApiResult<SearchEmailsResult>>() {
            @Override
            public void onResponse(Call<ApiResult<SearchEmailsResult>> call, Response<ApiResult<SearchEmailsResult>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultCallSearchEmail(response.body().getResponse());
                } else {
                    SimpleAlertDialog.singleClick(FindMail.this, getString(R.string.app_server_error_message));
                }
            }
            @Override
            public void onFailure(Call<ApiResult<SearchEmailsResult>> call, Throwable t) {
                dismissProgress();
                SimpleAlertDialog.singleClick(FindMail.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * A null result does nothing. OK relabels and disables button2, reveals linearLayout with the
     * email count and fills recyclerView. INVALID and EXPIRED reset the flow once the dialog is
     * confirmed, so a new code can be requested. NOTFOUND keeps the typed code and places the
     * cursor at its end for correction.
     */
    private void resultCallSearchEmail(SearchEmailsResult searchEmailsResult) {
        if (searchEmailsResult != null) {
            UserCertify.ConfirmState confirmState = searchEmailsResult.getConfirmState();
            if (confirmState == UserCertify.ConfirmState.OK) {
                List<Email> emailList = searchEmailsResult.getEmails();

                button2.setText(R.string.find_mail_btn_text);
                button2.setEnabled(false);

                // Example: with two emails returned, find_mail_text6 is formatted with 2 and shown
                // in textView1 above the list.
                findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.textView1)).setText(String.format(getString(R.string.find_mail_text6), emailList.size()));

                recyclerView.setAdapter(new AdapterMailList(this, context, emailList, recyclerView));
            } else if (confirmState == UserCertify.ConfirmState.INVALID) {
                SimpleAlertDialog.singleClick(this, getString(R.string.phone_verification_confirm_invalid_msg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogDismisser.dismiss(dialog);
                        timerCancel();
                        textView2.setText("");
                        editText2.setText("");
                        button1.setEnabled(true);
                    }
                });
            } else if (confirmState == UserCertify.ConfirmState.EXPIRED) {
                SimpleAlertDialog.singleClick(this, getString(R.string.phone_verification_confirm_expired_msg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogDismisser.dismiss(dialog);
                        timerCancel();
                        textView2.setText("");
                        editText2.setText("");
                        button1.setEnabled(true);
                    }
                });
            } else if (confirmState == UserCertify.ConfirmState.NOTFOUND) {
                SimpleAlertDialog.singleClick(this, getString(R.string.phone_verification_confirm_notfound_msg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogDismisser.dismiss(dialog);
                        editText2.requestFocus();
                        editText2.setSelection(editText2.getText().length());
                    }
                });
            }
        }
    }

}
