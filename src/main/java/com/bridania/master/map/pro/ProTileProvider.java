package com.bridania.master.map.pro;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import com.bridania.master.map.MapConfiguration;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the map tiles that MapUpdater unzipped into the configuration's image folder, laid out
 * as zoom/x/y.png (the zoom folders ProOverlayManager reads its zoom range from). When the file
 * is missing, the same relative path is tried in the assets; a tile found in neither is NO_TILE.
 */
public class ProTileProvider implements TileProvider {

    private final AssetManager assetManager;
    private final String tileFolder;
    private final String assetFolder;

    public ProTileProvider(Context context, AssetManager assetManager, MapConfiguration mapConfiguration) {
        this.assetManager = assetManager;
        this.tileFolder = mapConfiguration.getFolder(context) + mapConfiguration.getImageResourceFolder();
        this.assetFolder = "maps/" + mapConfiguration.getAppId() + "/" + mapConfiguration.getUpdateKey() + "/"
                + mapConfiguration.getLocalKey() + "/" + mapConfiguration.getImageResourceFolder();
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        String relativePath = zoom + File.separator + x + File.separator + y + ".png";
        byte[] data = null;
        File file = new File(tileFolder, relativePath);
        try {
            if (file.exists()) {
                data = readAll(new FileInputStream(file));
            } else {
                data = readAll(assetManager.open(assetFolder + "/" + relativePath));
            }
        } catch (IOException e) {
            // no tile at this position
        }
        if (data == null) {
            return NO_TILE;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        return new Tile(bounds.outWidth, bounds.outHeight, data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
