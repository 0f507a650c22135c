/*
 * Holds one featured-news entry and moves it between a SQLite table, JSON parsing and Android
 * Parcels. The nested loader supplies the table name, the CREATE statement and a JSON parser for
 * each column, and it builds instances from cursor rows. getFeaturedNews runs a raw query on the
 * app database and passes each row through that loader. getContentValues fills a caller-supplied
 * ContentValues for writing, while writeToParcel and the Parcel constructor serialise the same
 * five fields in a fixed order.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FeaturedNews extends Model implements Parcelable{
    public static final String KEY_TABLE_NAME = "FeaturedNews";
    public static final String KEY_ID = "FestAppFeaturedNewsId";
    public static final String KEY_NEWS_ID = "NewsId";
    public static final String KEY_NEWS_TYPE_ID = "FeaturedNewsTypeId";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_IS_REMOVED = "IsRemoved";
    private long id; // KEY_ID
    private long newsId; // KEY_NEWS_ID
    private long featuredNewsTypeId; // KEY_NEWS_TYPE_ID
    private int sortOrder; // KEY_SORT_ORDER
    private boolean removed; // KEY_IS_REMOVED

    /**
     * Shared loader instance; getFeaturedNews uses it to turn each cursor row into a FeaturedNews,
     * and its constructor registers the JSON parsers once.
     */
    public static final ModelLoader LOADER = new FeaturedNewsLoader();

    private static final class FeaturedNewsLoader extends ModelLoader {

        protected FeaturedNewsLoader() {
            // The id parser is keyed by getIdColumnName(), which returns KEY_ID, so the JSON key
            // and the column name are the same string.
            putParserHelper(getIdColumnName(), new JsonLongParser(getIdColumnName()));
            putParserHelper(KEY_NEWS_ID, new JsonLongParser(KEY_NEWS_ID));
            putParserHelper(KEY_NEWS_TYPE_ID, new JsonLongParser(KEY_NEWS_TYPE_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_IS_REMOVED, new JsonBooleanParser(KEY_IS_REMOVED));
        }

        @Override
        public final String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public final String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            return Arrays.asList(getTableName());
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.FEATURED_EVENT;
        }

        @Override
        public final String getSqlCreateString() {
            // The id column is declared LONG, which SQLite gives numeric affinity; only the exact
            // type INTEGER PRIMARY KEY becomes a rowid alias, so this key is an ordinary unique
            // column.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" + getIdColumnName()
                    + " LONG PRIMARY KEY," + KEY_NEWS_ID + " LONG,"
                    + KEY_NEWS_TYPE_ID + " LONG,"
                    + KEY_SORT_ORDER + " INTEGER,"
                    + KEY_IS_REMOVED + " INTEGER)";
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public final Model loadModel(Cursor c) {
            // Fills the id, news id, sort order and removed flag from the row the cursor is on, so
            // the cursor must already be positioned on a row; featuredNewsTypeId keeps its default
            // of 0.
            FeaturedNews featured = new FeaturedNews();
            featured.setId(readLong(c, getIdColumnName()));
            featured.setNewsId(readLong(c, KEY_NEWS_ID));
            featured.setSortOrder(readInt(c, KEY_SORT_ORDER));
            // removed is assigned directly because the class has no setter for it.
            featured.removed = readBoolean(c, KEY_IS_REMOVED);
            return featured;
        }
    }

    public FeaturedNews() {

    }

    /**
     * Reads the fields in the same order writeToParcel writes them: three longs, one int, then the
     * removed flag as an int, where 1 gives true and any other value false.
     */
    public FeaturedNews(Parcel in) {
        id = in.readLong();
        newsId = in.readLong();
        featuredNewsTypeId = in.readLong();
        sortOrder = in.readInt();
        removed = (in.readInt() == 1);
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNewsId() {
        return newsId;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }

    public long getFeaturedNewsTypeId() {
        return this.featuredNewsTypeId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isRemoved() {
        return removed;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_EVENT;
    }

    /**
     * Fills the passed-in values and returns that same object, so calls can be chained;
     * featuredNewsTypeId is not included among the columns put here.
     */
    public ContentValues getContentValues(ContentValues values) {
        values.put(KEY_ID, id);
        values.put(KEY_NEWS_ID, newsId);
        values.put(KEY_SORT_ORDER, sortOrder);
        values.put(KEY_IS_REMOVED, removed);
        return values;
    }

    /**
     * Returns up to maxFeatured rows that have a sort order, lowest first. maxFeatured is joined
     * into the LIMIT clause as text, so it has to read as a number; for example, "3" with stored
     * sort orders 5, 1, 9 and 2 returns the rows for 1, 2 and 5. A null cursor or an empty result
     * gives an empty list.
     */
    public static ArrayList<FeaturedNews> getFeaturedNews(String maxFeatured) {
        ArrayList<FeaturedNews> newsList = new ArrayList<>();
        // SQLite accepts the postfix form NOT NULL, so rows whose SortOrder is null are left out
        // before ordering and limiting.
        Cursor c = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + KEY_TABLE_NAME + " WHERE " + KEY_SORT_ORDER + " NOT null"
                + " ORDER BY " + KEY_SORT_ORDER + " ASC LIMIT " + maxFeatured);
        if (c != null) {
            try {
                // moveToFirst returns false on an empty result, so the do-while body runs only
                // when at least one row exists.
                if (c.moveToFirst()) {
                    do {
                        Model model = FeaturedNews.LOADER.loadModel(c);
                        // The cast holds because this loader's loadModel always builds a
                        // FeaturedNews.
                        FeaturedNews featuredNews = (FeaturedNews) model;
                        newsList.add(featuredNews);
                    } while (c.moveToNext());
                }
            } finally {
                // Closing in finally releases the cursor even if loading a row throws.
                c.close();
            }
        }

        return newsList;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(id);
        dest.writeLong(newsId);
        dest.writeLong(featuredNewsTypeId);
        dest.writeInt(sortOrder);
        // The boolean is written as an int, 1 for true and 0 for false, which is what the Parcel
        // constructor expects.
        dest.writeInt(removed ? 1 : 0);
    }

    /**
     * This creator builds FeaturedNews objects from the Parcel, so the field
     * layout read there has to match the one written above.
     */
    public static final Parcelable.Creator<FeaturedNews> CREATOR = new Parcelable.Creator<FeaturedNews>() {
        public FeaturedNews createFromParcel(Parcel in) {
            return new FeaturedNews(in);
        }

        public FeaturedNews[] newArray(int size) {
            return new FeaturedNews[size];
        }
    };
}
