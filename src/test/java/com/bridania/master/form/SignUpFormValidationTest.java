package com.bridania.master.form;

import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;

import com.bridania.master.form.models.Form;
import com.bridania.master.form.views.EditLineTextView;
import com.bridania.master.form.views.SingleLineNumericView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sign-up form's fields, as parsed and drawn, refuse empty required answers, a malformed
 * e-mail and an age out of range.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpFormValidationTest {

    @Test
    public void requiredFieldsAreCheckedByTheirRules() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.support.v7.appcompat.R.style.Theme_AppCompat);
        String json;
        try (InputStream in = context.getAssets().open("forms/signup_form.json")) {
            json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Form form = new FormParser().parseJson(json);

        EditLineTextView email = new EditLineTextView(context, form.getSectionList().get(1).getFormItemList().get(0));
        email.getView();
        assertFalse(email.isValid());
        email.setResponse("not-an-address");
        assertFalse(email.isValid());
        email.setResponse("ada@example.com");
        assertTrue(email.isValid());

        SingleLineNumericView age = new SingleLineNumericView(context, form.getSectionList().get(2).getFormItemList().get(0));
        age.getView();
        age.setResponse("7");
        assertFalse(age.isValid());
        age.setResponse("30");
        assertTrue(age.isValid());
    }
}
