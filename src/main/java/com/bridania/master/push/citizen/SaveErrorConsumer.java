/*
 * Error handler for a save request: any throwable leads to the retry dialog, so network failures
 * and unexpected exceptions are offered the same retry.
 */
package com.bridania.master.push.citizen;

import io.reactivex.functions.Consumer;

final class SaveErrorConsumer implements Consumer {
    private final LiveChatPushTagSelectionFragment fragment;

    @Override
    public final void accept(Object throwable) {
        fragment.showSaveErrorDialog();
    }

    SaveErrorConsumer(LiveChatPushTagSelectionFragment liveChatPushTagSelectionFragment) {
        this.fragment = liveChatPushTagSelectionFragment;
    }
}
