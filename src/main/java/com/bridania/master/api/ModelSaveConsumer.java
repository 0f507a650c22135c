/*
 * Success handler for fetchAndSaveItem: saves the fetched model into the app's database, then
 * reports it to the callback; a null model is reported as null without saving.
 */
package com.bridania.master.api;

import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;

import io.reactivex.functions.Consumer;

final class ModelSaveConsumer implements Consumer {
    private final FestApiClient client;
    private final FestApiClient.FestApiCallback callback;
    private final int appId;
    private final String modelType;

    @Override
    public final void accept(Object result) {

        FestModel festModel = (FestModel) result;

        if (festModel == null) {
            this.callback.onComplete(null);
        } else {
            FestApiClient.saveModel(festModel, appId);

            // The checks match exactly, so only the lowercase types "stage" and "mappin" also
            // store their address row, after the parent model.
            if (modelType.equals("stage")) {
                final StageAddress stageAddress = ((Stage) festModel).getStageAddress();
                if (stageAddress != null) {
                    FestApiClient.saveModel(stageAddress, appId);
                }
            } else if (modelType.equals("mappin")) {
                final MapPinAddress address = ((POI) festModel).getMapPinAddress();
                if (address != null) {
                    FestApiClient.saveModel(address, appId);
                }
            }
            // The callback is called only after every insert has run.
            this.callback.onComplete(festModel);
        }
    }

    ModelSaveConsumer(FestApiClient client, FestApiClient.FestApiCallback callback, int appId, String modelType) {
        this.client = client;
        this.callback = callback;
        this.appId = appId;
        this.modelType = modelType;
    }
}
