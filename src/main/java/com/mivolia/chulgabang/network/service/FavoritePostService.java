/*
 * Declares the saved-address calls; the HTTP method alone separates list from save on the base
 * path, and update from delete on the seq path.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.value.FavoritePost;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface FavoritePostService {

    /**
     * Fetches only the entry currently marked as representative, not the whole list.
     */
    @GET("user/favorite/post/represent")
    Call<ApiResult<FavoritePost>> findByRepresent();

    @GET("user/favorite/post")
    Call<ApiResult<List<FavoritePost>>> findAll();

    @POST("user/favorite/post")
    Call<ApiResult<FavoritePost>> save(@Body FavoritePost favoritePost);

    /**
     * The name spelled "chageRepresent" must stay as is. Makes the entry with this seq the
     * representative.
     */
    @PUT("user/favorite/post/{seq}")
    Call<ApiResult<Boolean>> chageRepresent(@Path("seq") Long seq);

    /**
     * Answers with a Boolean in ApiResult instead of returning the removed entry.
     */
    @DELETE("user/favorite/post/{seq}")
    Call<ApiResult<Boolean>> delete(@Path("seq") Long seq);

}
