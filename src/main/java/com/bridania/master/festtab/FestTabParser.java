package com.bridania.master.festtab;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

/**
 * Reads a tab screen file from the tab_activities folder:
 * {"title":"..","default_tab":0,"tabs":[{"name":"..","fragment":"com.x.SomeFragment",
 * "args":[{"key":"..","type":"long","value":"12"}]}]}
 */
public class FestTabParser {

    /**
     * A missing or unreadable file gives a screen with no tabs.
     */
    public FestTabScreen parseTabFile(String json) {
        FestTabScreen screen = null;
        try {
            screen = new Gson().fromJson(json, FestTabScreen.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (screen == null) {
            screen = new FestTabScreen();
        }
        if (screen.festTabs == null) {
            screen.festTabs = new ArrayList<>();
        }
        return screen;
    }
}
