/*
 * Error handler for fetchAndSaveItem: it ignores the error and reports completion by passing null
 * to the callback.
 */
package com.bridania.master.api;

import io.reactivex.functions.Consumer;

final class CompletionConsumer implements Consumer {
    private final FestApiClient.FestApiCallback callback;

    @Override
    public final void accept(Object error) throws Exception {
        FestApiClient.notifyComplete(this.callback);
    }

    CompletionConsumer(FestApiClient.FestApiCallback callback) {
        this.callback = callback;
    }
}
