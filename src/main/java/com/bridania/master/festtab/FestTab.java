package com.bridania.master.festtab;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One tab: its title, the fully qualified class of its fragment and the fragment's arguments.
 */
public class FestTab {
    @SerializedName("name")
    public String name;
    @SerializedName("fragment")
    public String fragment;
    @SerializedName("args")
    public List<FestTabArgs> args;
}
