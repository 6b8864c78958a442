package com.mivolia.chulgabang.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.ObjectUtils;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit of a host. Every request carries "Authorization: Bearer <API_KEY>", the
 * token that login stored in the PREFERENCES file, read anew for each request.
 * <p>
 * With the system property chulgabang.server set to an origin (for example
 * http://127.0.0.1:8080), each request goes to that origin and keeps its path.
 */
public class RetrofitCreator {

    public static final String SERVER_PROPERTY = "chulgabang.server";

    public static Retrofit provideRetrofit(Context context, String baseUrl) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        return build(baseUrl, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + sharedPreferences.getString(Constants.PREFERENCES_API_KEY, ""))
                        .build());
            }
        });
    }

    static Retrofit build(String baseUrl, Interceptor authorization) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(Constants.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(Constants.READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(Constants.WRITE_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(authorization)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String server = System.getProperty(SERVER_PROPERTY);
                        if (ObjectUtils.isEmpty(server)) {
                            return chain.proceed(request);
                        }
                        HttpUrl origin = HttpUrl.get(server);
                        HttpUrl url = request.url().newBuilder()
                                .scheme(origin.scheme()).host(origin.host()).port(origin.port()).build();
                        return chain.proceed(request.newBuilder().url(url).build());
                    }
                })
                .build();

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Every service path is relative, and Retrofit takes a base URL only with a trailing "/".
        // Answers are handed to the main thread, where the screens handle them.
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
