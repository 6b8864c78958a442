/*
 * Declares Retrofit calls that fetch the agreement list and the latest Android version for a given
 * market type, each wrapped in ApiResult.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.appinfo.Agreement;
import com.mivolia.chulgabang.entity.appinfo.MarketType;
import com.mivolia.chulgabang.entity.appinfo.Version;
import com.mivolia.chulgabang.entity.response.ApiResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AppinfoService {

    @GET("appinfo/agreement")
    Call<ApiResult<List<Agreement>>> agreement();

    /**
     * The MarketType value is turned into text for the path segment by the Retrofit instance's
     * string conversion, which by default uses toString.
     */
    @GET("appinfo/android/{marketType}/lastest")
    Call<ApiResult<Version>> lastestByAndroid(@Path("marketType") MarketType marketType);

}
