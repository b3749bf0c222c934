/*
 * Maps Event objects to rows of the EVENT table and back. The column order in createTable, the
 * Property ordinals, the bind indices and the cursor offsets all follow one sequence, so adding or
 * moving a column means changing all four together. The two maps pass through MapConverter as text
 * and the two flags are kept as 1 or 0. A null id leaves the key to SQLite, and
 * updateKeyAfterInsert then writes the new row id back into the entity.
 */
package com.alteto.statistics.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alteto.statistics.converter.MapConverter;
import com.alteto.statistics.entry.Event;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * DAO for table "EVENT", in the shape of greenDAO's generated code (no generator runs under
 * Maven, so it is written by hand).
 */
public class EventDao extends AbstractDao<Event, Long> {

    public static final String TABLENAME = "EVENT";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's place in the table and in readEntity, and the last
         * argument is the column name that query builders put into SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Data = new Property(3, String.class, "data", false, "DATA");
        public final static Property Timestamp = new Property(4, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property ChangeParams = new Property(5, String.class, "changeParams", false, "CHANGE_PARAMS");
        public final static Property Locked = new Property(6, boolean.class, "locked", false, "LOCKED");
        public final static Property PushFailed = new Property(7, boolean.class, "pushFailed", false, "PUSH_FAILED");
    }

    private final MapConverter dataConverter = new MapConverter();
    private final MapConverter changeParamsConverter = new MapConverter();

    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is already there; with
        // false it fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is INTEGER PRIMARY KEY, it stands for SQLite's row id and gets a new value
        // when a row is inserted with NULL in it.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"TYPE\" TEXT," + // 2: type
                "\"DATA\" TEXT," + // 3: data
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 4: timestamp
                "\"CHANGE_PARAMS\" TEXT," + // 5: changeParams
                "\"LOCKED\" INTEGER NOT NULL ," + // 6: locked
                "\"PUSH_FAILED\" INTEGER NOT NULL );"); // 7: pushFailed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Event entity) {
        // The statement is reused between inserts, so old values are cleared first; each null
        // field below is then left unbound and stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indices start at 1, one above the column's Property ordinal.
            stmt.bindLong(1, id);
        }
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
        Map<String, String> data = entity.getData();
        if (data != null) {
            // A null map leaves the column NULL, and readEntity turns NULL back into a null map.
            stmt.bindString(4, dataConverter.convertToDatabaseValue(data));
        }
        stmt.bindLong(5, entity.getTimestamp());
        Map<String, String> changeParams = entity.getChangeParams();
        if (changeParams != null) {
            stmt.bindString(6, changeParamsConverter.convertToDatabaseValue(changeParams));
        }
        // LOCKED and PUSH_FAILED are NOT NULL, so both flags are always bound, as 1 for true and 0
        // for false.
        stmt.bindLong(7, entity.getLocked() ? 1L : 0L);
        stmt.bindLong(8, entity.getPushFailed() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Event entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor position of this entity's first column, so the id sits at offset +
        // 0 even when other columns come before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // Columns are read in table order; each flag reads as true for any nonzero value, so the 1
        // written by bindValues comes back as true.
        return new Event( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
                cursor.isNull(offset + 3) ? null : dataConverter.convertToEntityProperty(cursor.getString(offset + 3)), // data
                cursor.getLong(offset + 4), // timestamp
                cursor.isNull(offset + 5) ? null : changeParamsConverter.convertToEntityProperty(cursor.getString(offset + 5)), // changeParams
                cursor.getShort(offset + 6) != 0, // locked
                cursor.getShort(offset + 7) != 0 // pushFailed
        );
    }

    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // Fills an existing Event in place, column by column in the same way as the
        // constructor-based readEntity, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : dataConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setTimestamp(cursor.getLong(offset + 4));
        entity.setChangeParams(cursor.isNull(offset + 5) ? null : changeParamsConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setLocked(cursor.getShort(offset + 6) != 0);
        entity.setPushFailed(cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Event entity, long rowId) {
        // rowId is the value SQLite gave the new row; when the id was null this becomes the
        // entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Event entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Event entity) {
        // Returns false for an Event whose id is still null, which is the case before its first
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
