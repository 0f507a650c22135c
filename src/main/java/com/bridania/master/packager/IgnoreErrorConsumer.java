/*
 * Shared error handler that swallows any Throwable; it serves as the subscriber's error callback,
 * so a failed package update ends quietly.
 */
package com.bridania.master.packager;

import io.reactivex.functions.Consumer;

final class IgnoreErrorConsumer implements Consumer<Throwable> {
    static final Consumer<Throwable> INSTANCE = new IgnoreErrorConsumer();

    private IgnoreErrorConsumer(){}

    @Override
    public final void accept(Throwable throwable) throws Exception {
        PackageService.doNothing();
    }
}
