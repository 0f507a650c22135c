/*
 * Volley JSON request for the Spotify Web API that adds a bearer token and asks for gzip, then
 * unzips and parses the body itself. getHeaders is read when the request is sent, so it uses the
 * token stored in preferences at that moment.
 */
package com.bridania.master.radio.spotify;

import com.bridania.master.preferences.PreferencesFactory;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class SpotifyJsonRequest extends JsonObjectRequest {

    public SpotifyJsonRequest(int method,
                              String url,
                              JSONObject jsonRequest,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        // extract response body from gzipped response
        StringBuilder sb = new StringBuilder();
        try {
            if (response.data != null) {
                // Every body is treated as gzip; a body that is not gzip makes this constructor
                // throw an IOException, which turns the response into a ParseError.
                GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
                InputStreamReader reader = new InputStreamReader(gzipInputStream);
                BufferedReader in = new BufferedReader(reader);

                String read;
                // readLine drops line breaks, which JSON parsing does not need.
                while ((read = in.readLine()) != null) {
                    sb.append(read);
                }
                reader.close();
                in.close();
                gzipInputStream.close();
            }
        } catch (IOException e) {
            return Response.error(new ParseError());
        }

        JSONObject jsonResponse = null;

        // An empty or absent body, or text that fails to parse, yields a success carrying a null
        // JSONObject, so listeners must handle null.
        if (sb.length() > 0) {
            try {
                jsonResponse = new JSONObject(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        // The token is read fresh for every request, so an access token updated through
        // SpotifyUtils is used by the next request.
        headers.put("Authorization", "Bearer " + PreferencesFactory.getFestUserPreferences().getSpotifyToken());
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }
}
