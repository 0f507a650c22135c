/*
 * Declares the HTTP calls that Retrofit implements in FestApiClient.getService. Relative paths are
 * resolved against the client's base URL, while methods taking @Url receive a full address that
 * replaces it. Most calls return a Single wrapping the Response, so the caller sees the status
 * code and headers as well as the body.
 */
package com.bridania.master.api;

import com.bridania.master.livechat.model.LiveChatUrlResponse;
import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.radio.spotify.model.SpotifyUser;
import com.bridania.master.radio.spotify.model.SwapResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FestApiClientService {

    /**
     * The device id is sent as the raw request body.
     */
    @POST("fest.svc/GetDeviceArn")
    @Headers("Content-Type: application/octet-stream")
    Single<Response<String>> getDeviceArn(@Body String udid);

    // for fetching model items that need to be persisted in the local db
    @POST("{service}/{model}")
    Single<String> getFestItem(@Path("service")
                                         String service, @Path("model") String model, @HeaderMap Map<String, String> headers, @Body String body);

    // for fetching packages
    @GET("{service}/{packages}/{appId}")
    Single<Response<String>> downloadPackage(@Path("service") String service, @Path("packages") String packages, @Path(value = "appId") int appId, @Query(value = "token") String token, @Query(value = "loc") String location);

    // for posting without fetching model items
    @POST()
    Single<Response<ResponseBody>> postForm(@Url String url, @Body String postBody, @HeaderMap Map<String, String> headers);

    /**
     * The path variable named service is filled from the version argument, and the reply comes as
     * an Observable rather than a Single.
     */
    @POST("{service}")
    @Headers({"Accept: text/plain", "Content-Type: text/plain"})
    Observable<Response<String>> postEventSyncList(@Path("service") String version, @Body String postBody);

    /**
     * Takes a prepared RequestBody, so the caller chooses the image's media type, whereas
     * postImageData sends the image as a String.
     */
    @PUT()
    Single<Response<String>> putImageData(@Url String url, @Body RequestBody image, @HeaderMap Map<String, String> headers);

    @POST()
    Single<Response<String>> postImageData(@Url String url, @Body String image, @HeaderMap Map<String, String> headers);

    /**
     * The token is sent as the Authorization header of this request only.
     */
    @POST()
    Single<Response<String>> postSearchQuery(@Url String url, @Header("Authorization") String authToken, @Body String entry);

    @GET()
    Single<Response<String>> getTrendingSearches(@Url String url);

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Single<Response<SwapResponse>> swapSpotifyCode(@Url String url, @Field("code") String code);

    /**
     * Returns the Spotify user parsed by Gson from the JSON reply.
     */
    @GET()
    Single<Response<SpotifyUser>> getSpotifyUser(@Url String url, @Header("Authorization") String authHeader);

    /**
     * Sends the refresh token as a form field and reads the reply into a RefreshResponse.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Single<Response<RefreshResponse>> getSpotifyRefreshToken(@Url String url, @Field("refresh_token") String refreshToken);

    @POST()
    Single<Response<String>> shortenUrl(@Url String url);

    @POST()
    Single<Response<LiveChatUrlResponse>> postGetUrl(@Url String getUrl, @Body String bodyString, @HeaderMap Map<String, String> headers);

    /**
     * The citizen app token travels in a citizen-token header, here and in
     * updateLiveChatPushSettings.
     */
    @GET()
    Single<Response<String>> getLiveChatPushSettings(@Url String url, @Header("citizen-token") String citizenAppToken);

    @POST()
    Single<Response<String>> updateLiveChatPushSettings(@Url String url, @Header("citizen-token") String citizenAppToken, @Body String notificationJson);
}
