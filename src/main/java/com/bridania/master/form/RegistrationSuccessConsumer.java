/*
 * Handles the HTTP response of a form registration. A success status marks the form completed and
 * switches the fragment to its finished layout. Any other status shows the server's
 * ResponseMessage, or a generic failure toast.
 */
package com.bridania.master.form;

import android.widget.Toast;

import com.bridania.master.R;

import io.reactivex.functions.Consumer;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

final class RegistrationSuccessConsumer implements Consumer<Response<ResponseBody>> {
    private final FormFragment fragment;
    private final int formId;

    RegistrationSuccessConsumer(FormFragment fragment, int formId) {
        this.fragment = fragment;
        this.formId = formId;
    }

    @Override
    public final void accept(Response<ResponseBody> response) throws IOException, JSONException {
        if (response.isSuccessful()) {
            FormUtils.setCompletedForm(formId);

            fragment.hideProgress();
            fragment.showFinishedLayout();
        } else {
            // The error body must be a JSON object; otherwise the JSONException propagates out of
            // accept.
            final JSONObject body = new JSONObject(response.errorBody().string());

            // isNull is true both when the key is missing and when it holds JSON null.
            if (!body.isNull("ResponseMessage")) {
                Toast.makeText(fragment.getContext(), body.getString("ResponseMessage"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(fragment.getContext(), R.string.form_registration_unsuccessful, Toast.LENGTH_LONG).show();
            }
        }
    }
}
