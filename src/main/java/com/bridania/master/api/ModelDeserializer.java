/*
 * Rx flatMap step that turns the service's text reply into a Single model, treating a null, empty
 * or literal "null" reply as an error so the error consumer reports null to the callback.
 */
package com.bridania.master.api;

import io.reactivex.Single;
import io.reactivex.functions.Function;

final class ModelDeserializer implements Function {
    private final FestApiClient client;
    private final String modelType;

    @Override
    public final Object apply(Object response) {

        String json = (String) response;

        return (json != null) && !json.equals("null") && !json.isEmpty() ? client.createModelFromJson(this.modelType, json) : Single.error(new Exception());
    }

    ModelDeserializer(FestApiClient client, String modelType) {
        this.client = client;
        this.modelType = modelType;
    }
}
