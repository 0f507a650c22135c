package com.bridania.master;

import android.content.res.Resources;

/**
 * Test helper: the manifest's MasterApplication as a build flavour whose resources turn on some of the
 * app's feature switches (bool resources, which the code reads as build settings and no package sets).
 * A test names its subclass in @Config(application = ...).
 */
public abstract class FlavorApp extends MasterApplication {

    private Resources resources;

    /** The bool resources that this flavour sets to true. */
    protected abstract int[] enabledSwitches();

    @Override
    public Resources getResources() {
        final Resources base = super.getResources();
        if (resources == null && base != null) {
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    for (int enabled : enabledSwitches()) {
                        if (enabled == id) {
                            return true;
                        }
                    }
                    return base.getBoolean(id);
                }
            };
        }
        return resources == null ? base : resources;
    }
}
