package com.bridania.master.festtab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FestTabParserTest {

    @Test
    public void shippedTabFileListsItsTabsWithArguments() throws Exception {
        String json;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("tab_activities/lineup_tabs.json")) {
            json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        FestTabScreen screen = new FestTabParser().parseTabFile(json);

        assertEquals("Lineup", screen.title);
        assertEquals(0, screen.defaultTab);
        assertEquals(2, screen.festTabs.size());
        FestTab about = screen.festTabs.get(1);
        assertEquals("com.bridania.master.web.WebFragment", about.fragment);
        assertEquals("webview_url", about.args.get(0).key);
        assertEquals("boolean", about.args.get(1).type);
    }

    @Test
    public void missingOrBrokenFileGivesScreenWithoutTabs() {
        assertTrue(new FestTabParser().parseTabFile(null).festTabs.isEmpty());
        assertTrue(new FestTabParser().parseTabFile("[1,2]").festTabs.isEmpty());
    }
}
