/*
 * Represents a festival performer that can be built from a JSON string, from a Parcel, or from a
 * row of the Artists table, and that writes itself back as ContentValues for that table. The
 * nested ArtistLoader defines the table schema, the id column and the JSON parser helpers, and
 * turns cursor rows into Artist objects. Its list queries select only ArtistId values and then ask
 * ModelCore for each full artist, keeping only lineup artists. Like state is held in liked, dirty
 * and likedTime; toggleLike and clearDirty change those fields in memory and in the Artists row at
 * the same time, and getLikes adds the pending change recorded in ArtistLike to the stored count.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Artist extends Model implements Parcelable, FestModel, DiscoverModel, ProfileModel {
    private static final String TAG = Artist.class.getSimpleName();

    /**
     * Single shared loader; getTableName on each instance delegates to it, so the table name is
     * defined in one place.
     */
    public static final ArtistLoader LOADER = new ArtistLoader();

    /**
     * Public so that ArtistLoader can use the same key both for the JSON field and for the column
     * name.
     */
    public static final String KEY_INSTAGRAM_URL = "InstagramUrl";
    public static final String KEY_SPOTIFY_URL  = "SpotifyTrackUri";

    private long artistId;
    private String name;
    private String title;
    private String company;
    private long likes;
    /**
     * dirty marks a like change that is still pending; toggleLike flips it and clearDirty resets
     * it, and both also write it to the Artists row.
     */
    private boolean liked, dirty;
    /**
     * Seconds since the epoch, because toggleLike divides currentTimeMillis by 1000.
     */
    private long likedTime;
    private String bio, shoutOut;
    private String twitter;
    private String soundCloud;
    private String video;
    private String website;
    private boolean lineup;
    private boolean multiArtist;
    private String facebook;
    private boolean featured;
    private long featuredSortOrder;
    private String originalImageUrl;
    private String masterImageUrl;
    private String listViewImageUrl;
    private String smallImageUrl;
    private String bigImageUrl;
    private String spotifyTrackUri;
    private String instagramUrl;

    /**
     * Not written by writeToParcel, not read by the Parcel constructor, and not saved by
     * getContentValues, so it is lost on any of those round trips.
     */
    public EventType eventType;

    /*
    Used by the loader
     */
    private Artist() {
    }

    /*
    For parcels
     */
    public Artist(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; adding, removing or
        // reordering a field on one side without the other shifts every later value.
        artistId = in.readLong();
        name = in.readString();
        title = in.readString();
        company = in.readString();

        likes = in.readLong();
        liked = in.readInt() == 1;
        dirty = in.readInt() == 1;
        likedTime = in.readLong();

        bio = in.readString();
        shoutOut = in.readString();
        twitter = in.readString();
        soundCloud = in.readString();
        spotifyTrackUri = in.readString();
        instagramUrl = in.readString();
        video = in.readString();
        website = in.readString();
        originalImageUrl = in.readString();
        masterImageUrl = in.readString();
        listViewImageUrl = in.readString();
        smallImageUrl = in.readString();
        bigImageUrl = in.readString();
        lineup = in.readInt() == 1;
        multiArtist = in.readInt() == 1;
        facebook = in.readString();

        featured = in.readInt() == 1;
        featuredSortOrder = in.readLong();
    }
    
    /**
     * Reads the fields in a fixed order inside one try block, so the first missing or mistyped key
     * stops parsing and every field after it keeps its default. company, shoutOut,
     * originalImageUrl and masterImageUrl are never read here and stay null.
     */
    public Artist(String json) {
        try {
            JSONObject artistJSON = new JSONObject(json);
            
            artistId = artistJSON.getLong("ArtistId");
            title = artistJSON.getString("ArtistTitle");
            name = artistJSON.getString("ArtistName");
            likes = artistJSON.getLong("Likes");
            bio = artistJSON.getString("ArtistBio");
            twitter = artistJSON.getString("TwitterName");
            soundCloud = artistJSON.getString("SoundCloud");
            spotifyTrackUri = artistJSON.getString("SpotifyTrackUri");
            video = artistJSON.getString("VideoUrl");
            website = artistJSON.getString("WebsiteUrl");
            listViewImageUrl = artistJSON.getString("ListViewImageUrl");
            smallImageUrl = artistJSON.getString("SmallImageUrl");
            bigImageUrl = artistJSON.getString("BigImageUrl");
            lineup = artistJSON.getBoolean("IsLineupArtist");
            multiArtist = artistJSON.getBoolean("IsMultiArtist");
            facebook = artistJSON.getString("FacebookUrl");
            instagramUrl = artistJSON.getString(KEY_INSTAGRAM_URL);
            featured = artistJSON.getBoolean("IsFeaturedArtist");
            featuredSortOrder = artistJSON.getLong("FeaturedSortOrder");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    /**
     * Fills the ContentValues passed in and returns that same object. Column names must match
     * getSqlCreateString and the names that loadModel reads; the boolean fields are stored through
     * ContentValues in INTEGER or BOOLEAN columns and are read back with readBoolean.
     */
    @Override
    public ContentValues getContentValues(ContentValues contentValues) {
        contentValues.put("ArtistId", artistId);
        contentValues.put("ArtistName", name);
        contentValues.put("ArtistTitle", title);
        contentValues.put("Likes", likes);
        contentValues.put("IsLiked", liked);
        contentValues.put("IsDirty", dirty);
        contentValues.put("LikedTime", likedTime);
        contentValues.put("IsFeatured", featured);
        contentValues.put("FeaturedSortOrder", featuredSortOrder);
        contentValues.put("ArtistBio", bio);
        // The ShoutOut column is filled from shoutOut, so loadModel reads back the shout-out text.
        contentValues.put("ShoutOut", shoutOut);
        contentValues.put("Twitter", twitter);
        contentValues.put("SoundCloud", soundCloud);
        contentValues.put("SpotifyTrackUri", spotifyTrackUri);
        contentValues.put("InstagramUrl", instagramUrl);
        contentValues.put("Video", video);
        contentValues.put("Website", website);

        contentValues.put("OriginalImage", originalImageUrl);
        contentValues.put("MasterImage", masterImageUrl);
        contentValues.put("ListViewImage", listViewImageUrl);
        contentValues.put("SmallImage", smallImageUrl);
        contentValues.put("BigImage", bigImageUrl);

        contentValues.put("IsLineup", lineup);
        contentValues.put("IsMultiArtist", multiArtist);
        contentValues.put("Facebook", facebook);

        return contentValues;
    }

    @Override
    public long getId() {
        return artistId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.ARTIST;
    }

    @Override
    public String getAbout() {
        return bio;
    }

    /**
     * The has* checks treat both null and the empty string as absent, so callers can hide a link
     * without also checking for null.
     */
    public boolean hasTwitter() {
        return !TextUtils.isEmpty(twitter);
    }

    @Override
    public String getTwitter() {
        return twitter;
    }

    public boolean hasFacebook() {
        return !TextUtils.isEmpty(facebook);
    }

    @Override
    public String getFacebook() {
        return facebook;
    }

    public boolean hasSoundcloud() {
        return !TextUtils.isEmpty(soundCloud);
    }

    @Override
    public String getSoundcloud() {
        return soundCloud;
    }

    @Override
    public String getInstagram() {
        return instagramUrl;
    }

    public boolean hasInstagram() {
        return !TextUtils.isEmpty(instagramUrl);
    }

    @Override
    public String getSpotify() {
        return spotifyTrackUri;
    }

    public boolean hasSpotify() {
        // The value must also begin with the spotify: scheme; any other non-empty text, such as a
        // web link, counts as no Spotify entry.
        return !TextUtils.isEmpty(spotifyTrackUri) && spotifyTrackUri.startsWith("spotify:");  // Do some basic validation
    }

    public boolean hasVideo() {
        return !TextUtils.isEmpty(video);
    }

    @Override
    public String getVideo() {
        return video;
    }

    public boolean hasWebsite() {
        return website != null && website.length() > 0;
    }

    @Override
    public String getWebsite() {
        return website;
    }

    /**
     * name must not be null. Only one leading space is removed, so "  Band" (two spaces) comes
     * back as " Band".
     */
    @Override
    public String getName() {
        if (name.startsWith(" ")) {
            return name.substring(1);
        } else {
            return name;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    /**
     * Adds the pending like held in ArtistLike for this artist id to the stored count. For
     * example, with 10 likes a dirty liked entry gives 11, a dirty unliked entry gives 9, and an
     * entry that is not dirty gives 10.
     */
    public long getLikes() {
        ArtistLike artistLike = new ArtistLike(artistId);
        boolean likeDirty = artistLike.isDirty();
        boolean likeLiked = artistLike.isLiked();
        long likeModifier = 0L;
        if(likeDirty && likeLiked) likeModifier = 1;
        else if (likeDirty && !likeLiked) likeModifier = -1;

        return likes + likeModifier;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isFeatured() {
        return featured;
    }

    public long getFeaturedSortOrder() {
        return featuredSortOrder;
    }

    public long getLikedTime() {
        return likedTime;
    }

    public String getBio() {
        return bio;
    }

    public String getShoutOut() {
        return shoutOut;
    }

    public String getOriginalImageUrl() {
        return originalImageUrl;
    }

    public String getMasterImageUrl() {
        return masterImageUrl;
    }

    public String getListViewImageUrl() {
        return listViewImageUrl;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public boolean isMultiArtist() {
        return multiArtist;
    }

    public boolean isLineup() {
        return lineup;
    }

    /**
     * Reads the event ids for this artist from the app database and the scheduled events from the
     * user database. It returns true as soon as any of the artist's events appears among the
     * scheduled ones, and false when the artist has no events.
     */
    public boolean isScheduled() {
        Database appDb = DatabaseFactory.getAppDatabase();
        Database userDb = DatabaseFactory.getUserDatabase();

        List<Long> eventIds = ModelQueries.getArtistEvents(appDb, artistId);
        List scheduledEvents = ScheduledEvent.getScheduledEvents(userDb);

        // Each long id is boxed to a Long for contains, so a match depends on the scheduled list
        // holding equal Long values.
        for(long id : eventIds) {
            if(scheduledEvents.contains(id)) return true;
        }

        return false;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Resets the flag in memory and in the Artists row for this artistId; the other like columns
     * are left unchanged.
     */
    public void clearDirty() {
        dirty = false;

        ContentValues cv = new ContentValues();
        cv.put("IsDirty", 0);

        DatabaseFactory.getAppDatabase().update("Artists", cv, "ArtistId=" + artistId);
    }

    /**
     * Each call flips both liked and dirty, so liking and then unliking returns dirty to false.
     * That leaves no pending change, and getLikes adds nothing to the stored count.
     */
    public void toggleLike() {
        liked = !liked;
        dirty = !dirty;
        // The time is refreshed on every toggle, including an unlike, and is stored in seconds.
        likedTime = System.currentTimeMillis() / 1000;

        ContentValues cv = new ContentValues();
        cv.put("IsLiked", liked ? 1 : 0);
        cv.put("IsDirty", dirty ? 1 : 0);
        cv.put("LikedTime", likedTime);

        DatabaseFactory.getAppDatabase().update("Artists", cv, "ArtistId=" + artistId);
    }
    
    /**
     * Sets liked to the given value but still flips dirty. Calling it twice with the same value
     * therefore leaves dirty unchanged while liked stays as set.
     */
    public void toggleLike(boolean liked) {
        this.liked = liked;
        dirty = !dirty;
        likedTime = System.currentTimeMillis() / 1000;

        ContentValues cv = new ContentValues();
        cv.put("IsLiked", this.liked ? 1 : 0);
        cv.put("IsDirty", dirty ? 1 : 0);
        cv.put("LikedTime", likedTime);

        DatabaseFactory.getAppDatabase().update("Artists", cv, "ArtistId=" + artistId);
    }

    /**
     * Returns the big image url
     */
    @Override
    public String getDiscoverImageUrl() {
        return getBigImageUrl();
    }

    @Override
    public String getDiscoverTitle() {
        return getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must stay identical to the read order in the Parcel constructor; booleans go out
     * as 1 or 0 ints and come back as ==1 checks.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(artistId);
        out.writeString(name);
        out.writeString(title);
        out.writeString(company);

        out.writeLong(likes);
        out.writeInt(liked ? 1 : 0);
        out.writeInt(dirty ? 1 : 0);
        out.writeLong(likedTime);

        out.writeString(bio);
        out.writeString(shoutOut);
        out.writeString(twitter);
        out.writeString(soundCloud);
        out.writeString(spotifyTrackUri);
        out.writeString(instagramUrl);
        out.writeString(video);
        out.writeString(website);

        out.writeString(originalImageUrl);
        out.writeString(masterImageUrl);
        out.writeString(listViewImageUrl);
        out.writeString(smallImageUrl);
        out.writeString(bigImageUrl);

        out.writeInt(lineup ? 1 : 0);
        out.writeInt(multiArtist ? 1 : 0);
        out.writeString(facebook);

        out.writeInt(featured ? 1 : 0);
        out.writeLong(featuredSortOrder);
    }

    @Override
    public String getAddress() {
        // Artists have no address, so callers of this method must handle null.
        return null;
    }

    @Override
    public String getModelName() {
        return "artist";
    }

    @Override
    public String getType() {
        return "performer";
    }

    /**
     * Required by the Parcelable contract so that Android can recreate Artist objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    /**
     * Each loader binds JSON keys to column-based parsers, describes the Artists table, and
     * rebuilds Artist objects from cursor rows or from id queries.
     */
    public static class ArtistLoader extends ModelLoader {

        /**
         * Each entry pairs an incoming JSON key with a parser built on a column name from
         * getSqlCreateString, for example TwitterName with Twitter and BigImageUrl with BigImage;
         * no helper covers ArtistCompany, ShoutOut, OriginalImage or MasterImage.
         */
        private ArtistLoader() {
            this.putParserHelper("ArtistId", new JsonLongParser("ArtistId"));
            this.putParserHelper("ArtistName", new JsonStringParser("ArtistName"));
            this.putParserHelper("ArtistTitle", new JsonStringParser("ArtistTitle"));
            this.putParserHelper("Likes", new JsonLongParser("Likes"));
            this.putParserHelper("ArtistBio", new JsonStringParser("ArtistBio"));
            this.putParserHelper("TwitterName", new JsonStringParser("Twitter"));
            this.putParserHelper("VideoUrl", new JsonStringParser("Video"));
            this.putParserHelper("SoundCloud", new JsonStringParser("SoundCloud"));

            this.putParserHelper("SpotifyTrackUri", new JsonStringParser(Artist.KEY_SPOTIFY_URL));
            this.putParserHelper("InstagramUrl", new JsonStringParser(Artist.KEY_INSTAGRAM_URL));

            this.putParserHelper("WebsiteUrl", new JsonStringParser("Website"));
            this.putParserHelper("ListViewImageUrl", new JsonStringParser("ListViewImage"));
            this.putParserHelper("SmallImageUrl", new JsonStringParser("SmallImage"));
            this.putParserHelper("BigImageUrl", new JsonStringParser("BigImage"));
            this.putParserHelper("IsLineupArtist", new JsonBooleanParser("IsLineup"));
            this.putParserHelper("IsMultiArtist", new JsonBooleanParser("IsMultiArtist"));
            this.putParserHelper("FacebookUrl", new JsonStringParser("Facebook"));
            this.putParserHelper("IsFeaturedArtist", new JsonBooleanParser("IsFeatured"));
            this.putParserHelper("FeaturedSortOrder", new JsonLongParser("FeaturedSortOrder"));
        }

        @Override
        public String getIdColumnName() {
            return "ArtistId";
        }

        @Override
        public String getTableName() {
            return "Artists";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Artists");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.ARTIST;
        }

        /**
         * Builds an Artist through the private constructor and reads each column by name. This is
         * the only path that fills company, which is missing from getContentValues.
         */
        @Override
        public Model loadModel(Cursor cur) {
            Artist artist = new Artist();

            artist.artistId = readLong(cur, "ArtistId");
            artist.name = readString(cur, "ArtistName");
            artist.title = readString(cur, "ArtistTitle");
            artist.company = readString(cur, "ArtistCompany");
            artist.likes = readLong(cur, "Likes");
            artist.liked = readBoolean(cur, "IsLiked");
            artist.dirty = readBoolean(cur, "IsDirty");
            artist.likedTime = readLong(cur, "LikedTime");
            artist.featured = readBoolean(cur, "IsFeatured");
            artist.featuredSortOrder = readLong(cur, "FeaturedSortOrder");
            artist.bio = readString(cur, "ArtistBio");
            artist.shoutOut = readString(cur, "ShoutOut");

            artist.twitter = readString(cur, "Twitter");
            artist.video = readString(cur, "Video");

            // Keeps only the text after the last slash, so "a/b/band" becomes "band". A value with
            // no slash leaves soundCloud null, and a value ending in a slash gives an empty
            // string.
            String rawSoundcloud = readString(cur, "SoundCloud");
            if(rawSoundcloud != null) {
                int component = rawSoundcloud.lastIndexOf('/');
                if (component >= 0) {
                    component += 1;
                    artist.soundCloud = rawSoundcloud.substring(component);
                }
            }

            artist.spotifyTrackUri = readString(cur, "SpotifyTrackUri");
            artist.instagramUrl = readString(cur, "InstagramUrl");
            artist.website = readString(cur, "Website");

            artist.originalImageUrl = readString(cur, "OriginalImage");
            artist.masterImageUrl = readString(cur, "MasterImage");
            artist.listViewImageUrl = readString(cur, "ListViewImage");
            artist.smallImageUrl = readString(cur, "SmallImage");
            artist.bigImageUrl = readString(cur, "BigImage");
            artist.lineup = readBoolean(cur, "IsLineup");
            artist.multiArtist = readBoolean(cur, "IsMultiArtist");
            artist.facebook = readString(cur, "Facebook");

            return artist;
        }

        /**
         * IsRemoved, TimelineArtistId and TimelineLineupId are declared but never filled by
         * getContentValues or read by loadModel. IF NOT EXISTS leaves an existing table unchanged,
         * so new columns added here do not reach an existing table.
         */
        @Override
        public String getSqlCreateString() {
            String sql = "CREATE TABLE IF NOT EXISTS Artists(";

            sql += "ArtistId INTEGER PRIMARY KEY";

            sql += ",ArtistName TEXT";
            sql += ",ArtistTitle TEXT";
            sql += ",ArtistCompany TEXT";
            sql += ",Likes INTEGER";
            sql += ",IsLiked INTEGER";
            sql += ",IsDirty INTEGER";
            sql += ",LikedTime INTEGER";
            sql += ",IsFeatured BOOLEAN";
            sql += ",FeaturedSortOrder INTEGER";
            sql += ",ArtistBio TEXT";
            sql += ",ShoutOut TEXT";
            sql += ",Twitter TEXT";
            sql += ",SoundCloud TEXT";

            sql += ",SpotifyTrackUri TEXT";
            sql += ",InstagramUrl TEXT";
            sql += ",IsRemoved INTEGER";
            sql += ",Video TEXT";
            sql += ",Website TEXT";

            sql += ",OriginalImage TEXT";
            sql += ",MasterImage TEXT";
            sql += ",ListViewImage TEXT";
            sql += ",SmallImage TEXT";
            sql += ",BigImage TEXT";

            sql += ",TimelineArtistId INTEGER";
            sql += ",TimelineLineupId INTEGER";
            sql += ",IsLineup INTEGER";
            sql += ",IsMultiArtist INTEGER";
            sql += ",Facebook TEXT";

            sql += ")";

            return sql;
        }

        /**
         * limit is passed as the SQL LIMIT text, and null means no limit; ties in Likes are
         * ordered by name.
         */
        public List<Artist> loadDiscoverMostLiked(String limit, boolean ignoreNullImages) {
            String selection = ignoreNullImages ? "BigImage NOT NULL" : null;
            String sort = "Likes DESC, ArtistName ASC";

            return queryArtists(selection, sort, limit);
        }

        public List<Artist> loadDiscoverFeaturedArtists(boolean ignoreNullImages) {
            // The image filter is appended to the featured condition with AND, giving either
            // IsFeatured=1 or IsFeatured=1 AND BigImage NOT NULL.
            String selection = "IsFeatured=1" + (ignoreNullImages ? " AND BigImage NOT NULL" : "");
            String sort = "FeaturedSortOrder ASC";

            return queryArtists(selection, sort, null);
        }

        /**
         * random selects SQLite's random() ordering, so each call can return a different set when
         * limit is smaller than the number of matching rows.
         */
        public List<Artist> loadDiscoverFeaturedArtists(String limit, boolean ignoreNullImages, boolean random) {
            List<Artist> artists;
            String selection = "IsFeatured=1" + (ignoreNullImages ? " AND BigImage NOT NULL" : "");

            if(!random){
                String sort = "FeaturedSortOrder ASC";
                artists = queryArtists(selection, sort, limit);
            }
            else {
                String sort = "random()";
                artists = queryArtists(selection, sort, limit);
            }
            return artists;
        }

        public List<Artist> loadAll() {
            return queryArtists(null, null, null);
        }

        public List<Artist> loadAll(String limit) {
            return queryArtists(null, null, limit);
        }

        /**
         * Queries only the ArtistId column with the given filter, sort and limit, then loads each
         * artist through loadArtist. Rows whose artist is not a lineup artist or fails to load are
         * dropped, so the result can be shorter than limit.
         */
        private List<Artist> queryArtists(String selection, String sort, String limit) {
            List<Artist> artists = new ArrayList<>();

            // A null selection, sort or limit leaves out that clause, so loadAll gets every row in
            // the order the database returns.
            Cursor artistsCursor = DatabaseFactory.getAppDatabase().query(getTableName(), new String[]{"ArtistId"}, selection, null, null, null, sort, limit);

            if (artistsCursor != null) {
                try {
                    int idColumn = artistsCursor.getColumnIndex("ArtistId");

                    while (artistsCursor.moveToNext()) {
                        Artist artist = loadArtist(artistsCursor.getLong(idColumn));
                        if (artist != null) {
                            artists.add(artist);
                        }
                    }
                } finally {
                    // Closed in finally so the cursor is released even if loading an artist
                    // throws.
                    artistsCursor.close();
                }
            }
            return artists;
        }

        /**
         * Fetches the full model from ModelCore by id. It returns null when the model is not a
         * lineup artist or when the request or the cast throws, including when the model is null.
         */
        private Artist loadArtist(long artistId) {
            try {
                Artist a = (Artist) ModelCore.getCore().requestModel(getModelType(), artistId);
                if (a.isLineup()) {
                    return a;
                }
            } catch (Exception e) {
                // The artist could not be loaded; it is skipped
            }
            return null;
        }

        public List<Artist> loadArtistsFromEventType(long eventTypeId) {
            List<Artist> artists = new ArrayList<Artist>();

            // Reads ArtistId from Events rows, not from Artists, so an artist with several events
            // of this type is added once for each of them.
            Cursor artistsCursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT ArtistId FROM Events WHERE EventTypeId = " + eventTypeId);

            if (artistsCursor != null) {
                try {
                    int idColumn = artistsCursor.getColumnIndex("ArtistId");
                    while (artistsCursor.moveToNext()) {
                        Artist a = loadArtist(artistsCursor.getLong(idColumn));
                        // Keeps only artists that loaded, have a non-empty big image URL and are
                        // featured.
                        if (a == null || a.getBigImageUrl() == null || a.getBigImageUrl().isEmpty() || !a.isFeatured()) continue;
                        artists.add(a);
                    }
                } finally {
                    artistsCursor.close();
                }
            }

            return artists;
        }

        /**
         * Same Events query as loadArtistsFromEventType but without the featured check. Despite
         * the name, it applies no sort by likes; rows come back in the order the database returns
         * them.
         */
        public List<Artist> loadMostLikedFromEventType(long eventTypeId) {
            List<Artist> artists = new ArrayList<>();

            Cursor artistsCursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT ArtistId FROM Events WHERE EventTypeId = " + eventTypeId);

            if (artistsCursor != null) {
                try {
                    int idColumn = artistsCursor.getColumnIndex("ArtistId");
                    while (artistsCursor.moveToNext()) {
                        Artist a = loadArtist(artistsCursor.getLong(idColumn));
                        if (a == null || a.getBigImageUrl() == null || a.getBigImageUrl().isEmpty()) continue;
                        artists.add(a);
                    }
                } finally {
                    artistsCursor.close();
                }
            }

            return artists;
        }
    }
}
