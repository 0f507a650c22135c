package com.bridania.citizen.api.client;

import com.bridania.citizen.models.TokenResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Calls relative to https://api.example/users/<CitizenAppId>/. Calls made for a user carry its token
 * in the "citizen-token" header, which RefreshTokenInterceptor replaces on a retry.
 */
public interface CitizenApiClientService {

    @FormUrlEncoded
    @POST("anonymous")
    Single<TokenResponse> createAnonymousUser(@Field("device_token") String deviceToken, @Field("ad_id") String adId);

    @FormUrlEncoded
    @POST("facebook")
    Single<TokenResponse> loginWithFacebook(@Field("access_token") String accessToken, @Field("device_token") String deviceToken);

    @POST("token/refresh")
    Single<TokenResponse> refreshToken(@Header("citizen-token") String userToken);

    @FormUrlEncoded
    @POST("push_tokens")
    Completable postPushToken(@Header("citizen-token") String userToken, @Field("token") String pushToken, @Field("type") String type);
}
