package com.bridania.master.map.pro.pin;

import com.bridania.master.modelcore.Model;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * This class is a pin for iMaps Pro and holds the Model it stands for.
 *
 * It can also be grouped with other pins so that the map does not become confusing.
 */
public class ProPin {

    /**
     * The model this pin stands for; node models read its id for each pin in a group.
     */
    public Model model;

    public boolean isGrouped;
    public String title;
    public String snippet;
    public int pinColor;
    public LatLng latLng;
    public Marker marker;

    @Override
    public boolean equals(Object object){
        if(object instanceof ProPin){
            // Two pins are equal when their coordinates are equal; the model, title and grouping
            // are not compared. Both pins need a non-null latLng.
            return ((ProPin) object).latLng.equals(this.latLng);
        }
        return super.equals(object);
    }
}
