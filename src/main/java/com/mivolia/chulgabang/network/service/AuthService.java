/*
 * Declares the single authentication call, which posts an AuthenticationRequest body and receives
 * the authenticated User inside an ApiResult.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.request.security.AuthenticationRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.user.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthService {

    @POST("auth")
    Call<ApiResult<User>> authentication(@Body AuthenticationRequest authenticationRequest);

}
