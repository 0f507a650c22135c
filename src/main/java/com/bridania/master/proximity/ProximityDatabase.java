/*
 * Opens the proximity database, with one file per app id named from the global preferences. On
 * first creation it builds seven tables in a fixed order. The schema version is 4, and an upgrade
 * runs no SQL statements.
 */
package com.bridania.master.proximity;

import android.content.Context;

import com.bridania.master.database.Database;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupReaction;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.ReactionsGroups;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.RuleGroup;
import com.bridania.master.proximity.models.TimeWindow;

public class ProximityDatabase extends Database {

	private static final String TAG = ProximityDatabase.class.getSimpleName();
	
	/**
	 * The file name is the configured proximity database name, a hyphen and the app id; for
	 * example, "prox" with app id 12 gives "prox-12".
	 */
	public ProximityDatabase(Context context, int appid) {
		this(context, PreferencesFactory.getGlobalPreferences().getProximityDatabaseName() + "-" + appid);
	}
	
	private ProximityDatabase(Context context, String writableFilename) {
		super(context, writableFilename);
	}

	@Override
	protected void onCreate() {
		execSQL(Reaction.getSqlCreateString());
		execSQL(Group.getSqlCreateString());
		execSQL(Rule.getSqlCreateString());
		execSQL(TimeWindow.getSqlCreateString());
		execSQL(RuleGroup.getSqlCreateString());
		execSQL(GroupReaction.getSqlCreateString());
		execSQL(ReactionsGroups.getSqlCreateString());
	}

	@Override
	public int getVersion() {
		return 4;
	}

	@Override
	protected int onUpgrade(int oldVersion, int newVersion) {
		// Runs no statements and reports newVersion, so existing tables stay as they are when the
		// version rises.
		return newVersion;
	}
}
