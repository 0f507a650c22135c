package com.bridania.master.form;

import com.bridania.master.form.models.Form;
import com.bridania.master.form.models.items.EditLineText;
import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.models.items.SingleLineNumeric;
import com.bridania.master.form.models.items.SingleSelection;
import com.bridania.master.form.models.items.Toggle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormParserTest {

    private static String asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void signUpFormIsReadIntoTypedItems() throws Exception {
        Form form = new FormParser().parseJson(asset("forms/signup_form.json"));

        assertEquals(1, form.getAppFormId());
        assertEquals("Join the festival club", form.getHeader().getTitle());
        assertEquals(4, form.getSectionList().size());
        List<FormItem> name = form.getSectionList().get(0).getFormItemList();
        assertEquals(50, name.get(0).getWidth());
        assertTrue(name.get(0).isRequired());

        EditLineText email = (EditLineText) form.getSectionList().get(1).getFormItemList().get(0);
        assertEquals("Email", email.getItemId());
        assertTrue("name@example.com".matches(email.getValidationRegex()));

        List<FormItem> about = form.getSectionList().get(2).getFormItemList();
        assertEquals(120, ((SingleLineNumeric) about.get(0)).getMaximimum());
        assertEquals(4, ((SingleSelection) about.get(1)).getOptions().size());
        assertTrue(((Toggle) form.getSectionList().get(3).getFormItemList().get(0)).isDefaultValue());

        assertEquals("terms and conditions", form.getTermsAndConditions().get(0).getLinkText());
        assertEquals("Sign up", form.getSubmitButton().getText());
    }

    @Test
    public void unknownItemTypesAreSkippedAndBrokenFilesGiveNull() {
        Form form = new FormParser().parseJson("{\"AppFormId\":2,\"Sections\":[{\"SectionId\":\"a\",\"Items\":["
                + "{\"ItemId\":\"x\",\"Type\":\"Signature\"},{\"ItemId\":\"y\",\"Type\":\"Toggle\"}]}]}");
        List<FormItem> items = form.getSectionList().get(0).getFormItemList();
        assertEquals(1, items.size());
        assertEquals(FormItemType.TOGGLE, items.get(0).getType());

        assertNull(new FormParser().parseJson("<html>not found</html>"));
    }
}
