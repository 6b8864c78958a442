/*
 * Sends each refreshed Firebase push token to the server. onTokenRefresh reads the current token,
 * and callSaveToken posts it, tagged as an Android client, through a PushService built from the
 * application's Retrofit instance. The request runs asynchronously and both callbacks are empty,
 * so neither success nor failure has any further effect.
 */
package com.mivolia.chulgabang.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.user.UserPushToken;
import com.mivolia.chulgabang.entity.value.ClientType;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.service.PushService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CGBFirebaseInstanceIDService extends FirebaseInstanceIdService {

	@Override public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Logger.log(Log.DEBUG, "onTokenRefresh()");
		callSaveToken(refreshedToken);
	}

	private void callSaveToken(String registrationId) {
		// getApplication must return a MainApplication, or this cast throws.
		PushService pushService = ((MainApplication) getApplication()).getRetrofit().create(PushService.class);
		UserPushToken userPushToken = new UserPushToken(ClientType.ANDROID, registrationId);
		Call<ApiResult<UserPushToken>> resultCall = pushService.saveToken(userPushToken);

		resultCall.enqueue(new Callback<ApiResult<UserPushToken>>() {
			@Override public void onResponse(Call<ApiResult<UserPushToken>> call, Response<ApiResult<UserPushToken>> response) {

			}

			@Override public void onFailure(Call<ApiResult<UserPushToken>> call, Throwable t) {

			}
		});
	}
}
