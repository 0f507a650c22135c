/*
 * RxJava error handler for form registration that shows a long toast with the generic failure
 * message and does not inspect the throwable.
 */
package com.bridania.master.form;

import android.widget.Toast;

import com.bridania.master.R;

import io.reactivex.functions.Consumer;

final class RegistrationErrorConsumer implements Consumer<Throwable> {
    private final FormFragment fragment;

    RegistrationErrorConsumer(FormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Throwable throwable) {
        Toast.makeText(fragment.getContext(), R.string.form_registration_unsuccessful, Toast.LENGTH_LONG).show();
    }
}
