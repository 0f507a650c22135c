/*
 * Static query helpers over the RecordedRuleObject table, built with DBFlow's Select and Delete
 * builders. Each list query orders rows by descending auto-increment id, so the newest inserted
 * come first. getRulesForRuleIds runs one query per rule id, then sorts the merged result with
 * RuleComparator. Each call returns only after its query completes, which is why the logs fragment
 * calls getAll from a background task.
 */
package com.bridania.master.developer;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordedRuleObjectDao {

    /**
     * false selects descending order on id.
     */
    public static List<RecordedRuleObject> getAll() {
        return new Select()
                .from(RecordedRuleObject.class)
                .orderBy(RecordedRuleObject_Table.id, false)
                .queryList();

    }

    public static void removeAll() {
        // Removes every row in the table.
        Delete.table(RecordedRuleObject.class);
    }

    /**
     * querySingle yields null when no row has this id.
     */
    public static RecordedRuleObject getItem(long id) {

        return new Select()
                .from(RecordedRuleObject.class)
                .where(RecordedRuleObject_Table.id.is(id))
                .querySingle();
    }

    public static void removeItem(long id) {
        new Delete()
                .from(RecordedRuleObject.class)
                .where(RecordedRuleObject_Table.id.is(id))
                .execute();
    }

    public static void saveItem(RecordedRuleObject ruleObject) {
        // Delegates to BaseModel.save on the given object.
        ruleObject.save();
    }

    // Return rules related to array of ruleIds
    public static List<RecordedRuleObject> getRulesForRuleIds(long[] ids) {
        // An empty array gives an empty list; an id repeated in the array is queried twice, so its
        // rows appear twice.
        final List<RecordedRuleObject> rules = new ArrayList<>();

        // Iterate through rule ids and build list of rules per id
        for (long id : ids) {
            List<RecordedRuleObject> rulesForId =
                    new Select()
                            .from(RecordedRuleObject.class)
                            .where(RecordedRuleObject_Table.ruleId.is(id))
                            .orderBy(RecordedRuleObject_Table.id, false)
                            .queryList();

            rules.addAll(rulesForId);
        }

        // Each per-id query is ordered only within itself, so the merged list is sorted again;
        // e.g. results [9, 3] and [8] become [9, 8, 3].
        Collections.sort(rules, new RuleComparator());
        return rules;
    }



    /**
     * Uses SQL LIKE, so % and _ in name act as wildcards; without them the name must match the
     * whole column.
     */
    public static List<RecordedRuleObject> getRulesForName(String name) {
        return new Select()
                .from(RecordedRuleObject.class)
                .where(RecordedRuleObject_Table.name.like(name))
                .orderBy(RecordedRuleObject_Table.id, false)
                .queryList();
    }

    public static List<RecordedRuleObject> getRulesForType(RecordedRuleObject.Type type) {
        return new Select()
                .from(RecordedRuleObject.class)
                .where(RecordedRuleObject_Table.type.is(type))
                .orderBy(RecordedRuleObject_Table.id, false)
                .queryList();
    }


    /**
     * Both bounds are exclusive: rows with a timestamp equal to startDate or endDate are left out.
     */
    public static List<RecordedRuleObject> getRulesBetweenTimestamps(long startDate, long endDate) {
        return new Select()
                .from(RecordedRuleObject.class)
                .where(RecordedRuleObject_Table.timestamp.greaterThan(startDate))
                .and(RecordedRuleObject_Table.timestamp.lessThan(endDate))
                .orderBy(RecordedRuleObject_Table.id, false)
                .queryList();
    }

    // Comparator class used to sort list by descending id
    public static class RuleComparator implements Comparator<RecordedRuleObject> {

        @Override
        public int compare(RecordedRuleObject lhs, RecordedRuleObject rhs) {
            // Sorts by descending id: for lhs id 3 and rhs id 9 the result is 6, so the row with
            // id 9 comes first.
            return (int)rhs.getId() - (int)lhs.getId();
        }
    }

}
