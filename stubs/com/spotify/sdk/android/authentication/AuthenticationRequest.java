/*
 * Stand-in for the Spotify Android SDK's sign-in (com.spotify.sdk.android.authentication), which no
 * package registry serves in this package. A plain stand-in: the login screen asks the account
 * service's authorize address for a code for the request (no account page is shown) and answers it.
 */
package com.spotify.sdk.android.authentication;

/** What the app asks the sign-in for. */
public class AuthenticationRequest {

    private final String clientId;
    private final AuthenticationResponse.Type responseType;
    private final String redirectUri;
    private final String[] scopes;

    private AuthenticationRequest(Builder builder) {
        clientId = builder.clientId;
        responseType = builder.responseType;
        redirectUri = builder.redirectUri;
        scopes = builder.scopes;
    }

    /** The account service's authorize address for this request. */
    String toUri() {
        android.net.Uri.Builder uri = android.net.Uri.parse("https://accounts.spotify.com/authorize").buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("response_type", responseType == AuthenticationResponse.Type.CODE ? "code" : "token")
                .appendQueryParameter("redirect_uri", redirectUri);
        if (scopes.length > 0) {
            uri.appendQueryParameter("scope", android.text.TextUtils.join(" ", scopes));
        }
        return uri.build().toString();
    }

    public static class Builder {
        private final String clientId;
        private final AuthenticationResponse.Type responseType;
        private final String redirectUri;
        private String[] scopes = new String[0];

        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScopes(String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(this);
        }
    }
}
