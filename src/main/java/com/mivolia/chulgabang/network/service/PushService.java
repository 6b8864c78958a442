/*
 * Declares a single call that posts a UserPushToken and receives the saved token back.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.user.UserPushToken;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PushService {

    @POST("user/push/token")
    Call<ApiResult<UserPushToken>> saveToken(@Body UserPushToken userPushToken);

}
