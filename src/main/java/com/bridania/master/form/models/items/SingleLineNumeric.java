/*
 * Text entry model that also carries Minimum and Maximum bounds read as longs.
 */
package com.bridania.master.form.models.items;

import com.google.gson.annotations.SerializedName;

public class SingleLineNumeric extends EditLineText {
    @SerializedName("Minimum")
    private long minimum;
    /**
     * Both bounds are 0 when the JSON omits them.
     */
    @SerializedName("Maximum")
    private long maximum;

    public long getMinimum() {
        return minimum;
    }

    public void setMinimum(long minimum) {
        this.minimum = minimum;
    }

    public long getMaximimum() {
        return maximum;
    }

    public void setMaximimum(long maximum) {
        this.maximum = maximum;
    }
}
