/*
 * Declares reverse geocoding (coordinates to address) and forward geocoding (address to
 * coordinates), with three variants of each that differ in path, parameters and response type.
 * None of them use the ApiResult wrapper.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.location.daum.address.DaumAddress;
import com.mivolia.chulgabang.entity.location.daum.geocode.DaumGeocode;
import com.mivolia.chulgabang.entity.location.google.GoogleLocation;
import com.mivolia.chulgabang.entity.location.kakao.address.KakaoAddress;
import com.mivolia.chulgabang.entity.location.kakao.geocode.KakaoGeocode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LocationService {

    /**
     * A path that starts with "/" makes Retrofit resolve it against the host root and ignore any
     * path in the base URL; the same holds for addrToGeocodeKakao.
     */
    @GET("/v2/local/geo/coord2address.json")
    Call<KakaoAddress> geocodeToAddrKakao(@Query("y")  String geocode_latY, @Query("x")  String geocode_lngX);

    /**
     * This shares the path "geocode/json" with addrToGeocodeGoogle; only the query name, "latlng"
     * or "address", differs.
     */
    @GET("geocode/json")
    Call<GoogleLocation> geocodeToAddrGoogle(@Query("latlng") String geocode_latlng, @Query("sensor") Boolean geocode_sensor);

    /**
     * Unlike the other variants, the key travels as the "apikey" query parameter and the
     * coordinates are Doubles, plus an input coordinate system and an output format.
     */
    @GET("local/geo/coord2detailaddr")
    Call<DaumAddress> geocodeToAddrDaum(@Query("apikey") String geocode_apiKey,
                                        @Query("y") Double geocode_latY, @Query("x") Double geocode_lngX,
                                        @Query("inputCoordSystem") String geocode_InputCoord, @Query("output") String geocode_output);

    @GET("/v2/local/search/address.json")
    Call<KakaoGeocode> addrToGeocodeKakao(@Query("query") String addr_addr);

    @GET("geocode/json")
    Call<GoogleLocation> addrToGeocodeGoogle(@Query("address") String addr_addr, @Query("sensor") Boolean addr_sensor);

    /**
     * Sends the address as "q", with the key and output format as further query parameters.
     */
    @GET("local/geo/addr2coord")
    Call<DaumGeocode> addrToGeocodeDaum(@Query("apikey") String addr_apiKey,
                                        @Query("q") String addr_addr, @Query("output") String addr_output);

}
