/*
 * Builds and upgrades the per-app SQLite schema. A static block gathers the CREATE statements from
 * the model loaders, the three Facebook types and the Social array into one list, and onCreate
 * runs that list in order on a new file. onUpgrade brings an older file forward through a chain of
 * version-guarded steps. The Database base class calls both hooks while its constructor runs:
 * onCreate when the file does not exist, and onUpgrade when the stored version is below VERSION,
 * after which it stores the smaller of VERSION and the returned value.
 */
package com.bridania.master.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.bridania.master.facebook.sharing.FacebookGeneral;
import com.bridania.master.facebook.sharing.FacebookLocation;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.EventArtist;
import com.bridania.master.model.EventReview;
import com.bridania.master.model.EventType;
import com.bridania.master.model.Faq;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.FeaturedEvent;
import com.bridania.master.model.FeaturedNews;
import com.bridania.master.model.Feed;
import com.bridania.master.model.Filter;
import com.bridania.master.model.FilterImageOverlays;
import com.bridania.master.model.FoodType;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.MapPinItemTypes;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.MapPinSubTypes;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.MenuItem;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingTypes;
import com.bridania.master.model.Partners;
import com.bridania.master.model.PushTag;
import com.bridania.master.model.RadioHistory;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Social;
import com.bridania.master.model.Sponsors;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.model.SubTypes;
import com.bridania.master.model.VendorFoodType;
import com.bridania.master.model.VendorReview;
import com.bridania.master.model.Weathers;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.manager.geofence.GeoNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Used for event-specific information (events, speaker information, etc).
 */
public class AppDatabase extends Database {

    private static final String TAG = "AppDatabase";
    /**
     * getVersion returns this number, and the base class compares it with the version stored in
     * the file; raising it makes every existing file run onUpgrade on its next open, so each
     * increase needs a matching guarded step there.
     */
    public static final int VERSION = 48;

    /**
     * Built once when the class loads, before any constructor runs, so it is ready when the base
     * constructor calls onCreate; its order is the order in which tables are created.
     */
    private static final List<String> SQL_CREATE_STATEMENTS;

    static {
        SQL_CREATE_STATEMENTS = new ArrayList<String>();
        // The Facebook types are created with new and asked for their create string, while the
        // other entries come from a static LOADER.
        SQL_CREATE_STATEMENTS.addAll(Arrays.asList(new String[] {
                Artist.LOADER.getSqlCreateString(),
                Event.LOADER.getSqlCreateString(),
                EventArtist.LOADER.getSqlCreateString(),
                EventReview.LOADER.getSqlCreateString(),
                EventType.LOADER.getSqlCreateString(),
                Faq.LOADER.getSqlCreateString(),
                FaqCategory.LOADER.getSqlCreateString(),
                FeaturedEvent.LOADER.getSqlCreateString(),
                Feed.LOADER.getSqlCreateString(),
                Filter.LOADER.getSqlCreateString(),
                FilterImageOverlays.LOADER.getSqlCreateString(),
                FoodType.LOADER.getSqlCreateString(),
                MapPinCategories.LOADER.getSqlCreateString(),
                MapPinItems.LOADER.getSqlCreateString(),
                MapPinSubTypes.LOADER.getSqlCreateString(),
                MapPinItemTypes.LOADER.getSqlCreateString(),
                MapPinTypes.LOADER.getSqlCreateString(),
                MenuItem.LOADER.getSqlCreateString(),
                News.LOADER.getSqlCreateString(),
                Parking.LOADER.getSqlCreateString(),
                ParkingTypes.LOADER.getSqlCreateString(),
                Partners.LOADER.getSqlCreateString(),
                POI.LOADER.getSqlCreateString(),
                PushTag.LOADER.getSqlCreateString(),
                RadioHistory.LOADER.getSqlCreateString(),
                ScheduleDay.LOADER.getSqlCreateString(),
                Sponsors.LOADER.getSqlCreateString(),
                Stage.LOADER.getSqlCreateString(),
                StageAddress.LOADER.getSqlCreateString(),
                SubTypes.LOADER.getSqlCreateString(),
                VendorFoodType.LOADER.getSqlCreateString(),
                VendorReview.LOADER.getSqlCreateString(),
                MapPinAddress.LOADER.getSqlCreateString(),
                Weathers.LOADER.getSqlCreateString(),
                new FacebookSchedule().getSqlCreateString(),
                new FacebookLocation().getSqlCreateString(),
                new FacebookGeneral().getSqlCreateString(),
                MapConfiguration.LOADER.getSqlCreateString(),
                GeoNotification.LOADER.getSqlCreateString(),
                FeaturedNews.LOADER.getSqlCreateString(),
                EventAlert.LOADER.getSqlCreateString()
        }));

        // Social supplies an array of statements rather than one string, so they are appended
        // after the fixed list and run last in onCreate.
        SQL_CREATE_STATEMENTS.addAll(Arrays.asList(Social.SQL_CREATE_STRINGS));

    }

    /**
     * Names the file from the global preference name plus the app id, so each app gets its own
     * database; for example, a preference name of events and appId 12 give events-12.
     */
    AppDatabase(Context context, int appId) {
        this(context, PreferencesFactory.getGlobalPreferences().getAppDatabaseName() + "-" + appId);
    }

    /**
     * The base constructor opens or creates the file and can call onCreate or onUpgrade before
     * this constructor returns; nothing here may depend on instance fields set after super.
     */
    public AppDatabase(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void onCreate() {
        // Runs each statement in list order; an SQLiteException propagates to the base
        // createDatabase, which deletes the file and rethrows.
        for (String statement : SQL_CREATE_STATEMENTS) {
            execSQL(statement);
        }
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    /**
     * Steps run in ascending order and each one is guarded by oldVersion, so a database at version
     * 30 runs every step from 31 to 48 once, in sequence. Most steps swallow their exceptions, so
     * the value returned is newVersion even when a step failed partway.
     */
    @Override
    protected int onUpgrade(int oldVersion, int newVersion) {

        // Files at version 7 or lower are deleted and rebuilt from the full create list, and no
        // steps run; dropAndCreateDatabase stores the current version itself, and returning
        // newVersion keeps that.
        if (oldVersion <= 7) {
            dropAndCreateDatabase();
            return newVersion;
        }


        // The base class calls onUpgrade only when the stored version is below the current one, so
        // in practice this check holds; versions 12, 27 and 36 have no step, so a file at 26, for
        // example, goes straight to upgradeToVersion28.
        if (oldVersion <= newVersion) {
            if (oldVersion < 10) {
                upgradeToVersion10();
            }
            if (oldVersion < 11) {
                upgradeToVersion11();
            }
            if (oldVersion < 13) {
                upgradeToVersion13();
            }
            if (oldVersion < 14) {
                upgradeToVersion14();
            }
            if (oldVersion < 15) {
                upgradeToVersion15();
            }
            if (oldVersion < 16) {
                upgradeToVersion16();
            }
            if (oldVersion < 17) {
                upgradeToVersion17();
            }
            if (oldVersion < 18) {
                upgradeToVersion18();
            }
            if (oldVersion < 19) {
                upgradeToVersion19();
            }
            if (oldVersion < 20) {
                upgradeToVersion20();
            }
            if (oldVersion < 21) {
                upgradeToVersion21();
            }
            if (oldVersion < 22) {
                upgradeToVersion22();
            }
            if (oldVersion < 23) {
                upgradeToVersion23();
            }
            if (oldVersion < 24) {
                upgradeToVersion24();
            }
            if (oldVersion < 25) {
                upgradeToVersion25();
            }
            if (oldVersion < 26) {
                upgradeToVersion26();
            }
            if (oldVersion < 28) {
                upgradeToVersion28();
            }
            if (oldVersion < 29) {
                upgradeToVersion29();
            }
            if (oldVersion < 30) {
                upgradeToVersion30();
            }
            if (oldVersion < 31) {
                upgradeToVersion31();
            }
            if (oldVersion < 32) {
                upgradeToVersion32();
            }
            if (oldVersion < 33) {
                upgradeToVersion33();
            }
            if (oldVersion < 34) {
                upgradeToVersion34();
            }
            if (oldVersion < 35) {
                upgradeToVersion35();
            }
            if (oldVersion < 37) {
                upgradeToVersion37();
            }
            if (oldVersion < 38) {
                upgradeToVersion38();
            }
            // Each inline step wraps its statements in one try, so an exception at any statement
            // skips the rest of that block and the chain moves on to the next guard.
            if (oldVersion < 39) {
                try {
                    execSQL(FeaturedNews.LOADER.getSqlCreateString());
                    execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN IsFeatured BOOLEAN");
                    execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN SmallImageUrl TEXT");
                    execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN BigImageUrl TEXT");
                } catch (Exception e) {

                }
            }
            if (oldVersion < 40) {
                try {
                    // The ScheduleDay create statement runs before the ALTER in the same try, so
                    // an exception from the create skips the new ScheduleDayTitle column.
                    execSQL(ScheduleDay.LOADER.getSqlCreateString());
                    execSQL("ALTER TABLE " + ScheduleDay.LOADER.getTableName() + " ADD COLUMN ScheduleDayTitle TEXT");
                } catch (Exception e) {

                }
            }
            if (oldVersion < 41) {
                try {
                    execSQL(News.LOADER.getSqlCreateString());
                    execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN HasRead BOOLEAN");
                } catch (Exception e) {

                }
            }

            if (oldVersion < 42) {
                try {
                    // Here the News create statement runs first, and an exception from it also
                    // skips the three SortOrder-related columns added to other tables below.
                    execSQL(News.LOADER.getSqlCreateString());
                    execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN StartSortTypeId INTEGER");
                    execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
                    execSQL("ALTER TABLE " + SubTypes.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
                } catch (Exception e) {
                }
            }
            if (oldVersion < 43) {
                try {
                    execSQL(PushTag.LOADER.getSqlCreateString());
                } catch (Exception e) {
                }
            }
            if (oldVersion < 44) {
                try {
                    execSQL(EventAlert.LOADER.getSqlCreateString());
                } catch (Exception e) {
                }
            }
            if (oldVersion < 45) {
                upgradeToVersion45();
            }
            if (oldVersion < 46) {
                upgradeToVersion46();
            }
            if (oldVersion < 47) {
                upgradeToVersion47();
            }
            if (oldVersion < 48) {
                upgradeToVersion48();
            }

            // Returning newVersion makes the base store the current version even when a caught
            // step failed, so that step is not retried on the next open.
            return newVersion;

        }
        // Reached only when oldVersion is greater than newVersion; no step runs and newVersion is
        // returned unchanged.
        return newVersion;
    }

    /**
     * Uses the literal table name, not the loader, and has no try block, so an SQLiteException
     * leaves onUpgrade and the base constructor, and the stored version is not updated.
     */
    protected void upgradeToVersion10() {
        execSQL("ALTER TABLE MapPinCategories ADD COLUMN CategoryColor TEXT");
    }

    protected void upgradeToVersion11() {
        // Add Facebook URL column
        execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN FacebookUrl TEXT");
    }

    /**
     * Creates the geofence notification table for files older than 13; as with other uncaught
     * steps, an exception ends the whole upgrade.
     */
    protected void upgradeToVersion13() {
        execSQL(GeoNotification.LOADER.getSqlCreateString());
    }

    /**
     * If any of the three column adds throws an SQLiteException, the catch runs onCreate, which
     * executes every statement in the full create list against the existing file.
     */
    protected void upgradeToVersion14() {
        try {
            execSQL("ALTER TABLE " + MapConfiguration.LOADER.getTableName() + " ADD COLUMN MapPinCategoryId INTEGER");
            execSQL("ALTER TABLE " + MapConfiguration.LOADER.getTableName() + " ADD COLUMN EventTypeId INTEGER");
            execSQL("ALTER TABLE " + MapConfiguration.LOADER.getTableName() + " ADD COLUMN SaveKey TEXT");
        } catch (SQLiteException e) {
            onCreate();
        }
    }

    /**
     * Both columns are added without a try, so an exception from the first prevents the second and
     * ends the upgrade.
     */
    protected void upgradeToVersion15() {
        execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN IsReviewable BOOLEAN");
        execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN IsAlwaysVisible BOOLEAN");
    }

    protected void upgradeToVersion16() {
        // Add featured column
        execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN IsFeatured BOOLEAN");
    }

    protected void upgradeToVersion17() {
        execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN FeaturedSortOrder INTEGER");
    }

    /**
     * Runs no statements, so a file passing through version 18 gets no schema change at that step.
     */
    protected void upgradeToVersion18() {
    }

    protected void upgradeToVersion19() {
        // Add various image properties for all map pin types
        try {
            execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN MarkerImageColor TEXT");
            execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN MarkerImageUrl TEXT");
            execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN SymbolImageColor TEXT");
            execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN SymbolImagePlacementX INTEGER");
            execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN SymbolImagePlacementY INTEGER");
            execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN SymbolImageUrl TEXT");
        } catch (Exception e) {
            // columns already exist
        }
    }

    /**
     * Creates the FacebookGeneral table by building a new instance for its create string, the same
     * way the static list does.
     */
    protected void upgradeToVersion20() {
        execSQL(new FacebookGeneral().getSqlCreateString());
    }

    /**
     * A failure here is printed and the chain continues, so SchedulingServiceEventId may be absent
     * afterwards while the stored version still advances.
     */
    protected void upgradeToVersion21() {
        try {
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN SchedulingServiceEventId INTEGER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The table creation and the column adds sit in separate try blocks, so PriceTo and PriceFrom
     * are still attempted when creating the MapPinItemTypes table throws.
     */
    protected void upgradeToVersion22() {

        try {
            execSQL(MapPinItemTypes.LOADER.getSqlCreateString());
        } catch (Exception e) {
            // MapPinItemTypes table exists
        }

        try {
            // PriceTo is added before PriceFrom, so if PriceTo already exists the exception skips
            // PriceFrom as well.
            execSQL("ALTER TABLE " + MapPinItems.LOADER.getTableName() + " ADD COLUMN PriceTo DOUBLE");
            execSQL("ALTER TABLE " + MapPinItems.LOADER.getTableName() + " ADD COLUMN PriceFrom DOUBLE");
        } catch (Exception e) {
            // columns already exist
        }

    }

    protected void upgradeToVersion23() {

        try {
            // Both time columns share one try, so AbsoluteEndTime is added only if adding
            // AbsoluteStartTime succeeds.
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN AbsoluteStartTime INTEGER");
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN AbsoluteEndTime INTEGER");
        } catch (Exception e) {
            // columns already exist
        }

    }

    protected void upgradeToVersion24() {

        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN MapPinWebsite TEXT");
        } catch (Exception e) {
        }

    }

    protected void upgradeToVersion25() {

        try {
            // Adds columns to the table that upgradeToVersion22 may have created moments earlier
            // in the same run.
            execSQL("ALTER TABLE " + MapPinItemTypes.LOADER.getTableName() + " ADD COLUMN MapPinItemId INTEGER");
            execSQL("ALTER TABLE " + MapPinItemTypes.LOADER.getTableName() + " ADD COLUMN SubTypeId INTEGER");
        } catch (Exception e) {
            //columns already exists
        }

    }

    protected void upgradeToVersion26() {
        try {
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN Waitlisted INTEGER");
        } catch (Exception e) {
        }

    }

    /**
     * No try block, so an exception here ends the upgrade; the inline step for 43 runs the same
     * PushTag statement again but catches any exception.
     */
    protected void upgradeToVersion28() {
        execSQL(PushTag.LOADER.getSqlCreateString());
    }

    protected void upgradeToVersion29() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN Facebook TEXT");
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN Instagram TEXT");
        } catch (Exception e) {
            //fields already exist
        }
    }

    /**
     * Touches only ParkingTypes; a caught exception leaves ParkingTypeColor possibly absent while
     * the version still advances.
     */
    protected void upgradeToVersion30() {
        try {
            execSQL("ALTER TABLE " + ParkingTypes.LOADER.getTableName() + " ADD COLUMN ParkingTypeColor TEXT");
        } catch (Exception e) {
            // field already exists
        }
    }

    /**
     * Runs no statements; a file passing through version 31 gets no schema change at that step.
     */
    protected void upgradeToVersion31() {

    }

    protected void upgradeToVersion32() {
        try {
            execSQL("ALTER TABLE " + Sponsors.LOADER.getTableName() + " ADD COLUMN SponsorImage2x TEXT");
        } catch (Exception e) {
            // column already exists
        }
    }

    protected void upgradeToVersion33() {
        try {
            execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN SpotifyTrackUri TEXT");
        } catch (Exception e) {
            // column already exists
        }
    }

    protected void upgradeToVersion34() {
        try {
            execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN InstagramUrl TEXT");
        } catch (Exception e) {
            // column already exists
        }

    }

    protected void upgradeToVersion35() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN IsFavorited BOOLEAN");
        } catch (Exception e) {
            //column already exists
        }
    }

    /**
     * LikedTime and IsDirty share one try, so IsDirty is added only when LikedTime succeeds.
     */
    protected void upgradeToVersion37() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN LikedTime TEXT");
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN IsDirty BOOLEAN");
        } catch (Exception e) {
            // column already exists
        }
    }

    /**
     * Prints the exception and continues, unlike most steps, which discard it silently.
     */
    protected void upgradeToVersion38() {

        try {
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN DeepLinkUrl TEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds tilesFolder to the map configuration table; a caught exception leaves the version still
     * advancing.
     */
    protected void upgradeToVersion45() {

        try {
            execSQL("ALTER TABLE " + MapConfiguration.LOADER.getTableName() + " ADD COLUMN tilesFolder TEXT");
        } catch (Exception e) {

        }
    }

    /**
     * Adds the Url column to the News table, the latest of several News columns added across steps
     * 38 to 47.
     */
    protected void upgradeToVersion46() {
        try {
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN Url TEXT");
        } catch (Exception e) {

        }
    }

    protected void upgradeToVersion47() {
        try {
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN DeviceType TEXT");
        } catch (Exception e) {

        }
    }

    /**
     * The last step, matching VERSION 48; stage_ids is added only when adding pin_subtype_ids
     * succeeds, since both share one try.
     */
    protected void upgradeToVersion48() {
        try {
            execSQL("ALTER TABLE " + MapConfiguration.LOADER.getTableName() + " ADD COLUMN pin_subtype_ids TEXT");
            execSQL("ALTER TABLE " + MapConfiguration.LOADER.getTableName() + " ADD COLUMN stage_ids TEXT");
        } catch (Exception e) {

        }

    }

}
