// Stand-in for Google Play services (a host program not available here): the view that holds a
// GoogleMap. It draws nothing; it hands out its map, tells the map its size and passes taps and long
// presses on to it. The lifecycle calls that a map view must be given have nothing to do.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getResources().getDisplayMetrics().density;
        map.setViewSize(w / density, h / density);
    }

    /** A tap lands on the open info window of a marker, as on the real map. */
    @Override
    public boolean performClick() {
        return map.tap() | super.performClick();
    }

    /** A long press at (x, y) pixels reaches the map's long-click listener with the point there. */
    @Override
    public boolean performLongClick(float x, float y) {
        float density = getResources().getDisplayMetrics().density;
        return map.longPress(x / density, y / density) | super.performLongClick(x, y);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
