/*
 * Lists bundled raw font resources, each with a numeric typeId for lookup and a raw resource id.
 * obtain returns a Typeface for a constant, first from a static LRU cache keyed by resource id; on
 * a miss it copies the raw resource into a file in the cache dir, builds the Typeface from that
 * file, deletes the file and caches the result. getTypeface maps a stored typeId back to its
 * constant.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

import com.bridania.master.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bundled font resources, loaded as {@link Typeface}s and cached by resource id.
 */
@SuppressWarnings("unused")
public enum CustomTypeface {

    /**
     * The typeIds run from 1 to 16 without repeats; getTypeface returns the first match, so a
     * repeated id would hide every later constant that uses it.
     */
    FEST_FONT_TTF(1, R.raw.fest_font_ttf),
    FEST_FONT_OTF(2, R.raw.fest_font_otf),
    FEST_FONT_TTF_1(3, R.raw.fest_font_ttf_1),
    FEST_FONT_OTF_1(4, R.raw.fest_font_otf_1),
    FEST_FONT_TTF_2(5, R.raw.fest_font_ttf_2),
    FEST_FONT_OTF_2(6, R.raw.fest_font_otf_2),
    FEST_FONT_TTF_3(7, R.raw.fest_font_ttf_3),
    ROBOTO_REGULAR(8, R.raw.roboto_regular),
    ROBOTO_LIGHT(9,R.raw.roboto_light),
    ROBOTO_THIN(10,R.raw.roboto_thin),
    ROBOTO_CONDENSED(11,R.raw.roboto_condensed_regular),
    ROBOTO_CONDENSED_BOLD(12,R.raw.roboto_condensed_bold),
    ROBOTO_CONDENSED_LIGHT(13,R.raw.roboto_condensed_light),
    ROBOTO_CONDENSED_ITALIC(14,R.raw.roboto_condensed_italic),
    ROBOTO_BOLD(15,R.raw.roboto_bold),
    ROBOTO_MEDIUM(16,R.raw.roboto_medium);

    private static final String TAG = CustomTypeface.class.getSimpleName();
    /**
     * sizeOf is not overridden, so the cache holds at most five Typefaces; asking for a sixth
     * distinct font evicts the least recently used one, which obtain later rebuilds from its raw
     * resource.
     */
    private static LruCache<Integer, Typeface> typefaceCache = new LruCache<Integer, Typeface>(5);

    private final int typeId;
    private final int resourceId;

    private CustomTypeface(int typeId, int resourceId) {
        this.typeId = typeId;
        this.resourceId = resourceId;
    }

    /**
     * @param activity {@link Context} used to read the raw font resource
     * @return Null when the Typeface could not be extracted from file
     */
    public final Typeface obtain(Context activity) {
        // The cache key is the resource id, not the typeId.
        Typeface typeface = typefaceCache.get(resourceId);

        if (typeface == null) {

            //Save typeface to file on dist
            String path = activity.getCacheDir() + File.separator + resourceId + ".raw";
            File file = new File(path);

            // A file left by an earlier call is reused without copying again.
            if (!file.exists()) {
                try {
                    copyRawResourceToFile(activity,file);
                } catch (IOException e) {

                    // A failed copy returns null and caches nothing, so the next call tries again.
                    return null;
                }

            }

            // Typeface.createFromFile needs a path on disk, which is why the raw resource is
            // copied to a file first.
            typeface = Typeface.createFromFile(file);
            file.delete(); // Reduce junk on disk
            typefaceCache.put(resourceId, typeface);

        }

        return typeface;
    }

    private void copyRawResourceToFile(Context activity, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        inputStream = activity.getResources().openRawResource(resourceId);
        // The buffer is sized from available(), and the loop keeps reading until read returns 0 or
        // -1, so a low estimate only means more passes.
        byte[] buffer = new byte[inputStream.available()];
        outputStream = new BufferedOutputStream(new FileOutputStream(file));

        try {

            int l=0;
            while((l = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, l);
            }

        } finally {

            // Both streams are closed in finally, even when a write fails partway.
            outputStream.close();
            inputStream.close();

        }
    }

    /**
     * Scans values() in declaration order; an unknown id returns null.
     */
    public static CustomTypeface getTypeface(int id) {
        for (CustomTypeface type : values()) {
            if (type.typeId == id) {
                return type;
            }
        }

        return null;
    }

}
