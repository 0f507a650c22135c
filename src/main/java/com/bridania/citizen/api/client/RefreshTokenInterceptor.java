/*
 * Retries a request once after a 403 response. It closes the rejected response, refreshes the
 * token by blocking on the refresh call with the stored user token, and saves the result through
 * the held Citizen. It then replays the original request with the new token in the "citizen-token"
 * header; any other status passes through unchanged.
 */
package com.bridania.citizen.api.client;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.models.TokenResponse;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RefreshTokenInterceptor implements Interceptor {

    private Citizen citizen;

    RefreshTokenInterceptor(Citizen citizen) {
        this.citizen = citizen;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request modifiedRequest = originalRequest.newBuilder().build();

        Response response = chain.proceed(modifiedRequest);

        if (response.code() == 403) {
            // The 403 body must be closed before the same chain proceeds again, or its connection
            // stays held.
            response.close();
            CitizenApiClientService service = CitizenApiClient.getCitizenApiClientService();
            TokenResponse tokenResponse = service.refreshToken(Citizen.getInstance().getUserToken()).blockingGet();

            citizen.saveTokenResponse(tokenResponse);

            Request retryRequest = originalRequest.newBuilder()
                    .header("citizen-token", tokenResponse.getToken())
                    .build();

            return chain.proceed(retryRequest);
        } else {
            return response;
        }
    }
}
