/*
 * Replaces the stored proximity configuration with the contents of a server response. It reads the
 * rules, groups, reactions and reactions_groups arrays from the "configurations" object and always
 * clears the rule-group and group-reaction link tables first. For each array that is present, it
 * clears that model's table (except for reactions_groups) and saves every entry that parses and
 * passes its checks. Each kind reuses one model instance, which is handed back to its fromJson on
 * every iteration.
 */
package com.bridania.master.proximity;

import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupReaction;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.ReactionsGroups;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.RuleGroup;
import com.bridania.master.proximity.models.TimeWindow;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProximityParser {

    private static final String TAG = "ProximityParser";

    public static void parse(JSONObject response) {
        JSONObject config = response.optJSONObject("configurations");
        // Without a "configurations" object nothing is deleted, so the previously stored
        // configuration stays in place.
        if (config == null) return;

        JSONArray ruleJSONArray = config.optJSONArray("rules");
        JSONArray groupJSONArray = config.optJSONArray("groups");
        JSONArray reactionJSONArray = config.optJSONArray("reactions");
        JSONArray reactionsGroupsJSONArray = config.optJSONArray("reactions_groups");

        // Both link tables are cleared whenever a configuration arrives, even if the arrays that
        // would refill them are missing.
        RuleGroup.deleteTable();

        GroupReaction.deleteTable();

        if (ruleJSONArray != null) {
            Rule ruleModel = new Rule();
            // The rule table is cleared only when a "rules" array is present, so a response
            // without that key keeps the old rules.
            Rule.deleteTable(ruleModel);

            for (int i = 0; i < ruleJSONArray.length(); i++) {
                // optJSONObject yields null for entries that are not objects, and a null result
                // from fromJson skips the entry.
                ruleModel = Rule.fromJson(ruleModel, ruleJSONArray.optJSONObject(i));
                // Entries are dropped silently if they fail isRuleValid or if their type or mode
                // parsed as unknown.
                if (ruleModel != null && Rule.isRuleValid(ruleModel) && ruleModel.type != Rule.Type.unknown && ruleModel.mode != Rule.Mode.unknown) {
                    ProximityBaseModel.createOrUpdateFromJSON(ruleModel);
                }
            }
        }

        if (groupJSONArray != null) {
            Group groupModel = new Group();
            Group.deleteTable(groupModel);

            for (int i = 0; i < groupJSONArray.length(); i++) {
                groupModel = Group.fromJson(groupModel, groupJSONArray.optJSONObject(i));
                if (groupModel != null && groupModel.mode != Group.Mode.unknown) {
                    ProximityBaseModel.createOrUpdateFromJSON(groupModel);
                }
            }
        }

        if (reactionJSONArray != null) {
            // One TimeWindow instance is passed to every reaction parse alongside the reused
            // Reaction.
            TimeWindow timeWindow = new TimeWindow();
            Reaction reaction = new Reaction();

            Reaction.deleteTable(reaction);

            for (int i = 0; i < reactionJSONArray.length(); i++) {
                reaction = Reaction.fromJson(reaction, timeWindow, reactionJSONArray.optJSONObject(i));
                if (reaction != null && reaction.type != Reaction.Type.unknown) {
                    ProximityBaseModel.createOrUpdateFromJSON(reaction);
                }
            }
        }

        if (reactionsGroupsJSONArray != null) {
            // Unlike the other three arrays, no table is cleared before these entries are saved,
            // so earlier rows remain unless createOrUpdateFromJSON replaces them.
            ReactionsGroups reactionsGroups = new ReactionsGroups();

            for (int i = 0; i < reactionsGroupsJSONArray.length(); i++) {
                reactionsGroups = ReactionsGroups.fromJson(reactionsGroups, reactionsGroupsJSONArray.optJSONObject(i));
                if (reactionsGroups != null) {
                    ProximityBaseModel.createOrUpdateFromJSON(reactionsGroups);
                }
            }
        }
    }
}
