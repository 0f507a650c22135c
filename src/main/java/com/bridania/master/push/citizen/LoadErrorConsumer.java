/*
 * Error handler for the settings fetch: any throwable is ignored as such and answered with the
 * dialog that closes the screen.
 */
package com.bridania.master.push.citizen;

import io.reactivex.functions.Consumer;

final class LoadErrorConsumer implements Consumer {
    private final LiveChatPushTagSelectionFragment fragment;

    @Override
    public final void accept(Object throwable) {
        fragment.showLoadErrorDialog();
    }

    LoadErrorConsumer(LiveChatPushTagSelectionFragment liveChatPushTagSelectionFragment) {
        this.fragment = liveChatPushTagSelectionFragment;
    }
}
