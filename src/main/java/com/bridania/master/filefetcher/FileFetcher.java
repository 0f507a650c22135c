package com.bridania.master.filefetcher;

import android.content.Context;

import com.bridania.master.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the text of an AssetFile. A copy fetched from the remote asset host is kept in the app's
 * files directory and wins over the copy that ships in the assets.
 *
 * Paths: assets "&lt;assetsFolder&gt;/&lt;appId&gt;/&lt;language&gt;/&lt;file&gt;", else without the language, else
 * shared by all apps as "&lt;assetsFolder&gt;/&lt;file&gt;";
 * remote "&lt;host&gt;&lt;appId&gt;/&lt;remote folder&gt;/&lt;language&gt;/&lt;file&gt;"; local copy
 * "files/&lt;folder&gt;/&lt;appId&gt;/&lt;language&gt;/&lt;file&gt;", where the folder is the remote folder, or the
 * assets folder when there is none.
 */
public class FileFetcher {

    public static final String ASSET_HOST = "https://assets.festival-cdn.example/festapp/";

    private FileFetcher() {
    }

    /**
     * Downloads the file from the remote folder into the local copy. Runs a request: call it off
     * the main thread. False when the download fails; the earlier copy is then kept.
     */
    public static boolean refreshJsonFile(Context context, AssetFile assetFile) {
        String url = ASSET_HOST + assetFile.getAppId() + "/" + assetFile.getS3FolderName() + "/"
                + languagePart(assetFile) + assetFile.getFileName();
        byte[] body = Utils.streamToArray(Utils.download(url));
        if (body == null) {
            return false;
        }
        File file = cacheFile(context, assetFile);
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(body);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            Utils.close(out);
        }
    }

    /** Refreshes the file, then reads the local copy or, failing that, the asset. */
    public static String getJsonFile(Context context, AssetFile assetFile) {
        refreshJsonFile(context, assetFile);
        return getCachedJsonFile(context, assetFile);
    }

    /** The local copy, or the asset when there is none. No request is made. */
    public static String getCachedJsonFile(Context context, AssetFile assetFile) {
        File file = cacheFile(context, assetFile);
        if (file.isFile()) {
            try {
                return Utils.streamToString(new FileInputStream(file));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return getJsonFileFromAssets(context, assetFile);
    }

    /** The copy shipped in the assets, or null when there is none. */
    public static String getJsonFileFromAssets(Context context, AssetFile assetFile) {
        String folder = assetFile.getAssetsFolder() + "/";
        String appFolder = folder + assetFile.getAppId() + "/";
        String[] paths = {appFolder + languagePart(assetFile) + assetFile.getFileName(),
                appFolder + assetFile.getFileName(), folder + assetFile.getFileName()};
        for (String path : paths) {
            try {
                InputStream in = context.getAssets().open(path);
                return Utils.streamToString(in);
            } catch (IOException ignored) {
                // Not at this path; try the next.
            }
        }
        return null;
    }

    private static String languagePart(AssetFile assetFile) {
        String language = assetFile.getLanguageCode();
        return language == null || language.isEmpty() ? "" : language + "/";
    }

    private static File cacheFile(Context context, AssetFile assetFile) {
        String folder = assetFile.getS3FolderName() != null ? assetFile.getS3FolderName() : assetFile.getAssetsFolder();
        return new File(context.getFilesDir(), folder + "/" + assetFile.getAppId() + "/"
                + languagePart(assetFile) + assetFile.getFileName());
    }
}
