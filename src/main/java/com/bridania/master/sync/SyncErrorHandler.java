/*
 * Any error emitted by the sync request is forwarded to SyncService.ignoreSyncError, which has an
 * empty body. Sync failures are therefore dropped without reaching the user.
 */
package com.bridania.master.sync;

import io.reactivex.functions.Consumer;

// Error consumer for the sync request started by SyncService.
final class SyncErrorHandler implements Consumer {
    /**
     * Stateless, so one shared instance serves every subscription.
     */
    static final Consumer INSTANCE = new SyncErrorHandler();

    private SyncErrorHandler() {}

    @Override
    public final void accept(Object throwable) throws Exception {
        SyncService.ignoreSyncError();
    }
}
