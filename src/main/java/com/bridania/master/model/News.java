/*
 * Converts a news item between a JSON object (the String constructor), a row of the News table
 * (getContentValues writes one, NewsLoader.loadModel reads one) and the getters used by callers.
 * NewsLoader is held in the single shared LOADER. It registers the JSON parsers, builds the CREATE
 * TABLE statement, and rebuilds News objects by reading the same column names that
 * getContentValues writes. The read flag only ever comes from the HasRead column or from setRead,
 * because neither the JSON constructor nor the loader's parsers touch it. loadDiscoverFeaturedNews
 * joins the FeaturedNews entries for one device type against this table.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class News extends Model implements FestModel, DiscoverModel {

    /**
     * Shared loader; getTableName on every News instance delegates to it.
     */
    public static final NewsLoader LOADER = new NewsLoader();
    /**
     * Column and JSON key names. NewsTitle, NewsText, AddDate, CreatedDate and FeedId are spelled
     * as literals throughout this class, so renaming any of them means changing every occurrence.
     */
    public static final String KEY_TABLE_NAME = "News";
    public static final String KEY_NEWS_ID = "NewsId";
    public static final String KEY_URL = "Url";

    public static final String KEY_BIG_IMAGE_URL = "BigImageUrl";
    public static final String KEY_SMALL_IMAGE_URL = "SmallImageUrl";
    public static final String KEY_IS_FEATURED = "IsFeatured";
    public static final String KEY_DEEP_LINK_URL = "DeepLinkUrl";
    /**
     * HasRead exists only in the local table; getContentValues and loadModel carry it, but no JSON
     * parser is registered for it.
     */
    public static final String KEY_HAS_READ = "HasRead";
    public static final String KEY_DEVICE_TYPE = "DeviceType";

    public static final String TAG = "News";

    private String bigImageUrl;
    private String deepLinkUrl;
    private boolean isFeatured;
    private String smallImageUrl;
    private String deviceType;

    /**
     * Stored under the AddDate key and column; getDate returns this value.
     */
    private long publishDate;

    private long createdDate;

    private long feedId;
    private long id;
    private String title;
    private String url;
    private String text;
    private boolean read;

    public News() {

    }

    /**
     * Leaves url, the image URLs, deepLinkUrl, isFeatured and read at their defaults (null or
     * false).
     */
    public News(long id, String title, String text, long date, long createdDate, long feedId,
                String deviceType) {

        this.id = id;
        this.title = title;
        this.text = text;
        this.publishDate = date;
        this.createdDate = createdDate;
        this.feedId = feedId;
        this.deviceType = deviceType;

    }

    /**
     * NewsId, NewsTitle, NewsText and DeviceType are read with getLong or getString, so a missing
     * one throws. The other keys are optional and fall back to 0, false or null. Url is not read
     * here, even though NewsLoader registers a parser for it.
     */
    public News(String jsonString) {

        try {

            JSONObject jObject = new JSONObject(jsonString);

            id = jObject.getLong(KEY_NEWS_ID);
            title = jObject.getString("NewsTitle");
            text = jObject.getString("NewsText");

            // isNull is true both when the key is absent and when it holds JSON null, so either
            // case gives 0.
            if (jObject.isNull("AddDate")) publishDate = 0;
            else publishDate = jObject.getLong("AddDate");

            if (jObject.isNull("CreatedDate")) createdDate = 0;
            else createdDate = jObject.getLong("CreatedDate");

            if (jObject.isNull("FeedId")) feedId = 0;
            else feedId = jObject.getLong("FeedId");

            if (jObject.isNull("IsFeatured")) isFeatured = false;
            else isFeatured = jObject.getBoolean("IsFeatured");

            if (jObject.isNull("SmallImageUrl")) {
                smallImageUrl = null;
            } else {
                smallImageUrl = jObject.getString("SmallImageUrl");
            }

            if (jObject.isNull("BigImageUrl")) {
                bigImageUrl = null;
            } else {
                bigImageUrl = jObject.getString("BigImageUrl");
            }

            if (jObject.isNull("DeepLinkUrl")) {
                deepLinkUrl = null;
            } else {
                deepLinkUrl = jObject.getString("DeepLinkUrl");
            }

            // Read last, so if this key is missing every field above is already set and only
            // deviceType stays null.
            deviceType = jObject.getString("DeviceType");

        } catch (Exception e) {
            // Any parse failure is printed and swallowed, leaving a partly filled object rather
            // than failing the constructor.
            e.printStackTrace();
        }

    }

    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsFeatured(boolean isFeatured) {
        this.isFeatured = isFeatured;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.NEWS;
    }

    public String getTitle() {
        return title;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    /**
     * Despite the Uri in the name, this sets the same deepLinkUrl field that getDeepLinkUrl
     * returns.
     */
    public void setDeepLinkUri(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns publishDate, the value from AddDate.
     */
    @Deprecated
    public long getDate() {
        return this.publishDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    @Override
    public ContentValues getContentValues(ContentValues contentValues) {
        contentValues.put(KEY_NEWS_ID, id);
        contentValues.put("NewsTitle", title);
        contentValues.put("NewsText", text);
        contentValues.put("AddDate", publishDate);
        contentValues.put("CreatedDate", createdDate);
        contentValues.put("FeedId", feedId);
        contentValues.put(KEY_DEEP_LINK_URL, deepLinkUrl);
        contentValues.put(KEY_IS_FEATURED, isFeatured);
        contentValues.put(KEY_SMALL_IMAGE_URL, smallImageUrl);
        contentValues.put(KEY_BIG_IMAGE_URL, bigImageUrl);
        contentValues.put(KEY_HAS_READ, read);
        contentValues.put(KEY_URL, url);
        contentValues.put(KEY_DEVICE_TYPE, deviceType);
        return contentValues;
    }

    @Override
    public String getDiscoverTitle() {
        return getTitle();
    }

    @Override
    public String getDiscoverImageUrl() {
        // The discover image is the big image, which is why loadDiscoverFeaturedNews skips rows
        // where BigImageUrl is null.
        return getBigImageUrl();
    }

    @Override
    public String getModelName() {
        return "news";
    }

    /**
     * The constructor is private, so LOADER is the only instance.
     */
    public static class NewsLoader extends ModelLoader {
        private NewsLoader() {
            // Each parser is keyed by the same name it is built with, and that name is also the
            // column name below.
            putParserHelper(KEY_NEWS_ID, new JsonLongParser(KEY_NEWS_ID));
            putParserHelper("NewsTitle", new JsonStringParser("NewsTitle"));
            putParserHelper("NewsText", new JsonStringParser("NewsText"));
            putParserHelper("AddDate", new JsonLongParser("AddDate"));
            putParserHelper("CreatedDate", new JsonLongParser("CreatedDate"));
            putParserHelper("FeedId", new JsonLongParser("FeedId"));
            putParserHelper(KEY_DEEP_LINK_URL, new JsonStringParser(KEY_DEEP_LINK_URL));
            putParserHelper(KEY_IS_FEATURED, new JsonBooleanParser(KEY_IS_FEATURED));
            putParserHelper(KEY_SMALL_IMAGE_URL, new JsonStringParser(KEY_SMALL_IMAGE_URL));
            putParserHelper(KEY_BIG_IMAGE_URL, new JsonStringParser(KEY_BIG_IMAGE_URL));
            putParserHelper(KEY_URL, new JsonStringParser(KEY_URL));
            putParserHelper(KEY_DEVICE_TYPE, new JsonStringParser(KEY_DEVICE_TYPE));
        }

        @Override
        public String getIdColumnName() {
            return KEY_NEWS_ID;
        }

        /**
         * IF NOT EXISTS leaves an existing table untouched, so a column added here will not appear
         * in a table that already exists on the device.
         */
        @Override
        public String getSqlCreateString() {

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CREATE TABLE IF NOT EXISTS ");
            stringBuilder.append(KEY_TABLE_NAME);
            stringBuilder.append("(");
            stringBuilder.append(KEY_NEWS_ID).append(" INTEGER PRIMARY KEY,");
            stringBuilder.append("NewsTitle TEXT,");
            stringBuilder.append("NewsText TEXT,");
            stringBuilder.append("AddDate INTEGER,");
            stringBuilder.append("CreatedDate INTEGER,");
            stringBuilder.append("FeedId INTEGER,");
            stringBuilder.append(KEY_DEEP_LINK_URL).append(" TEXT,");
            stringBuilder.append(KEY_IS_FEATURED).append(" BOOLEAN,");
            stringBuilder.append(KEY_SMALL_IMAGE_URL).append(" TEXT,");
            stringBuilder.append(KEY_BIG_IMAGE_URL).append(" TEXT,");
            stringBuilder.append(KEY_URL).append(" TEXT,");
            stringBuilder.append(KEY_HAS_READ).append(" BOOLEAN,");
            stringBuilder.append(KEY_DEVICE_TYPE).append(" TEXT)");

            return stringBuilder.toString();
        }

        @Override
        public ModelType getModelType() {
            return ModelType.NEWS;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            News news = new News();

            news.id = readLong(cursor, KEY_NEWS_ID);
            news.title = readString(cursor, "NewsTitle");
            news.text = readString(cursor, "NewsText");
            news.publishDate = readLong(cursor, "AddDate");
            news.createdDate = readLong(cursor, "CreatedDate");
            news.feedId = readLong(cursor, "FeedId");

            news.deepLinkUrl = readString(cursor, KEY_DEEP_LINK_URL);
            news.isFeatured = readBoolean(cursor, KEY_IS_FEATURED);
            news.smallImageUrl = readString(cursor, KEY_SMALL_IMAGE_URL);
            news.bigImageUrl = readString(cursor, KEY_BIG_IMAGE_URL);
            news.read = readBoolean(cursor, KEY_HAS_READ);

            news.url = readString(cursor, KEY_URL);
            news.deviceType = readString(cursor, KEY_DEVICE_TYPE);

            return news;
        }

        /**
         * Runs one query per FeaturedNews entry for deviceType and returns the matches in
         * FeaturedNews order. A row is kept only if it has that NewsId, a non-null BigImageUrl and
         * IsFeatured equal to 1. For example, with featured ids 5, 7 and 9, where 7 has no big
         * image, the result is [news 5, news 9]. Each query yields at most one row because NewsId
         * is the primary key.
         */
        public List<News> loadDiscoverFeaturedNews(String deviceType) {
            List<News> returnList = new ArrayList<>();

            for (FeaturedNews featuredNews : FeaturedNews.getFeaturedNews(deviceType)) {
                // The id is a long, so it is appended as a plain numeric literal. "NOT null" is
                // SQLite's postfix form of IS NOT NULL.
                Cursor newsCursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + LOADER.getTableName() + " WHERE " + KEY_NEWS_ID + "=" + featuredNews.getNewsId() + " " +
                        "AND " + KEY_BIG_IMAGE_URL + " NOT null " +
                        "AND " + KEY_IS_FEATURED + "=1");

                if (newsCursor != null) {
                    try {
                        if (newsCursor.moveToFirst()) {
                            do {
                                News news = (News) LOADER.loadModel(newsCursor);

                                returnList.add(news);

                            } while (newsCursor.moveToNext());
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if loadModel throws.
                        newsCursor.close();
                    }
                }
            }
            return returnList;
        }
    }
}
