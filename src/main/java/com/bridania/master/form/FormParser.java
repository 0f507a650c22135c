package com.bridania.master.form;

import com.bridania.master.form.models.Form;
import com.bridania.master.form.models.Header;
import com.bridania.master.form.models.Section;
import com.bridania.master.form.models.SubmitButton;
import com.bridania.master.form.models.TermsAndConditions;
import com.bridania.master.form.models.items.EditLineText;
import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.models.items.SingleLineNumeric;
import com.bridania.master.form.models.items.SingleSelection;
import com.bridania.master.form.models.items.Toggle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a form file:
 * {"AppFormId":1, "Required":false, "ViewTitle":"..", "Header":{..}, "Sections":[{"SectionId":"..",
 * "Items":[{"ItemId":"..","Type":"EditLineText",..}]}], "TermsAndConditions":[{..}], "SubmitButton":{..}}.
 * Each item is read into the model class its Type names; items of another type are skipped.
 */
public class FormParser {

    /**
     * Returns null when the text is not a form object.
     */
    public Form parseJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            Form form = new Form();
            form.setAppFormId(root.optInt("AppFormId"));
            form.setRequired(root.optBoolean("Required"));
            form.setViewTitle(root.optString("ViewTitle", null));

            JSONObject header = root.optJSONObject("Header");
            if (header != null) {
                form.setHeader(JsonUtils.fromJson(header.toString(), Header.class));
            }

            List<Section> sections = new ArrayList<>();
            JSONArray sectionsJson = root.optJSONArray("Sections");
            for (int i = 0; sectionsJson != null && i < sectionsJson.length(); i++) {
                sections.add(parseSection(sectionsJson.getJSONObject(i)));
            }
            form.setSectionList(sections);

            List<TermsAndConditions> terms = new ArrayList<>();
            JSONArray termsJson = root.optJSONArray("TermsAndConditions");
            for (int i = 0; termsJson != null && i < termsJson.length(); i++) {
                terms.add(JsonUtils.fromJson(termsJson.getJSONObject(i).toString(), TermsAndConditions.class));
            }
            form.setTermsAndConditions(terms);

            JSONObject submit = root.optJSONObject("SubmitButton");
            if (submit != null) {
                form.setSubmitButton(JsonUtils.fromJson(submit.toString(), SubmitButton.class));
            }
            return form;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Section parseSection(JSONObject sectionJson) throws JSONException {
        Section section = new Section();
        section.setSectionId(sectionJson.optString("SectionId", null));
        ArrayList<FormItem> items = new ArrayList<>();
        JSONArray itemsJson = sectionJson.optJSONArray("Items");
        for (int i = 0; itemsJson != null && i < itemsJson.length(); i++) {
            String itemJson = itemsJson.getJSONObject(i).toString();
            FormItem probe = JsonUtils.fromJson(itemJson, EditLineText.class);
            Class<? extends FormItem> itemClass = itemClass(probe.getType());
            if (itemClass != null) {
                items.add(JsonUtils.fromJson(itemJson, itemClass));
            }
        }
        section.setFormItemList(items);
        return section;
    }

    private static Class<? extends FormItem> itemClass(FormItemType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case EDIT_LINE_TEXT:
                return EditLineText.class;
            case SINGLE_LINE_NUMERIC:
                return SingleLineNumeric.class;
            case SINGLE_SELECTION:
                return SingleSelection.class;
            case TOGGLE:
                return Toggle.class;
            default:
                return null;
        }
    }
}
