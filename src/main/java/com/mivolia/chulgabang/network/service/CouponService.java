/*
 * Declares the coupon calls: the user's own list, the coupons that can be issued at a location,
 * the coupons that apply to a store, and two POSTs that issue or register a coupon. Both POSTs
 * return a CouponIssResult.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.coupon.Coupon;
import com.mivolia.chulgabang.entity.coupon.CouponDescription;
import com.mivolia.chulgabang.entity.coupon.CouponIssRequest;
import com.mivolia.chulgabang.entity.coupon.CouponIssResult;
import com.mivolia.chulgabang.entity.coupon.CouponRegistrationRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CouponService {

    @GET("coupon/mylist")
    Call<ApiResult<List<Coupon>>> mylist();

    /**
     * userUUID, lat and lng are URL-encoded path segments, and address is a query parameter that
     * Retrofit leaves out of the URL when it is null.
     */
    @GET("coupon/issables/{userUUID}/{lat}/{lng}")
    Call<ApiResult<List<CouponDescription>>> issables(@Path("userUUID") String userUUID, @Path("lat") String lat,
                                                                                @Path("lng") String lng, @Query("address") String address);

    @GET("coupon/applicables/{storeId}")
    Call<ApiResult<List<Coupon>>> applicables(@Path("storeId") Long storeId);

    /**
     * iss and registration take different request bodies but share the CouponIssResult response
     * type.
     */
    @POST("coupon/iss")
    Call<ApiResult<CouponIssResult>> iss(@Body CouponIssRequest couponIssRequest);

    @POST("coupon/registration")
    Call<ApiResult<CouponIssResult>> registration(@Body CouponRegistrationRequest couponRegistrationRequest);

}
