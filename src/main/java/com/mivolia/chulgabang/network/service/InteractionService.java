/*
 * Declares the support calls: posting an inquiry, which returns the saved Inquiry, and fetching
 * the notice, inquiry and help lists, each wrapped in ApiResult.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.interaction.Help;
import com.mivolia.chulgabang.entity.interaction.Inquiry;
import com.mivolia.chulgabang.entity.interaction.Notice;
import com.mivolia.chulgabang.entity.response.ApiResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface InteractionService {

    @POST("interaction/inquiry")
    Call<ApiResult<Inquiry>> register(@Body Inquiry inquiry);

    @GET("interaction/notice/list")
    Call<ApiResult<List<Notice>>> findAllNotice();

    @GET("interaction/inquiry/list")
    Call<ApiResult<List<Inquiry>>> findAllInquiry();

    @GET("interaction/help/list")
    Call<ApiResult<List<Help>>> findAllHelp();

}
