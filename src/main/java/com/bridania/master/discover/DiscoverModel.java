package com.bridania.master.discover;

import com.bridania.master.modelcore.Model;

/**
 * A model that can be shown as a tile on the discover screen.
 */
public interface DiscoverModel {

    public long getId();

    public Model.ModelType getModelType();

    public String getDiscoverTitle();

    public String getDiscoverImageUrl();
}
