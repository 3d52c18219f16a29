/*
 * Maps PushMsg objects to rows of the PUSH_MSG table for greenDAO. Column position is the shared
 * key here. The Properties ordinals, the CREATE TABLE order, the 1-based bindings in bindValues
 * and the cursor offsets in both readEntity methods all follow id, msgId, title, ticker, body,
 * time, so reordering a column means changing all four together. After an insert binds the values,
 * updateKeyAfterInsert writes the assigned row id back into the entity.
 */
package cn.talvizo.jxb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PUSH_MSG".
 */
public class PushMsgDao extends AbstractDao<PushMsg, Long> {

    public static final String TABLENAME = "PUSH_MSG";

    /**
     * Properties of entity PushMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * true marks id as the primary key; its column is named "_id" while the other columns use
         * upper-case field names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgId = new Property(1, String.class, "msgId", false, "MSG_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Ticker = new Property(3, String.class, "ticker", false, "TICKER");
        public final static Property Body = new Property(4, String.class, "body", false, "BODY");
        public final static Property Time = new Property(5, Long.class, "time", false, "TIME");
    }

    public PushMsgDao(DaoConfig config) {
        super(config);
    }

    public PushMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted with a null id gets a
        // fresh id chosen by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_MSG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MSG_ID\" TEXT," + // 1: msgId
                "\"TITLE\" TEXT," + // 2: title
                "\"TICKER\" TEXT," + // 3: ticker
                "\"BODY\" TEXT," + // 4: body
                "\"TIME\" INTEGER);"); // 5: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_MSG\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PushMsg entity) {
        // The compiled statement is reused across entities, and null fields are simply not bound.
        // Without clearing, a null title would be written with the previous entity's title;
        // cleared parameters bind as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Each bind index is the Properties ordinal plus one, so index 1 is ordinal 0 (id) and
            // index 6 is ordinal 5 (time).
            stmt.bindLong(1, id);
        }

        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(2, msgId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String ticker = entity.getTicker();
        if (ticker != null) {
            stmt.bindString(4, ticker);
        }

        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(5, body);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(6, time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; it is nonzero when they
        // follow other columns, as in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PushMsg readEntity(Cursor cursor, int offset) {
        PushMsg entity = new PushMsg( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ticker
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // body
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PushMsg entity, int offset) {
        // Refills an existing object in place, using the same offsets and null handling as the
        // constructing readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTicker(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBody(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(PushMsg entity, long rowId) {
        // An entity inserted with a null id afterwards carries the id SQLite assigned, so later
        // updates and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PushMsg entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
