/*
 * Shared error handler for the setDeviceEndpoint request: any error it receives clears the
 * CoLocator posted-token flag.
 */
package com.bridania.master.colocator;

import io.reactivex.functions.Consumer;

final class PostTokenErrorConsumer implements Consumer {

    final static Consumer instance = new PostTokenErrorConsumer();

    private PostTokenErrorConsumer(){}

    @Override
    public final void accept(Object t) throws Exception {
        CoLocatorManager.clearPostedTokenFlag();
    }

}
