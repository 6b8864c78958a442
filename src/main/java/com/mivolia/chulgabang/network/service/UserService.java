/*
 * Declares Retrofit calls for creating users, phone certification, account lookup, password
 * handling, unsubscribing and the account summary. Most methods send one request object as the
 * body and get back an ApiResult. Unsubscribe and summaryCount take no arguments, so the request
 * itself carries nothing that picks the account.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.request.user.JoinRequest;
import com.mivolia.chulgabang.entity.request.user.ResetPasswordRequest;
import com.mivolia.chulgabang.entity.request.user.SearchEmailRequest;
import com.mivolia.chulgabang.entity.request.user.SearchPasswordRequest;
import com.mivolia.chulgabang.entity.request.user.UserNewerRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.SearchEmailsResult;
import com.mivolia.chulgabang.entity.user.SummaryCount;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.user.certify.UserCertify;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.entity.value.Device;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserService {
	/**
	 * Both newer variants return a User; the second sends a UserNewerRequest in place of a bare
	 * Device.
	 */
	@POST("user/newer") Call<ApiResult<User>> newer(@Body Device device);
	@POST("user/newerWithDeviceToken") Call<ApiResult<User>> newerWithDeviceToken(@Body UserNewerRequest request);
	/**
	 * Certification uses two steps: create posts a Cellphone, and confirm posts a UserCertify;
	 * both return a string.
	 */
	@POST("user/certify/create") Call<ApiResult<String>> create(@Body Cellphone cellphone);
	@POST("user/certify/confirm") Call<ApiResult<String>> certify(@Body UserCertify certify);
	/**
	 * JoinType and key are URL-encoded into path segments by Retrofit, so a key holding reserved
	 * characters stays within its own segment.
	 */
	@GET("user/exists/{joinType}/{key}") Call<ApiResult<Boolean>> exists(@Path("joinType") JoinType joinType, @Path("key") String key);
	@POST("user/join") Call<ApiResult<User>> join(@Body JoinRequest userJoin);
	@POST("user/searchEmails") Call<ApiResult<SearchEmailsResult>> searchEmails(@Body SearchEmailRequest searchEmailRequest);
	/**
	 * Both password calls use PUT and return a Boolean, but they take different request types.
	 */
	@PUT("user/resetPassword") Call<ApiResult<Boolean>> resetPassword(@Body ResetPasswordRequest resetPasswordRequest);
	@PUT("user/searchPassword") Call<ApiResult<Boolean>> searchPassword(@Body SearchPasswordRequest searchPasswordRequest);
	@PUT("user/unsubscribe") Call<ApiResult<Boolean>> unsubscribe();
	@GET("user/summaryCount") Call<ApiResult<SummaryCount>> summaryCount();
}
