/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash reporting service's loader, which no package
 * registry serves. A plain stand-in: there is no reporting service here.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/** Holds the kits the app starts. */
public class Fabric {

    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        instance = new Fabric(Arrays.asList(kits));
        return instance;
    }
}
