/*
 * Declares event calls for a location's popup event, a location's event list, and a single event
 * by seq.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.event.Event;
import com.mivolia.chulgabang.entity.response.ApiResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EventService {

    @GET("event/popup/{lat}/{lng}")
    Call<ApiResult<Event>> popup(@Path("lat") String latitude, @Path("lng") String longitude, @Query("address") String address);

    /**
     * This path has two segments after "event" and find has one, so a location list and a single
     * lookup never build the same URL.
     */
    @GET("event/{lat}/{lng}")
    Call<ApiResult<List<Event>>> list(@Path("lat") String latitude, @Path("lng") String longitude, @Query("address") String address);

    @GET("event/{seq}")
    Call<ApiResult<Event>> find(@Path("seq") Long seq);

}
