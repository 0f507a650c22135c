/*
 * Base for user-database records: an id plus a supplier of table-creation SQL.
 */
package com.bridania.master.userdb;

public abstract class PersonalDataModel {

	
	protected interface SqlCreator {
		public String getSqlCreateString();
	}

    public abstract long getId();
}
