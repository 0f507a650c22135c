/*
 * Turns the HTTP result of a package download into the work of applying it, as the
 * flatMapCompletable step of the update chain.
 */
package com.bridania.master.packager;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

import retrofit2.Response;

final class PackageResponseMapper implements Function<Response<String>, Completable> {
    private final PackageService service;
    private final int appId;

    PackageResponseMapper(PackageService service, int appId) {
        this.service = service;
        this.appId = appId;
    }

    @Override
    public final Completable apply(Response<String> stringResponse) throws Exception {
        io.reactivex.Completable res;
        // Only a 2xx response that has a network part with code 200 applies the body. A 2xx
        // answered without the network, or with any other network code, completes without touching
        // the data.
        if (stringResponse.isSuccessful()) {
            res = Completable.complete();
            if (stringResponse.raw().networkResponse() != null) {
                int code = stringResponse.raw().networkResponse().code();

                switch (code) {
                    case 200:
                        res = PackageService.applyPackage(stringResponse.body(), appId);
                        break;
                    default:
                        String message = "Not updating package: " + stringResponse.raw().networkResponse().code();
                        break;
                }
            }
        } else {
            // This failure goes to PackageErrorConsumer, which tries the bundled package instead.
            res = Completable.error(new Throwable("Unsuccessful package response."));
        }
        return res;
    }
}
