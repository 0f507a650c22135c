package com.bridania.master.festtab;

import com.google.gson.annotations.SerializedName;

/**
 * One fragment argument, given as text; type is string, int, long, long_array or boolean.
 */
public class FestTabArgs {
    @SerializedName("key")
    public String key;
    @SerializedName("type")
    public String type;
    @SerializedName("value")
    public String value;
}
