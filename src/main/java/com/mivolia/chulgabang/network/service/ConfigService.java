/*
 * Declares one call that asks the server for a distance value for a latitude and longitude given
 * as path strings.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.response.ApiResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ConfigService {

    @GET("config/distance/{lat}/{lng}")
    Call<ApiResult<Double>> distance (@Path("lat") String latitude, @Path("lng") String longitude);

}
