/*
 * Declares the review calls. There are paged lists of the user's own reviews and of a store's
 * reviews, a report call, and multipart save and edit calls that share one URL. Delete addresses a
 * review by seq under its own "delete" segment.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.order.review.OrderReview;
import com.mivolia.chulgabang.entity.order.review.OrderReviewReportRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ReviewService {

    /**
     * offset and length page the list; this list and findByStoreId use the same paging parameters.
     */
    @GET("orderInfo/review/list/me")
    Call<ApiResult<List<OrderReview>>> findByUserId(@Query("offset") int offset, @Query("length") int length);

    @GET("orderInfo/review/list/{storeSeq}")
    Call<ApiResult<List<OrderReview>>> findByStoreId(@Path("storeSeq") Long storeSeq, @Query("offset") int offset, @Query("length") int length);

    /**
     * The report request travels as a body and the answer is an Integer.
     */
    @PUT("orderInfo/review/report")
    Call<ApiResult<Integer>> report(@Body OrderReviewReportRequest orderReviewReportRequest);

    @Multipart
    @POST("orderInfo/review")
    Call<ApiResult<OrderReview>> save(@Part("storeSeq") Long storeSeq,
                                      @Part("orderInfoSeq") Long orderInfoSeq,
                                      @Part("point") Integer point,
                                      @Part("message") RequestBody message,
                                      @Part MultipartBody.Part photo1,
                                      @Part MultipartBody.Part photo2,
                                      @Part MultipartBody.Part photo3);

    /**
     * Posts to the same URL as save; the only difference on the wire is the extra "seq" part that
     * names the review being edited.
     */
    @Multipart
    @POST("orderInfo/review")
    Call<ApiResult<OrderReview>> edit(@Part("seq") Long seq,
                                      @Part("storeSeq") Long storeSeq,
                                      @Part("orderInfoSeq") Long orderInfoSeq,
                                      @Part("point") Integer point,
                                      @Part("message") RequestBody message,
                                      @Part MultipartBody.Part photo1,
                                      @Part MultipartBody.Part photo2,
                                      @Part MultipartBody.Part photo3);

    /**
     * Answers with a Boolean in ApiResult.
     */
    @DELETE("orderInfo/review/delete/{seq}")
    Call<ApiResult<Boolean>> delete(@Path("seq") Long seq);

}
