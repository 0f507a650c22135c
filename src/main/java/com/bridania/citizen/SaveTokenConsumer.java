/*
 * Passes the emitted TokenResponse to Citizen.saveTokenResponse and then calls the listener. The
 * listener runs only if the save returns without throwing.
 */
package com.bridania.citizen;

import com.bridania.citizen.models.TokenResponse;

import io.reactivex.functions.Consumer;

final class SaveTokenConsumer implements Consumer {
    private final Citizen citizen;
    private final Citizen.OnCompleteListener listener;

    @Override
    public final void accept(Object value) {
        citizen.saveTokenResponse((TokenResponse) value);
        listener.onComplete();
    }

    SaveTokenConsumer(Citizen citizen, Citizen.OnCompleteListener listener) {
        this.citizen = citizen;
        this.listener = listener;
    }
}
