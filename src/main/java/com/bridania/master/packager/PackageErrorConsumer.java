/*
 * Runs when a package download or apply fails. It applies an empty body, which makes applyPackage
 * fall back to the bundled asset package on first run and otherwise changes nothing.
 */
package com.bridania.master.packager;

import io.reactivex.functions.Consumer;

final class PackageErrorConsumer implements Consumer<Throwable> {
    private final PackageService service;
    private final int appId;

    PackageErrorConsumer(PackageService service, int appId) {
        this.service = service;
        this.appId = appId;
    }

    @Override
    public final void accept(Throwable throwable) throws Exception {
        throwable.getMessage();
        PackageService.applyPackage("", appId);
    }
}
