/*
 * Declares Retrofit calls that save, delete, list and check store shortcuts, with each reply
 * wrapped in ApiResult. Delete and exists name a shortcut only by store sequence in the path,
 * while save sends the whole StoreShortcut as the request body.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.store.shortcut.StoreShortcut;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface StoreShortcutService {
	@POST("store/shortcut")
	Call<ApiResult<Boolean>> save(@Body StoreShortcut storeShortcut);
	
	@DELETE("store/shortcut/{storeSeq}")
	Call<ApiResult<Boolean>> delete(@Path("storeSeq") Long storeSeq);
	
	@GET("store/shortcut/list")
	Call<ApiResult<List<StoreShortcut>>> list();
	
	@GET("store/shortcut/exists/{storeSeq}")
	Call<ApiResult<Boolean>> exists(@Path("storeSeq") Long storeSeq);
}
