package com.bridania.master.developer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordedRuleObjectDaoTest {

    @Before
    public void initDbFlow() {
        // as MyApplication.onCreate does
        FlowManager.init(new FlowConfig.Builder(RuntimeEnvironment.getApplication())
                .openDatabasesOnInit(true).build());
    }

    private static RecordedRuleObject rule(long ruleId, String name, RecordedRuleObject.Type type, long timestamp) {
        RecordedRuleObject rule = new RecordedRuleObject();
        rule.setRuleId(ruleId);
        rule.setName(name);
        rule.setType(type);
        rule.setTimestamp(timestamp);
        RecordedRuleObjectDao.saveItem(rule);
        return rule;
    }

    @Test
    public void rulesAreSavedListedAndFilteredInSqlite() {
        RecordedRuleObject gate = rule(7, "Main gate", RecordedRuleObject.Type.beacon, 100);
        RecordedRuleObject stage = rule(8, "Stage fence", RecordedRuleObject.Type.geo, 200);
        RecordedRuleObject again = rule(7, "Main gate", RecordedRuleObject.Type.beacon, 300);
        assertTrue(gate.getId() > 0 && stage.getId() > gate.getId() && again.getId() > stage.getId());

        List<RecordedRuleObject> all = RecordedRuleObjectDao.getAll();
        assertEquals(3, all.size());
        assertEquals(again.getId(), all.get(0).getId());
        assertEquals("Stage fence", all.get(1).getName());
        assertEquals(RecordedRuleObject.Type.geo, all.get(1).getType());
        assertEquals(200, all.get(1).getTimestamp());

        assertEquals(8, RecordedRuleObjectDao.getItem(stage.getId()).getRuleId());
        assertEquals(2, RecordedRuleObjectDao.getRulesForRuleIds(new long[]{7}).size());
        assertEquals(3, RecordedRuleObjectDao.getRulesForRuleIds(new long[]{8, 7}).size());
        assertEquals(1, RecordedRuleObjectDao.getRulesForName("Stage%").size());
        assertEquals(2, RecordedRuleObjectDao.getRulesForType(RecordedRuleObject.Type.beacon).size());
        List<RecordedRuleObject> between = RecordedRuleObjectDao.getRulesBetweenTimestamps(100, 300);
        assertEquals(1, between.size());
        assertEquals(stage.getId(), between.get(0).getId());

        // saving a stored row again updates it in place
        stage.setName("Stage B fence");
        RecordedRuleObjectDao.saveItem(stage);
        assertEquals(3, RecordedRuleObjectDao.getAll().size());
        assertEquals("Stage B fence", RecordedRuleObjectDao.getItem(stage.getId()).getName());

        // the rows are in the SQLite file named by ProximityDatabase
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("RecordedRules.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT name FROM RecordedRuleObject WHERE id = ?",
                new String[]{String.valueOf(stage.getId())});
        assertTrue(cursor.moveToFirst());
        assertEquals("Stage B fence", cursor.getString(0));
        cursor.close();
        db.close();
    }

    @Test
    public void rulesAreRemovedOneByOneAndAll() {
        RecordedRuleObject first = rule(1, "One", RecordedRuleObject.Type.geo, 10);
        RecordedRuleObject second = rule(2, "Two", null, 20);

        RecordedRuleObjectDao.removeItem(first.getId());
        assertNull(RecordedRuleObjectDao.getItem(first.getId()));
        List<RecordedRuleObject> left = RecordedRuleObjectDao.getAll();
        assertEquals(1, left.size());
        assertNull(left.get(0).getType());

        RecordedRuleObjectDao.removeAll();
        assertTrue(RecordedRuleObjectDao.getAll().isEmpty());
        assertNull(RecordedRuleObjectDao.getItem(second.getId()));
    }
}
