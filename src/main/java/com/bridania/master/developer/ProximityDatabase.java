package com.bridania.master.developer;

import com.raizlabs.android.dbflow.annotation.Database;

/**
 * DBFlow database of the developer screens' recorded rules (RecordedRuleObject).
 */
@Database(name = "RecordedRules", version = 1)
public class ProximityDatabase {
}
