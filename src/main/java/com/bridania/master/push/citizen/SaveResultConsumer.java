/*
 * Outcome handler for a save request: a successful HTTP status closes the screen, and any other
 * status shows the retry dialog. The response body is never read.
 */
package com.bridania.master.push.citizen;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

final class SaveResultConsumer implements Consumer {
    private final LiveChatPushTagSelectionFragment fragment;

    @Override
    public final void accept(Object response) {
        Response resp = (Response) response;
        if (resp.isSuccessful()) {
            // Done!
            fragment.finishScreen();
        } else {
            fragment.showSaveErrorDialog();
        }
    }

    SaveResultConsumer(LiveChatPushTagSelectionFragment liveChatPushTagSelectionFragment) {
        this.fragment = liveChatPushTagSelectionFragment;
    }
}
