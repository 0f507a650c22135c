package com.bridania.master.search;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SearchDatabaseHelperTest {

    @Test
    public void indexedWordsAreFoundByPrefix() {
        SearchResult result = new SearchResult();
        result.setKey("The Beatles");
        result.setType(SearchDatabaseHelper.ARTIST_TYPE);
        result.setEntityId(42);
        result.setWords("beatles liverpool");

        new SearchDatabaseHelper(RuntimeEnvironment.getApplication())
                .addSearchResults(Collections.singletonList(result));

        SearchDatabaseHelper helper = new SearchDatabaseHelper(RuntimeEnvironment.getApplication());
        Cursor cursor = helper.getWordMatches("beat", null);
        assertNotNull(cursor);
        assertEquals("The Beatles", cursor.getString(cursor.getColumnIndex(SearchDatabaseHelper.COL_DEFINITION)));
        assertEquals(42, cursor.getLong(cursor.getColumnIndex(SearchDatabaseHelper.COL_ENTITY_ID)));
        cursor.close();
        assertNull(helper.getWordMatches("stones", null));
    }
}
