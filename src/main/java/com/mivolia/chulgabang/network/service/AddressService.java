/*
 * Declares one Retrofit GET that searches addresses by keyword, page index and type, parsing the
 * body straight into PostList with no ApiResult wrapper.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.value.PostList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AddressService {

    @GET("address/Check")
    Call<PostList> postList(
            @Query("keyword") String keyword,
            @Query("pageIndex") int pageIndex,
            @Query("type") String type
    );

}
