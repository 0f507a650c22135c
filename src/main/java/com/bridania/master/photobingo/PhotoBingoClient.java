/*
 * Fetches photo bingo card data and keeps it in static fields shared across the process.
 * retrievePhotoBingo sends one GET to the localized URL, which is computed once at class load. Its
 * response fills the official and random card lists and their center cards, and the getters hand
 * out those lists. Until a response has been parsed the getters return null, and a failed request
 * leaves whatever was stored before.
 */
package com.bridania.master.photobingo;

import android.content.Context;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.LanguageUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoBingoClient {

    private static final String TAG = "PhotoBingoClient";
    private static List<String> officialCards;
    private static String officialCenterCard;
    private static List<String> randomCards;
    private static String randomCenterCard;
    private static final String url = LanguageUtils.getLocalizedPhotoBingoUrl();

    public static final void retrievePhotoBingo(Context context)
    {
        RequestQueue queue = Volley.newRequestQueue(context);
        // Request a json response from the provided URL.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray cards;
                // The official and random sections are parsed in separate try blocks, so a
                // malformed or missing section is logged and skipped without blocking the other.
                // Within a section the list is replaced before centerCard is read, so a missing
                // centerCard keeps the old center alongside the new list.
                try{
                    List<String> cardsToAdd = new ArrayList<>();

                    JSONObject officialComponent = response.getJSONObject("official");
                    cards = officialComponent.getJSONArray("cards");
                    for(int i = 0; i < cards.length(); i++)
                    {
                        cardsToAdd.add(cards.getString(i));
                    }
                    officialCards = cardsToAdd;
                    officialCenterCard = officialComponent.getString("centerCard");

                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    List<String> cardsToAdd = new ArrayList<>();

                    JSONObject randomComponent = response.getJSONObject("random");
                    cards = randomComponent.getJSONArray("cards");
                    for(int i = 0; i < cards.length(); i++)
                    {
                        cardsToAdd.add(cards.getString(i));
                    }
                    randomCards = cardsToAdd;
                    randomCenterCard = randomComponent.getString("centerCard");

                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(jsObjRequest);

    }

    /**
     * Shuffles only when the randomized preference is on, and does so in place, so the stored list
     * keeps the new order. With noCenter and at least nine cards, the stored list itself is cut to
     * its first nine: with 24 cards, this call and every later call return nine.
     */
    public static List<String> getOfficialCards(Boolean noCenter)
    {
        if (officialCards != null)
        {
            if (PreferencesFactory.getActiveAppPreferences().isPhotobingoRandomized())
            {
                Collections.shuffle(officialCards);
            }
            if (officialCards.size() > 8 && noCenter)
            {
                officialCards = officialCards.subList(0, 9);
            }
            return officialCards;
        }
        return null;
    }
    public static String getOfficialCenterCard(){
        return officialCenterCard;
    }

    /**
     * Always shuffles the stored list in place. With noCenter and at least nine cards it returns a
     * view of the first nine while the stored list keeps all of them; for example, 24 stay stored
     * and 9 are returned.
     */
    public static List<String> getRandomCards(Boolean noCenter)
    {
        if(randomCards != null)
        {
            Collections.shuffle(randomCards);
            if(randomCards.size() > 8 && noCenter)
            {
                return randomCards.subList(0, 9);
            }
            return randomCards;
        }
        return null;
    }
    public static String getRandomCenterCard()
    {
        return randomCenterCard;
    }

}
