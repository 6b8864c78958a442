/*
 * Takes an email address and asks the server through UserService.searchPassword to run a password
 * search for it. goFind checks the input locally first, and only a well-formed address is sent.
 * The reply is mapped to dialogs: true shows a success message whose confirmation closes the
 * screen, 404 shows a not-found message, and other failures show server or connection errors.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.request.user.SearchPasswordRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.user.Email;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.service.UserService;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindPasswd extends BaseAppCompatActivity {

    private EditText editText;
    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_passwd);

        init();
    }

    @Override
    public void init() {
        userService = app.getRetrofit().create(UserService.class);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.find_passwd_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editText = (EditText) findViewById(R.id.editText);
    }

    /**
     * A blank field gives find_passwd_empty_email_msg; a non-blank but badly formed address gives
     * find_passwd_incorrect_email_msg.
     */
    public void goFind(View view) {
        String mailAddr = editText.getText().toString();
        if (StringUtils.isNotBlank(mailAddr)) {
            Email email = new Email(mailAddr);
            // The request is sent only when verifyValidAddress() returns true.
            if (email.verifyValidAddress()) {
                callSearchPassword(email);
            } else {
                SimpleAlertDialog.singleClick(this, getString(R.string.find_passwd_incorrect_email_msg));
            }
        } else {
            SimpleAlertDialog.singleClick(this, getString(R.string.find_passwd_empty_email_msg));
        }
    }

    /**
     * Progress is shown before the call and dismissed in both callbacks, after the debug log line.
     */
    private void callSearchPassword(Email email) {
        showProgress();
        Call<ApiResult<Boolean>> resultCall = userService.searchPassword(new SearchPasswordRequest(email));
        resultCall.enqueue(new Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                Logger.log(Log.DEBUG, "callSearchPassword onResponse()");
                dismissProgress();
                if (response.isSuccessful()) {
                    resultCallSearchPassword(response.body().getResponse());
                } else if (response.code() == 404) {
                    SimpleAlertDialog.singleClick(FindPasswd.this, getString(R.string.find_passwd_notfound_email_msg));
                } else {
                    SimpleAlertDialog.singleClick(FindPasswd.this, getString(R.string.app_server_error_message));
                }
            }
            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable t) {
                Logger.log(Log.DEBUG, "callSearchPassword onFailure()");
                dismissProgress();
                SimpleAlertDialog.singleClick(FindPasswd.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * Only a non-null true shows the success dialog; null or false leaves the screen as it is with
     * no message. Confirming the dialog dismisses it and then finishes the activity, returning to
     * the previous screen.
     */
    private void resultCallSearchPassword(Boolean isSend) {
        if (isSend != null && isSend) {
            SimpleAlertDialog.singleClick(this, getString(R.string.find_passwd_success_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogDismisser.dismiss(dialog);
                    finish();
                }
            });
        }
    }

}
