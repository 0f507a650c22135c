/*
 * Builds the intent for the retail tab screen from a caller-given string of category ids rather
 * than the full ordered list, dropping excluded categories as the parent's factory does. The
 * intent comes from the inherited createIntent, so it targets ConfigurableRetailTabActivity.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CustomRetailActivity extends ConfigurableRetailTabActivity {



    /**Create a standard intent with the given categories as tabs.*/
    public static Intent createStandardIntent(Context context, String extraCategories, String title) {
        boolean hasWhatsHot = PreferencesFactory.getGlobalPreferences().hasRetailWhatsHotEnabled();
        boolean hasMyMenu = PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled();

        //Get the names of the hidden pin categories
        String[] hiddenPOICategoryNames = context.getResources().getStringArray(R.array.poi_excluded_categories);

        //Get the array list of category ids
        List<Long> ids = Utils.convertStringToLongArrayList(extraCategories);

        // Removals act on this copy, so the parsed list is left unchanged.
        List<Long> newIds = new ArrayList<Long>();
        for(long id : ids) {
            newIds.add(id);
        }

        if(!PreferencesFactory.getActiveAppPreferences().shouldShowExcludedPOIs()) {
            for (int i = 0; i < hiddenPOICategoryNames.length; ++i) {
                try {
                    // Long.valueOf makes this remove(Object), dropping the first matching id; a
                    // failed lookup is printed and the next name is tried.
                    newIds.remove(Long.valueOf(ModelQueries.getPOICategoryIdFromCategoryName(DatabaseFactory.getAppDatabase(), hiddenPOICategoryNames[i]).longValue()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //Return the new intent
        return createIntent(context, newIds, hasWhatsHot, hasMyMenu, title);
    }
}
