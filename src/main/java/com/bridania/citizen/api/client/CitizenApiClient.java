package com.bridania.citizen.api.client;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.Utils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Citizen service; initialize must run before getCitizenApiClientService returns one.
 * Every request carries the SDK's User-Agent, and a 403 is retried once by RefreshTokenInterceptor.
 */
public class CitizenApiClient {

    private static CitizenApiClientService service;

    /**
     * baseUrl has no trailing slash; Retrofit needs one to resolve the relative paths under it.
     */
    public static void initialize(Citizen citizen, String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("User-Agent", Utils.createUserAgent()).build()))
                .addInterceptor(new RefreshTokenInterceptor(citizen))
                .build();

        service = new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CitizenApiClientService.class);
    }

    public static CitizenApiClientService getCitizenApiClientService() {
        return service;
    }
}
