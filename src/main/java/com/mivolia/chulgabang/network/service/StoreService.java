/*
 * Declares the Retrofit endpoints for listing, searching, fetching and reporting stores. Retrofit
 * builds the implementation, and each method returns a Call that sends nothing until it is
 * executed or enqueued. The three list endpoints share one shape: coordinates go into the path as
 * strings, while distance, sort, offset and length go into the query string. Every reply comes
 * wrapped in ApiResult.
 */
package com.mivolia.chulgabang.network.service;

import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.response.store.StoreAndMenuCategoriesAndShortcutAndCoupon;
import com.mivolia.chulgabang.entity.store.Sort;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreCategory;
import com.mivolia.chulgabang.entity.store.complaint.StoreComplaint;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StoreService {
	/**
	 * Category, lat and lng fill the path segments in that order, and Retrofit rejects a null path
	 * value; a null query argument such as offset is left out of the URL.
	 */
	@GET("store/list/{category}/{lat}/{lng}")
	Call<ApiResult<List<Store>>> findAll(@Path("category") StoreCategory category, @Path("lat") String lat, @Path("lng") String lng,
										 @Query("distance") String distance, @Query("sort") Sort sort, @Query("offset") Integer offset,
										@Query("length") Integer length);
	
	@GET("store/takeout/{lat}/{lng}")
	Call<ApiResult<List<Store>>> takeoutStores(@Path("lat") String lat, @Path("lng") String lng,
											   @Query("distance") String distance, @Query("sort") Sort sort, @Query("offset") Integer offset,
											   @Query("length") Integer length);
	
	@GET("store/search/{searchValue}/{lat}/{lng}")
	Call<ApiResult<List<Store>>> search(@Path("searchValue") String searchValue, @Path("lat") String lat, @Path("lng") String lng,
										@Query("distance") String distance, @Query("sort") Sort sort, @Query("offset") Integer offset,
										@Query("length") Integer length);
	
	@GET("store/{seq}")
	Call<ApiResult<Store>> findOne(@Path("seq") Long storeSeq);
	
	/**
	 * One reply carries the store along with its menu categories, shortcut and coupon data, looked
	 * up by store sequence and the user's UUID.
	 */
	@GET("store/{seq}/{userUUID}/withMSC")
	Call<ApiResult<StoreAndMenuCategoriesAndShortcutAndCoupon>> findOnewithMSC(@Path("seq") Long storeSeq, @Path("userUUID") String userUUID);
	
	@POST("store/complaint")
	Call<ApiResult<Boolean>> complaint(@Body StoreComplaint storeComplaint);
}
