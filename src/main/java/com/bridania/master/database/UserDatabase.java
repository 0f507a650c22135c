package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.POISaved;
import com.bridania.master.userdb.ScheduledEvent;

/**
 * The user's own data for one app id: liked artists, scheduled events, saved and tried map pins
 * and map pin items. One file per app id.
 */
public class UserDatabase extends Database {

    public static final int VERSION = 1;

    private static final String NAME_PREFIX = "UserDatabase-";

    UserDatabase(Context context, int appId) {
        super(context, NAME_PREFIX + appId);
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    protected void onCreate() {
        createTables();
    }

    /**
     * The CREATE strings are all "IF NOT EXISTS", so an older file only gains missing tables.
     */
    @Override
    protected int onUpgrade(int oldVersion, int newVersion) {
        createTables();
        return newVersion;
    }

    private void createTables() {
        execSQL(ArtistLike.CREATOR.getSqlCreateString());
        execSQL(ScheduledEvent.CREATOR.getSqlCreateString());
        execSQL(POISaved.CREATOR.getSqlCreateString());
        execSQL(MapPinItemSaved.CREATOR.getSqlCreateString());
    }
}
