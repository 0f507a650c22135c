/*
 * Maps RecordedRuleObject to the SQLite table RecordedRuleObject through DBFlow's ModelAdapter.
 * The static properties name its five columns for queries. The bind methods copy model fields into
 * ContentValues or prepared statements whose placeholder order matches the SQL strings at the
 * bottom, and loadFromCursor reads a row back. Because id is an autoincrement column, saves go
 * through AutoIncrementModelSaver with the four-column insert, and updateAutoIncrement writes the
 * new row id back into the model. The type enum is stored as its constant name in a TEXT column.
 */
package com.bridania.master.developer;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.WrapperProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class RecordedRuleObject_Table extends ModelAdapter<RecordedRuleObject> {
    public static final Property<Long> id = new Property<>(RecordedRuleObject.class, "id");

    public static final Property<Long> ruleId = new Property<>(RecordedRuleObject.class, "ruleId");

    public static final Property<String> name = new Property<>(RecordedRuleObject.class, "name");

    /**
     * The column holds text while the model holds a RecordedRuleObject.Type enum, so the wrapper
     * property carries both types.
     */
    public static final WrapperProperty<String, RecordedRuleObject.Type> type = new WrapperProperty<>(RecordedRuleObject.class, "type");

    public static final Property<Long> timestamp = new Property<>(RecordedRuleObject.class, "timestamp");

    /**
     * Order follows the table's column order: id, ruleId, name, type, timestamp.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,ruleId,name,type,timestamp};

    public RecordedRuleObject_Table(DatabaseDefinition database) {
        super(database);
    }

    @Override
    public final Class<RecordedRuleObject> getModelClass() {
        return RecordedRuleObject.class;
    }

    @Override
    public final RecordedRuleObject newInstance() {
        return new RecordedRuleObject();
    }

    @Override
    public final Property getProperty(String name) {
        // quoteIfNeeded wraps a bare name in backticks, so "ruleId" and "`ruleId`" reach the same
        // case; any other name throws.
        String columnName = QueryBuilder.quoteIfNeeded(name);
        switch (columnName) {
        case "`id`": {
            return id;
        }
        case "`ruleId`": {
            return ruleId;
        }
        case "`name`": {
            return RecordedRuleObject_Table.name;
        }
        case "`type`": {
            return type;
        }
        case "`timestamp`": {
            return timestamp;
        }
        default: {
            throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
        }
    }

    @Override
    public final void updateAutoIncrement(RecordedRuleObject model, Number id) {
        // Called after an insert with the row id SQLite assigned; without it the model would keep
        // its old id, and later updates or deletes keyed on id would miss the new row.
        model.setId(id.longValue());
    }

    @Override
    public final Number getAutoIncrementingId(RecordedRuleObject model) {
        return model.getId();
    }

    @Override
    public final ModelSaver<RecordedRuleObject> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, RecordedRuleObject model) {
        // id is left out so SQLite assigns it; bindToContentValues adds it when a full row is
        // wanted.
        values.put("`ruleId`", model.getRuleId());

        values.put("`name`", model.getName());

        // The enum is written as name(), and a null type becomes SQL NULL; loadFromCursor reverses
        // this with valueOf.
        values.put("`type`", model.getType() != null ? model.getType().name() : null);

        values.put("`timestamp`", model.getTimestamp());
    }

    @Override
    public final void bindToContentValues(ContentValues values, RecordedRuleObject model) {
        values.put("`id`", model.getId());

        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, RecordedRuleObject model, int start) {
        // Placeholders are offset by start: with start 0 they fill 1 to 4 of the insert query, and
        // with start 1 (from bindToStatement) they fill 2 to 5 after id.
        statement.bindLong(1 + start, model.getRuleId());

        statement.bindStringOrNull(2 + start, model.getName());

        statement.bindStringOrNull(3 + start, model.getType() != null ? model.getType().name() : null);

        statement.bindLong(4 + start, model.getTimestamp());
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, RecordedRuleObject model) {
        // id goes to placeholder 1 of the five-placeholder compiled statement query, then the
        // other fields are shifted by one.
        statement.bindLong(1, model.getId());

        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, RecordedRuleObject model) {
        // The update query has six placeholders: five for SET in column order, then id again at 6
        // for the WHERE clause.
        statement.bindLong(1, model.getId());

        statement.bindLong(2, model.getRuleId());

        statement.bindStringOrNull(3, model.getName());

        statement.bindStringOrNull(4, model.getType() != null ? model.getType().name() : null);

        statement.bindLong(5, model.getTimestamp());

        statement.bindLong(6, model.getId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, RecordedRuleObject model) {
        statement.bindLong(1, model.getId());
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, RecordedRuleObject model) {
        // The OrDefault reads fall back to the cursor's default when the column is absent or null,
        // instead of throwing.
        model.setId(cursor.getLongOrDefault("id"));

        model.setRuleId(cursor.getLongOrDefault("ruleId"));

        model.setName(cursor.getStringOrDefault("name"));

        int columnIndexType = cursor.getColumnIndex("type");
        // A missing column (index -1) or a NULL value leaves type null. A stored name that matches
        // no Type constant also ends as null through the catch below, so such a row still loads.
        if (columnIndexType != -1 && !cursor.isNull(columnIndexType)) {
            try {
                model.setType(RecordedRuleObject.Type.valueOf(cursor.getString(columnIndexType)));
            } catch (IllegalArgumentException e) {model.setType(null);
            }
        } else {
            model.setType(null);
        }

        model.setTimestamp(cursor.getLongOrDefault("timestamp"));
    }

    @Override
    public final boolean exists(RecordedRuleObject model, DatabaseWrapper wrapper) {
        // Ids of zero or less count as never saved and answer false without a query; otherwise a
        // count query on the id clause decides.
        return model.getId() > 0 && SQLite.selectCountOf().from(RecordedRuleObject.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(RecordedRuleObject model) {
        OperatorGroup clause = OperatorGroup.clause();
        // Rows are identified by id alone, the same key the delete and update WHERE clauses use.
        clause.and(id.eq(model.getId()));
        return clause;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Unlike the insert query below, this one includes id, matching the binding order in
        // bindToStatement.
        return "INSERT INTO `RecordedRuleObject`(`id`,`ruleId`,`name`,`type`,`timestamp`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `RecordedRuleObject`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `ruleId` INTEGER, `name` TEXT, `type` TEXT, `timestamp` INTEGER)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `RecordedRuleObject` WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `RecordedRuleObject`(`ruleId`,`name`,`type`,`timestamp`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getTableName() {
        return "`RecordedRuleObject`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `RecordedRuleObject` SET `id`=?,`ruleId`=?,`name`=?,`type`=?,`timestamp`=? WHERE `id`=?";
    }
}
