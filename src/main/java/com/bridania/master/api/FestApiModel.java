/*
 * Maps a model type name from the API to a parser that builds the matching FestModel from JSON,
 * and to its Model.ModelType. getModel picks a constant from the lowercased name, and each
 * constant constructs its model class from the raw JSON string.
 */
package com.bridania.master.api;

import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;

public enum FestApiModel {
    NEWS {
        @Override
        public final FestModel deserialize(String json) {
            return new News(json);
        }

        @Override
        public final Model.ModelType getModelType() {
            return Model.ModelType.NEWS;
        }
    },
    ARTIST {
        @Override
        public final FestModel deserialize(String json) {
            return new Artist(json);
        }

        @Override
        public final Model.ModelType getModelType() {
            return Model.ModelType.ARTIST;
        }
    },
    EVENT {
        @Override
        public final FestModel deserialize(String json) {
            return new Event(json);
        }

        @Override
        public final Model.ModelType getModelType() {
            return Model.ModelType.EVENT;
        }
    },
    STAGE {
        @Override
        public final FestModel deserialize(String json) {
            return new Stage(json);
        }

        @Override
        public final Model.ModelType getModelType() {
            return Model.ModelType.STAGE;
        }
    },
    POI {
        @Override
        public final FestModel deserialize(String json) {
            return new POI(json);
        }

        @Override
        public final Model.ModelType getModelType() {
            return Model.ModelType.POI;
        }
    };

    /**
     * Matching ignores case, so "Stage" and "STAGE" both give STAGE; the API name "mappin" maps to
     * POI, unknown names give null, and a null name throws NullPointerException.
     */
    public static FestApiModel getModel(String modelName) {
        switch (modelName.toLowerCase()) {
            case "news":
                return NEWS;
            case "artist":
                return ARTIST;
            case "event":
                return EVENT;
            case "stage":
                return STAGE;
            case "mappin":
                return POI;
            default:
                return null;
        }
    }

    /**
     * Each constant passes the whole JSON string to its model class's constructor.
     */
    public abstract FestModel deserialize(String json);

    public abstract Model.ModelType getModelType();
}
