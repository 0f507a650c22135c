/*
 * Represents an event category with a name and colour from the EventTypes table, and satisfies
 * FilterableType, whose setters let callers change its id, name and sort order. The nested loader
 * registers JSON parsers and the schema for four columns, and fills id, name, colour and app id
 * from a cursor row. getEventTypeIdFromName runs a parameterised lookup by name against the same
 * table.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class EventType extends Model implements FilterableType {

    public static final ModelLoader LOADER = new EventTypeLoader();

    private long eventTypeId;
    private String name;
    private String color;
    private long appId;
    /**
     * sortOrder is not a table column: it starts at 0 and changes only through setSortOrder, so a
     * freshly loaded type has 0.
     */
    private int sortOrder = 0;

    @Override
    public long getId() {
        return eventTypeId;
    }

    @Override
    public void setId(long id) {
        eventTypeId = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_TYPE;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Binds the name as a query argument instead of splicing it into the SQL, then takes the first
     * id returned. Any exception from the query or from reading that first id is caught and yields
     * null, so callers must check for null. String.valueOf turns a null name into the text "null".
     */
    public static Long getEventTypeIdFromName(String name){

        try {
            StringBuffer query = new StringBuffer();
            query.append("SELECT EventTypeId FROM EventTypes WHERE EventTypeName=?");

            Database db = DatabaseFactory.getAppDatabase();

            return ModelQueries.convertCursorToIds(db.rawQuery(query.toString(), new String[]{String.valueOf(name)})).get(0);

        } catch (Exception e) {
            return null;
        }
    }

    private static final class EventTypeLoader extends ModelLoader {

        private EventTypeLoader() {

            putParserHelper(
                            "EventTypeId",
                            new JsonLongParser("EventTypeId"));
            putParserHelper("AppId",
                            new JsonLongParser("AppId"));
            putParserHelper(
                            "EventTypeName",
                            new JsonStringParser("EventTypeName"));
            putParserHelper(
                            "EventTypeColor",
                            new JsonStringParser("EventTypeColor"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_TYPE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("EventTypes");
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Reads all four columns from the current row; sortOrder keeps its default of 0.
            EventType eventType= new EventType();
            eventType.eventTypeId = readLong(cursor, "EventTypeId");
            eventType.name = readString(cursor, "EventTypeName");
            eventType.color = readString(cursor, "EventTypeColor");
            eventType.appId = readLong(cursor, "AppId");

            return eventType;
        }

        @Override
        public String getIdColumnName() {
            return "EventTypeId";
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS "
                    + getTableName()
                    + "(EventTypeId INTEGER PRIMARY KEY,AppId INTEGER,EventTypeName TEXT,EventTypeColor TEXT)";
        }

        @Override
        public String getTableName() {
            return "EventTypes";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

    }
}
