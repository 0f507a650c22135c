/*
 * Builds a tabbed screen from a JSON description named by the FILE_NAME intent extra. The file is
 * fetched for the active app id, the "tab_activities" folder and the best-matching language.
 * FestTabParser turns it into a title, a tab list and a default tab. Each tab becomes a fragment
 * created from a class name, with arguments built from typed key/value entries. Two callbacks
 * switch to the lineup tab or the eat/drink tab.
 */
package com.bridania.master.festtab;

import android.os.Bundle;
import android.view.View;

import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.lineup.schedule.ScheduleCallback;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FestTabActivity extends PagerActivity implements ScheduleCallback, MyMenuFragment.Callback {
    private final String assetsFolder = "tab_activities";
    public static final String FILE_NAME  = "file_name";

    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field so getFileName can report which tab file built this screen.
        fileName = getIntent().getStringExtra(FILE_NAME);

        AssetFile assetFile = new AssetFile();
        assetFile.setAppId(PreferencesFactory.getGlobalPreferences().getActiveAppId());
        assetFile.setFileName(fileName);
        assetFile.setAssetsFolder(assetsFolder);
        assetFile.setLanguageCode(LanguageUtils.getBestMatchLanguage());

        String json = FileFetcher.getCachedJsonFile(this, assetFile);

        FestTabParser parser = new FestTabParser();
        FestTabScreen screen = parser.parseTabFile(json);

        setTitle(screen.title);

        SimpleFragmentPagerAdapter adapterPager = buildPagerAdapter(screen.festTabs);

        // With only one surviving tab the tab strip is hidden. Tabs dropped in buildPagerAdapter
        // count toward this too.
        if (adapterPager.getCount() == 1) {
            mTabLayout.setVisibility(View.GONE);
        }

        setPagerAdapter(adapterPager);
        setOffscreenPageLimit(4);
        setSelectedNavigationIndex(screen.defaultTab);
    }

    private SimpleFragmentPagerAdapter buildPagerAdapter(List<FestTab> festTabs) {

        List<SimpleFragmentPagerAdapter.FragmentParams> fragments = new ArrayList<>();
        SimpleFragmentPagerAdapter.FragmentParams fragmentParams;


        for (FestTab festTab: festTabs) {
            try {
                // festTab.fragment must be a fully qualified class name. An unknown class, or a
                // bad argument from buildFragmentArgs, is caught and printed, and that tab is
                // skipped, so the pager can have fewer tabs than the file lists.
                Class<?> fragmentClass = Class.forName(festTab.fragment);
                Bundle bundle = buildFragmentArgs(festTab);

                fragmentParams = new SimpleFragmentPagerAdapter.FragmentParams(fragmentClass, festTab.name, festTab.name, bundle);
                fragments.add(fragmentParams);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new SimpleFragmentPagerAdapter(this, fragments);
    }

    private static Bundle buildFragmentArgs(FestTab festTab) {
        Bundle bundle = new Bundle();

        // Handles five type tags: string, int, long, long_array and boolean. An entry with any
        // other tag is silently left out of the bundle.
        if (festTab.args != null && festTab.args.size() > 0) {
            for (FestTabArgs args : festTab.args) {
                if (args.type.equals("string")) {
                    bundle.putString(args.key, args.value);

                } else if (args.type.equals("int")) {
                    // For example, type "int" with value "42" gives putInt(key, 42). A non-numeric
                    // value throws NumberFormatException, which drops the whole tab in
                    // buildPagerAdapter.
                    bundle.putInt(args.key, Integer.parseInt(args.value));

                } else if (args.type.equals("long")) {
                    bundle.putLong(args.key, Long.parseLong(args.value));

                } else if (args.type.equals("long_array")) {
                    long[] array = Utils.convertStringToLongArray(args.value);
                    bundle.putLongArray(args.key, array);

                } else if (args.type.equals("boolean")) {
                    // Boolean.valueOf is true only for "true" in any case. Any other text,
                    // including "1" or "yes", gives false.
                    bundle.putBoolean(args.key, Boolean.valueOf(args.value));
                }
            }
        }

        return bundle;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void onClickLineup() {
        SimpleFragmentPagerAdapter pagerAdapter = (SimpleFragmentPagerAdapter)getPagerAdapter();
        // The page is looked up by the enum constant's name, the string "LINEUP".
        int position = pagerAdapter.getPosition(AppPreferences.LineupTab.LINEUP.name());

        setSelectedNavigationIndex(position);
    }

    @Override
    public void onClickGoToMenuItemTab() {
        // The target index comes from app preferences rather than from this screen's tab list, so
        // it must agree with the tab order in the file.
        int eatDrinkIndex = PreferencesFactory.getActiveAppPreferences().getEatDrinkIndex();
        setSelectedNavigationIndex(eatDrinkIndex);
    }
}
