/*
 * Shows a map on a GoogleMap either as tiles or as one ground image, choosing by camera zoom. init
 * reads the lowest and highest zoom from numeric folder names under the map's image folder,
 * replaces any earlier tile and ground overlays, then sets the mode from the current zoom and
 * applies visibility. onCameraChange repeats those last two steps on each camera move. updateMode
 * and updateOverlayVisibility share mode and previousMode, so overlays are only touched when the
 * mode changes. SavedState carries the modes, zoom range and configuration through a parcel;
 * restoring it does not rebuild or show overlays.
 */
package com.bridania.master.map.pro;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.map.MapConfiguration;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;
import java.io.FileFilter;

/**
 * This class handles the display of both the tiled map images and the single ground overlay. It does this by
 * manually setting which overlay is visible based on the current zoom of the map.
 * <p>
 * This class is able to store its state to a Parcelable, and can be restored from it.
 */
public class ProOverlayManager {


    @SuppressWarnings("unused")
    static final private String TAG = ProOverlayManager.class.getSimpleName();
    private AssetManager assetManager;

    private MapConfiguration mapConfiguration;
    /**
     * Lowest and highest zoom folders found. Both stay 0 until init finds the map folder, and
     * become -1 if that folder holds no zoom folders.
     */
    private int minZoom;
    private int maxZoom;
    private TileOverlay tileOverlay;
    /**
     * Current and last mode; updateMode always copies mode into previousMode before choosing a new
     * one.
     */
    private MODE mode;
    private MODE previousMode;
    private GroundOverlay groundOverlay;
    private Context context;
    private GoogleMap googleMap;


    public ProOverlayManager(Context context, AssetManager assetManager, MapConfiguration mapConfiguration, GoogleMap googleMap) {
        this.context = context;
        this.assetManager = assetManager;
        this.mapConfiguration = mapConfiguration;
        this.googleMap = googleMap;
    }

    public void init(float currentZoom) {
        this.mapConfiguration.updateMyself();

        // With both reset to None, the next updateMode leaves previousMode at None and sets mode
        // to tiles or ground image, so the first updateOverlayVisibility always applies.
        this.mode = MODE.None;
        this.previousMode = MODE.None;

        final boolean hasGroundOverlay = hasGroundOverlayFile();
        // loop through the files in the map directory
        // find zoom levels using the directory names
        // inside the map folder there will be folders named by zoom level (ie: "13", "14", "15", etc...)
        // figure out what min zoom and what max zoom is.
        File mapDir = new File(this.mapConfiguration.getFolder(this.context) +
                this.mapConfiguration.getImageResourceFolder());

        if (mapDir.exists()) {
            // there are files, get the min and max folders
            File[] zoomFolders = mapDir.listFiles(new FileFilter() {

                // Only subdirectories whose names parse as integers count: "13", "14" and "15" are
                // kept, while a folder named "tiles" or a plain file named "13" is dropped.
                @Override
                public boolean accept(File file) {
                    if (file.isDirectory()) {
                        try {
                            // try to get the folder name as an int
                            // if it works, it's a zoom level folder
                            Integer.valueOf(file.getName());
                            return true;
                        } catch (NumberFormatException e) {
                            // the folder is not a zoom level folder
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });
            if (zoomFolders != null) {
                this.minZoom = -1;
                this.maxZoom = -1;
                for (File f : zoomFolders) {
                    int z = Integer.valueOf(f.getName());
                    // -1 marks that no folder has been read yet, so the first one seeds both
                    // bounds. Example: folders 15, 13, 14 give minZoom 13 and maxZoom 15.
                    if (this.minZoom == -1 || this.maxZoom == -1) {
                        this.minZoom = z;
                        this.maxZoom = z;
                    }
                    if (z < this.minZoom)
                        this.minZoom = z;
                    if (z > this.maxZoom)
                        this.maxZoom = z;
                }
            }
        }
        try {
            // The old overlay is removed before a new one is added, so repeated init calls do not
            // stack tile layers on the map.
            if (this.tileOverlay != null) {
                this.tileOverlay.clearTileCache();
                this.tileOverlay.remove();
                this.tileOverlay = null;
            }
            // If memory runs out here the error is swallowed and tileOverlay stays null; the
            // visibility code checks for null.
            this.tileOverlay = this.googleMap.addTileOverlay(
                    new TileOverlayOptions().tileProvider(
                            new ProTileProvider(this.context, this.assetManager, this.mapConfiguration)));
        } catch (OutOfMemoryError e) {
        }
        if (this.groundOverlay != null) {
            this.groundOverlay.remove();
            this.groundOverlay = null;
        }
        // The ground image is added only when its file exists on disk; a failure leaves
        // groundOverlay null.
        if (hasGroundOverlay) {
            try {
                this.groundOverlay = this.googleMap.addGroundOverlay(new GroundOverlayOptions()
                        .image(BitmapDescriptorFactory.fromPath(this.mapConfiguration.getGroundOverlayPath(this.context)))
                        .positionFromBounds(this.mapConfiguration.getGroundOverlayLatLngBounds()));
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.updateMode(currentZoom);
        this.updateOverlayVisibility();
    }

    private boolean hasGroundOverlayFile() {
        return new File(this.mapConfiguration.getGroundOverlayPath(this.context)).exists();
    }

    /**
     * A zoom below minZoom chooses the ground image and any other zoom chooses the tiles. With
     * minZoom 13, zoom 12.5 gives GroundOverlay and 13.0 gives TileOverlay. Hybrid and None are
     * never chosen here.
     */
    private void updateMode(float z) {
        this.previousMode = this.mode;
        if (z < this.minZoom) {
            this.mode = MODE.GroundOverlay;
        } else {
            this.mode = MODE.TileOverlay;
        }
    }

    public void onCameraChange(CameraPosition position) {
        this.updateMode(position.zoom);
        this.updateOverlayVisibility();
    }

    private void updateOverlayVisibility() {
        // Nothing is done unless the mode changed, so repeated camera moves on the same side of
        // minZoom leave the overlays alone.
        if (this.mode != this.previousMode) {
            if (this.googleMap == null) {
                return;
            }
            switch (this.mode) {
                case TileOverlay:
                    if (this.tileOverlay != null && !this.tileOverlay.isVisible()) {
                        this.tileOverlay.setVisible(true);
                    }
                    if (this.groundOverlay != null && this.groundOverlay.isVisible()) {
                        this.groundOverlay.setVisible(false);
                    }
                    break;
                case GroundOverlay:
                    if (this.tileOverlay != null && this.tileOverlay.isVisible()) {
                        this.tileOverlay.setVisible(false);
                    }
                    if (this.groundOverlay != null && !this.groundOverlay.isVisible()) {
                        this.groundOverlay.setVisible(true);
                    }
                    break;
                // Any other mode, such as Hybrid or None, hides both overlays.
                default:
                    if (this.tileOverlay != null && this.tileOverlay.isVisible()) {
                        this.tileOverlay.setVisible(false);
                    }
                    if (this.groundOverlay != null && this.groundOverlay.isVisible()) {
                        this.groundOverlay.setVisible(false);
                    }
                    break;
            }
        }
    }

    /**
     * Snapshots the modes, zoom range and configuration; the overlays themselves are not saved.
     */
    public Parcelable saveInstanceState() {
        return new SavedState(this);
    }

    /**
     * The state must be one returned by saveInstanceState, or the cast fails. Overlays are left
     * untouched, so init must still run to show anything, and init resets both modes to None.
     */
    public void restoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        this.previousMode = savedState.previousMode;
        this.mode = savedState.mode;

        this.maxZoom = savedState.maxZoom;
        this.minZoom = savedState.minZoom;
        this.mapConfiguration = savedState.mapConfiguration;
    }

    public static class SavedState implements Parcelable {

        private MODE previousMode;
        private MODE mode;

        private boolean groundOverlayExists;

        private int maxZoom;
        private int minZoom;

        private boolean overlayFlag;

        private MapConfiguration mapConfiguration;

        /**
         * groundOverlayExists reflects whether the file exists at the time of saving.
         */
        private SavedState(ProOverlayManager overlayManager) {
            this.previousMode = overlayManager.previousMode;
            this.mode = overlayManager.mode;

            this.groundOverlayExists = overlayManager.hasGroundOverlayFile();

            this.maxZoom = overlayManager.maxZoom;
            this.minZoom = overlayManager.minZoom;

            this.mapConfiguration = overlayManager.mapConfiguration;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side
         * without the other misreads every later value.
         */
        SavedState(Parcel in) {
            // Modes are stored as ordinals, so reordering MODE changes what a saved state restores
            // to.
            this.previousMode = MODE.values()[in.readInt()];
            this.mode = MODE.values()[in.readInt()];

            this.groundOverlayExists = in.readInt() == 1;

            this.maxZoom = in.readInt();
            this.minZoom = in.readInt();

            this.overlayFlag = in.readInt() == 1;

            this.mapConfiguration = in.readParcelable(MapConfiguration.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.previousMode.ordinal());
            dest.writeInt(this.mode.ordinal());
            dest.writeInt(this.groundOverlayExists ? 1 : 0);
            dest.writeInt(this.maxZoom);
            dest.writeInt(this.minZoom);
            dest.writeInt(this.overlayFlag ? 1 : 0);
            dest.writeParcelable(mapConfiguration, flags);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public enum MODE {
        TileOverlay,
        GroundOverlay,
        Hybrid,
        None
    }
}
