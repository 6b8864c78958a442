/*
 * Runs the account withdrawal screen. A checkbox enables the button, and a confirmation dialog
 * leads to an unsubscribe call. Only a true result from the server triggers a second call, which
 * registers a new user for this device. That response replaces the stored preferences with the new
 * user's data, carries over the saved location and address, and finishes the activity with
 * RESULT_OK. Both calls run asynchronously through Retrofit, showing the progress indicator before
 * enqueueing and dismissing it in every callback branch. Server errors and connection failures
 * show an alert and leave the user on this screen.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.request.user.UserNewerRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.user.UserPushToken;
import com.mivolia.chulgabang.entity.value.ClientType;
import com.mivolia.chulgabang.entity.value.Device;
import com.mivolia.chulgabang.network.service.UserService;

import retrofit2.Call;
import retrofit2.Response;

public class Unsubscribe extends BaseAppCompatActivity {

    /**
     * Built in init from the application's Retrofit instance and used by both network calls, so
     * init must run before any click can reach goUnsubscribe.
     */
    private UserService userService;

    private TextView terms;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init, because init looks up views with findViewById and
        // would get null for each of them otherwise.
        setContentView(R.layout.unsubscribe);
        init();
    }

    @Override
    public void init() {
        userService = app.getRetrofit().create(UserService.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.unsubscribe_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        terms = (TextView) findViewById(R.id.terms);
        SpannableStringBuilder sb = new SpannableStringBuilder(getResources().getString(R.string.unsubscribe_text2));
        // Colors the characters from index 47 up to, but not including, 178; setSpan throws
        // IndexOutOfBoundsException if the string resource is shorter than 178 characters.
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.textcolor_error)), 47, 178, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append adds the colored text after any text the view already has and keeps the span.
        terms.append(sb);

        button = (Button) findViewById(R.id.button);
        AppCompatCheckBox checkBox = (AppCompatCheckBox) findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The withdrawal button follows the checkbox, so unchecking it disables the button
                // again.
                button.setEnabled(isChecked);
            }
        });
    }

    /**
     * Takes a View so it can be used as a click handler. It only asks for confirmation; nothing is
     * sent until the positive button is pressed.
     */
    public void goUnsubscribe(View view) {
        SimpleAlertDialog.doubleClick(Unsubscribe.this, getString(R.string.unsubscribe_title), getString(R.string.unsubscribe_unsubscribe_msg), getString(R.string.unsubscribe_unsubscribe_positive), getString(R.string.alert_cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogDismisser.dismiss(dialog);
                callUnsubscribe();
            }
        }, null);
    }

    private void callUnsubscribe() {
        showProgress();
        Call<ApiResult<Boolean>> resultCall = userService.unsubscribe();
        resultCall.enqueue(new retrofit2.Callback<ApiResult<Boolean>>() {
            @Override
            public void onResponse(Call<ApiResult<Boolean>> call, Response<ApiResult<Boolean>> response) {
                dismissProgress();
                // isSuccessful is true only for HTTP codes 200 to 299, and any other code shows
                // the server error alert. onFailure below handles calls that got no HTTP response
                // at all.
                if (response.isSuccessful()) {
                    resultUnsubscribe(response.body().getResponse());

                } else {
                    SimpleAlertDialog.singleClick(Unsubscribe.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<Boolean>> call, Throwable throwable) {
                dismissProgress();
                SimpleAlertDialog.singleClick(Unsubscribe.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * Only Boolean.TRUE goes on; checking null first avoids a NullPointerException on unboxing. A
     * null or false result ends the flow with no log, no new user and no message, and the screen
     * stays open.
     */
    private void resultUnsubscribe(Boolean isUnsubscribe) {
        if (isUnsubscribe != null && isUnsubscribe) {
            // Logged before the replacement user is requested.
            app.writeFirebaseLog("member_leave", null);
            callUserNewer();
        }
    }

    /**
     * The request always carries the device description and adds a push token only when one
     * exists; the response is handled like the unsubscribe response, through the same success,
     * error and failure branches.
     */
    private void callUserNewer() {
        showProgress();
        UserNewerRequest userNewerRequest = new UserNewerRequest();
        userNewerRequest.setDevice(new Device(context));
        // A null or empty token leaves the push token unset, so the server gets the device alone
        // instead of an empty token.
        if (FirebaseInstanceId.getInstance().getToken() != null && !FirebaseInstanceId.getInstance().getToken().isEmpty()) {
            userNewerRequest.setUserPushToken(new UserPushToken(ClientType.ANDROID, FirebaseInstanceId.getInstance().getToken()));
        }

        Call<ApiResult<User>> resultCall = userService.newerWithDeviceToken(userNewerRequest);
        resultCall.enqueue(new retrofit2.Callback<ApiResult<User>>() {
            @Override
            public void onResponse(Call<ApiResult<User>> call, Response<ApiResult<User>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    resultUserNewer(response.body().getResponse());

                } else {
                    SimpleAlertDialog.singleClick(Unsubscribe.this, getString(R.string.app_server_error_message));
                }
            }

            @Override
            public void onFailure(Call<ApiResult<User>> call, Throwable throwable) {
                dismissProgress();
                SimpleAlertDialog.singleClick(Unsubscribe.this, getString(R.string.app_connect_error_message));
            }
        });
    }

    /**
     * A null user changes nothing: the old preferences stay as they were and the activity stays
     * open.
     */
    private void resultUserNewer(User user) {
        if (user != null) {
            // Keep the saved location across the preference reset
            String lat = sharedPreferences.getString("LAT", "0.0");
            String lng = sharedPreferences.getString("LNG", "0.0");
            // If either coordinate is stored as an empty string, both are reset so the pair stays
            // consistent; for example, LAT "37.5" with LNG "" becomes "0.0" and "0.0".
            if (lat.equals("") || lng.equals("")) {
                lat = "0.0";
                lng = "0.0";
            }
            String address = sharedPreferences.getString("ADDRESS", "");

            // Preferences are wiped and rebuilt from the new user. Only the keys below survive.
            editor.clear();
            editor.putBoolean("USER_AGREEMENT", true);
            editor.putString("API_KEY", user.getApiToken());
            // The whole User is stored as JSON, and its API token is also kept under a key of its
            // own.
            editor.putString("USER_INFO", new Gson().toJson(user));
            editor.putString("LAT", lat);
            editor.putString("LNG", lng);
            editor.putString("ADDRESS", address);
            editor.putBoolean("REFRESH_FAVORITE_HISTORY_APP", true);
            editor.putBoolean("REFRESH_FAVORITE_HISTORY_CALL", true);
            editor.putBoolean("REFRESH_FAVORITE", true);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the new values can be read as soon as this returns.
            editor.apply();

            Toast.makeText(context, getString(R.string.unsubscribe_success_msg), Toast.LENGTH_SHORT).show();

            // RESULT_OK is set only on this path; every other exit leaves the activity's default
            // result.
            setResult(RESULT_OK);
            finish();
        }
    }

}
