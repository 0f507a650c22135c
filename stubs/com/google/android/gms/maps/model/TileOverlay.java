// Stand-in for Google Play services (a host program not available here): a tile overlay kept by its
// GoogleMap. Tiles are asked of the provider when read and kept until the cache is cleared.
package com.google.android.gms.maps.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TileOverlay {
    private final List<TileOverlay> owner;
    private final TileProvider tileProvider;
    private final Map<String, Tile> cache = new HashMap<>();
    private boolean visible;

    public TileOverlay(List<TileOverlay> owner, TileOverlayOptions options) {
        this.owner = owner;
        this.tileProvider = options.tileProvider;
        this.visible = options.visible;
    }

    public Tile getTile(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        if (!cache.containsKey(key)) {
            cache.put(key, tileProvider.getTile(x, y, zoom));
        }
        return cache.get(key);
    }

    public void clearTileCache() {
        cache.clear();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
