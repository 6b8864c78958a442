/*
 * Declares the basket endpoints. Whole-basket operations (list, total price, row count, delete
 * all) are keyed by storeSeq, and single entries are keyed by their own seq.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.order.OrderBasketVerifyResult;
import com.mivolia.chulgabang.entity.response.ApiResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface BasketService {

    /**
     * Retrofit throws IllegalArgumentException when a path value is null, so every storeSeq and
     * seq passed here must be non-null.
     */
    @GET("orderInfo/basket/list/{storeSeq}")
    Call<ApiResult<List<OrderBasket>>> findAll(@Path("storeSeq") Long storeSeq);

    @GET("orderInfo/basket/totalPrice/{storeSeq}")
    Call<ApiResult<Integer>> getTotalPrice(@Path("storeSeq") Long storeSeq);

    @GET("orderInfo/basket/rowCount/{storeSeq}")
    Call<ApiResult<Integer>> getRowCount(@Path("storeSeq") Long storeSeq);

    @POST("orderInfo/basket")
    Call<ApiResult<OrderBasket>> save(@Body OrderBasket orderBasket);

    /**
     * Both the entry seq and the new count go in the path, so the request has no body.
     */
    @PUT("orderInfo/basket/updateCount/{seq}/{count}")
    Call<ApiResult<Integer>> updateUnitCount(@Path("seq") Long seq, @Path("count") Integer count);

    /**
     * Returns a list of verification results for the entry, not the changed entry itself.
     */
    @PATCH("orderInfo/basket/rectify/{seq}")
    Call<ApiResult<List<OrderBasketVerifyResult>>> rectify(@Path("seq") Long seq);

    @DELETE("orderInfo/basket/all/{storeSeq}")
    Call<ApiResult<Integer>> deleteAll(@Path("storeSeq") Long storeSeq);

    /**
     * Differs from deleteAll only by the missing "all" segment, so a seq and a storeSeq cannot be
     * confused by the URL.
     */
    @DELETE("orderInfo/basket/{seq}")
    Call<ApiResult<Integer>> delete(@Path("seq") Long seq);

}
