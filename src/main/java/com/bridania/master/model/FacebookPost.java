/*
 * Turns post JSON into read-only post objects for display. fromJsonArray walks the array, passes
 * each element to fromJsonObject and drops any it rejects. fromJsonObject keeps a post only if it
 * has a message, picture or link, then reads the creation time, author name, icon and id.
 */
package com.bridania.master.model;

import android.text.TextUtils;

import com.bridania.master.R;
import com.bridania.master.util.ContextHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPost {

    private String message;
    private String pictureUrl;
    private String link;
    private Date createdTime;
    private String userName;

    private String iconUrl;
    private String postId;

    public static FacebookPost fromJsonObject(JSONObject obj) throws JSONException {
        FacebookPost post = new FacebookPost();

        // optString returns an empty string rather than null for an absent key, which is what the
        // emptiness check below tests.
        post.message = obj.optString("message");
        post.pictureUrl = obj.optString("picture");
        post.link = obj.optString("link");

        // A post without message, picture or link has nothing to show
        if (TextUtils.isEmpty(post.message) && TextUtils.isEmpty(post.pictureUrl) && TextUtils.isEmpty(post.link)) {
            return null;
        }

        try {
            // Only ParseException is caught, so a badly formatted date leaves createdTime null,
            // while a missing created_time key throws JSONException out of the method. The pattern
            // comes from a string resource and is parsed with Locale.US, so month and day names
            // don't follow the device locale.
            String time = obj.getString("created_time");
            SimpleDateFormat format = new SimpleDateFormat(ContextHelper.getApplicationContext().getString(R.string.facebook_post_time),
                    Locale.US);
            post.createdTime = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // from, its name and id are required, and getJSONObject or getString throw JSONException
        // if any is absent; icon is optional.
        JSONObject from = obj.getJSONObject("from");
        post.userName = from.getString("name");

        post.iconUrl = obj.optString("icon");
        post.postId = obj.getString("id");

        return post;
    }

    public static List<FacebookPost> fromJsonArray(JSONArray data) throws JSONException {

        // The element count is only an upper bound on capacity. For example, three elements where
        // one has no message, picture or link give a two-item list. A JSONException from any
        // element aborts the whole call.
        int size = data.length();
        List<FacebookPost> posts = new ArrayList<FacebookPost>(size);

        for (int i = 0; i < size; i++) {
            FacebookPost post = FacebookPost.fromJsonObject(data.getJSONObject(i));
            // If we have no data, we dont need this post.
            if (post == null) {
                continue;
            }
            posts.add(post);
        }

        return posts;
    }

    private FacebookPost() {
    }

    public String getMessage() {
        return message;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getLink() {
        return link;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public String getName() {
        return userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return postId;
    }
}
