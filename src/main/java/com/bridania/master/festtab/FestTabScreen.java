package com.bridania.master.festtab;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab screen file: the screen's title, its tabs in order and the tab shown first.
 */
public class FestTabScreen {
    @SerializedName("title")
    public String title;
    @SerializedName("default_tab")
    public int defaultTab;
    @SerializedName("tabs")
    public List<FestTab> festTabs = new ArrayList<>();
}
