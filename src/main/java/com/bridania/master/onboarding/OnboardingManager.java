/*
 * Builds the onboarding page list from the asset onboarding_screens.json, whose "screens" array
 * holds fully qualified fragment class names in display order. Each name becomes a FragmentParams
 * with empty strings for its other two arguments.
 */
package com.bridania.master.onboarding;

import android.content.Context;

import com.bridania.master.adapter.SimpleFragmentPagerAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnboardingManager {

    public List<SimpleFragmentPagerAdapter.FragmentParams> loadFragments(Context context) {
        List<SimpleFragmentPagerAdapter.FragmentParams> fragments = new ArrayList<SimpleFragmentPagerAdapter.FragmentParams>();

        // Any failure, whether a missing asset, bad JSON or an unknown class name, is printed and
        // ends the loop. The pages added so far are returned; if the third name fails to resolve,
        // two pages result.
        try {
            String screenNames = OnboardingManager.readAssetFile("onboarding_screens.json", context);
            JSONObject json = new JSONObject(screenNames);
            JSONArray list = json.getJSONArray("screens");
            for(int i=0; i<list.length(); i++){
                String name = list.getString(i);
                // The class is loaded by name alone and passed to FragmentParams as is, so each
                // name must be a class that exists in the app.
                Class<?> clazz = Class.forName(name);
                fragments.add(new SimpleFragmentPagerAdapter.FragmentParams(clazz, "", "") );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragments;
    }

    /**
     * Reads an asset file into a string (lines joined without separators), from the given Context
     */
    private static String readAssetFile(String filePath, Context context) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filePath), "UTF-8"));
        StringBuilder fileString = new StringBuilder("");
        String mLine = null;
        while ((mLine = reader.readLine()) != null) {
            fileString.append(mLine);
        }
        return fileString.toString();
    }
}
