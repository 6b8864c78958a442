package com.mivolia.chulgabang.network;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * Retrofit of Kakao's local API, which takes the app's REST key as "Authorization: KakaoAK <key>".
 * The chulgabang.server setting applies as in RetrofitCreator.
 */
public class KaKaoRetrofitCreator {

    private static final String KAKAO_REST_API_KEY = "YOUR_KAKAO_REST_API_KEY";

    public static Retrofit provideRetrofit(Context context, String baseUrl) {
        return RetrofitCreator.build(baseUrl, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "KakaoAK " + KAKAO_REST_API_KEY)
                        .build());
            }
        });
    }
}
