/*
 * Declares point calls for the current balance, a paged history and the save rate.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.point.Point;
import com.mivolia.chulgabang.entity.response.ApiResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PointService {

    @GET("point")
    Call<ApiResult<Integer>> currentPoint();

    /**
     * Paging is by offset and length, both sent as query parameters.
     */
    @GET("point/list")
    Call<ApiResult<List<Point>>> findAll(@Query("offset") int offset, @Query("length") int length);

    @GET("point/saveRate")
    Call<ApiResult<Double>> saveRate();
}
