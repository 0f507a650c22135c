/*
 * Stand-in for the Spotify Android SDK's sign-in (com.spotify.sdk.android.authentication), which no
 * package registry serves in this package. A plain stand-in: no Spotify account service is here, so
 * the login screen answers at once that no sign-in took place.
 */
package com.spotify.sdk.android.authentication;

/** The answer of the sign-in: a code, a token, an error, or nothing. */
public class AuthenticationResponse {

    public enum Type {
        CODE, TOKEN, ERROR, EMPTY, UNKNOWN
    }

    private final Type type;
    private final String code;

    AuthenticationResponse(Type type, String code) {
        this.type = type;
        this.code = code;
    }

    public Type getType() {
        return type;
    }

    public String getCode() {
        return code;
    }
}
